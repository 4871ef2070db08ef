/*
 * Holds one questionnaire question with its display order and the String id of its right answer;
 * the possible answers live in the public list, which callers fill directly.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.util.ArrayList;

/**
 * Pregunta del cuestionario con sus respuestas posibles.
 */
public class Pregunta {

	private String id;
	private String texto;
	private int orden;
	private String idRespuestaCorrecta;

	/**
	 * Created empty so parsers can add answers without a null check.
	 */
	public ArrayList<Respuesta> respuestas = new ArrayList<Respuesta>();

	public void setId(String id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public void setIdRespuestaCorrecta(String idRespuestaCorrecta) {
		this.idRespuestaCorrecta = idRespuestaCorrecta;
	}
}
