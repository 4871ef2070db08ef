/*
 * Plain holder for one balance movement, filled through setters. Amount, date, type and detail can
 * be read back, while the movement, user and purchase ids are only set.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

/**
 * Movimiento del balance del usuario: tipo "+" a favor, cualquier otro en contra.
 */
public class Balance {

	private int id;
	private int idUsuario;
	private int idCompra;
	/**
	 * Whole-number amount; whether it counts in favor or against is given by tipo.
	 */
	private int monto;
	private String fecha;
	private String tipo;
	private String detalle;

	public void setId(int id) {
		this.id = id;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setIdCompra(int idCompra) {
		this.idCompra = idCompra;
	}

	public int getMonto() {
		return monto;
	}

	public void setMonto(int monto) {
		this.monto = monto;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getDetalle() {
		return detalle;
	}

	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}
}
