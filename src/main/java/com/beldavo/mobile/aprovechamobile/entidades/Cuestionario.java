/*
 * Holds one identity questionnaire. preguntas is a public list created empty, so it can be filled
 * directly and keeps its questions in insertion order.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.util.ArrayList;

/**
 * Cuestionario de verificacion de identidad: su id, el registro que lo identifica en el servicio
 * y sus preguntas en orden.
 */
public class Cuestionario {

	private String id;
	private String registro;

	public ArrayList<Pregunta> preguntas = new ArrayList<Pregunta>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}
}
