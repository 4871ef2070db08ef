/*
 * Describes the company behind a deal as a serializable bean with name, address, coordinates, tax
 * id, web page and phones. Phones come in two shapes that the class keeps apart: the public
 * telefonos list and the three single telefono fields. Nothing here copies between them, so a
 * reader must look in whichever one its source filled, and an unfilled list is simply empty while
 * an unfilled single field is null.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Empresa que ofrece un deal. El detalle del deal trae coordenadas y la lista de telefonos; el
 * cupon trae hasta tres telefonos sueltos.
 */
public class Empresa implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nombre;
	private String direccion;
	private double latitud;
	private double longitud;
	private String rif;
	private String paginaWeb;
	private String telefono1;
	private String telefono2;
	private String telefono3;

	/**
	 * Public and created at construction, so parsers append to it directly and callers never see
	 * it null; as an ArrayList of Strings it is serialized along with the company.
	 */
	public ArrayList<String> telefonos = new ArrayList<String>();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public void setRif(String rif) {
		this.rif = rif;
	}

	public void setPaginaWeb(String paginaWeb) {
		this.paginaWeb = paginaWeb;
	}

	public String getTelefono1() {
		return telefono1;
	}

	public void setTelefono1(String telefono1) {
		this.telefono1 = telefono1;
	}

	public String getTelefono2() {
		return telefono2;
	}

	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}

	public String getTelefono3() {
		return telefono3;
	}

	public void setTelefono3(String telefono3) {
		this.telefono3 = telefono3;
	}
}
