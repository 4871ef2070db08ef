/*
 * Holds one possible answer as a String id plus the text shown for it.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

/**
 * Respuesta posible a una pregunta del cuestionario.
 */
public class Respuesta {

	private String id;
	private String texto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}
}
