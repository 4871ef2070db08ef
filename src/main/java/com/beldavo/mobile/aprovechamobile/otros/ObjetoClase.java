/*
 * Pairs a String id with a display name so a spinner shows the name while code reads the chosen
 * item's id back through getId.
 */
package com.beldavo.mobile.aprovechamobile.otros;

/**
 * Par id y nombre de las listas (ciudades, categorias, generos, respuestas). toString da el nombre,
 * que es lo que muestran los ArrayAdapter.
 */
public class ObjetoClase {

	private String id;
	private String nombre;

	public ObjetoClase(String id, String nombre){
		this.id = id;
		this.nombre = nombre;
	}

	public String getId(){
		return id;
	}

	@Override
	public String toString(){
		return nombre;
	}
}
