/*
 * Carries the card and the cardholder's identity for one credit card purchase; being Serializable
 * it travels between screens as an Intent extra, which the tests read back under the "TH" key.
 * Every value, card number and expiry included, is a String with no checking here: the tests show
 * the card screen refusing bad input before this object is built.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.io.Serializable;

/**
 * Datos de la tarjeta y de su titular para una compra con tarjeta de credito.
 */
public class TarjetaHabiente implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cedula;
	private String nombre;
	private String apellido;
	private String nacionalidad;
	/**
	 * A String keeps leading zeros and both 15 and 16 digit numbers unchanged.
	 */
	private String numeroTarjeta;
	private String codigoSeguridad;
	private String fechaVencimientoTarjeta;

	public String getCedula() {
		return cedula;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public String getNacionalidad() {
		return nacionalidad;
	}

	public void setNacionalidad(String nacionalidad) {
		this.nacionalidad = nacionalidad;
	}

	public String getNumeroTarjeta() {
		return numeroTarjeta;
	}

	public void setNumeroTarjeta(String numeroTarjeta) {
		this.numeroTarjeta = numeroTarjeta;
	}

	public String getCodigoSeguridad() {
		return codigoSeguridad;
	}

	public void setCodigoSeguridad(String codigoSeguridad) {
		this.codigoSeguridad = codigoSeguridad;
	}

	public String getFechaVencimientoTarjeta() {
		return fechaVencimientoTarjeta;
	}

	public void setFechaVencimientoTarjeta(String fechaVencimientoTarjeta) {
		this.fechaVencimientoTarjeta = fechaVencimientoTarjeta;
	}
}
