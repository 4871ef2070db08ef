/*
 * Holds one payment of a purchase as a setter-only bean whose only readable value is the voucher
 * text. Unlike Cupon and Compra it does not implement Serializable, so it cannot be put into an
 * Intent as a Serializable extra.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

/**
 * Pago de una compra, con el voucher del banco en lineas separadas por "|".
 */
public class Pago {

	private int id;
	private int idCompra;
	private String fecha;
	private int status;
	private String observaciones;
	private String voucher;
	/**
	 * The amount is an int, so only whole units can be stored and any fraction must be dropped
	 * before setMonto.
	 */
	private int monto;
	private String tarjetaHabiente;
	private String cedula;

	public void setId(int id) {
		this.id = id;
	}

	public void setIdCompra(int idCompra) {
		this.idCompra = idCompra;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public void setMonto(int monto) {
		this.monto = monto;
	}

	public void setTarjetaHabiente(String tarjetaHabiente) {
		this.tarjetaHabiente = tarjetaHabiente;
	}

	public void setCedula(String cedula) {
		this.cedula = cedula;
	}
}
