/*
 * Holds one purchase as plain fields. It is Serializable so it can travel as the COMPRA extra
 * between the gift-data and payment screens, and the Deal it refers to goes along inside it.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.io.Serializable;

/**
 * Compra de un deal: tipo de pago 1 tarjeta, 2 deposito, 3 transferencia, 4 balance.
 */
public class Compra implements Serializable {

	/**
	 * Fixed so the serialized form keeps the same id when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int idUsuario;
	/**
	 * Number of coupons; DatosRegaloActivity builds one name and email pair for each unit.
	 */
	private int cantidad;
	private int montoTotal;
	private int status;
	private String fechaCompra;
	private int tipo;
	private int conBalance;
	private int isGift;
	private Deal deal;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

	public int getMontoTotal() {
		return montoTotal;
	}

	public void setMontoTotal(int montoTotal) {
		this.montoTotal = montoTotal;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFechaCompra(String fechaCompra) {
		this.fechaCompra = fechaCompra;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getConBalance() {
		return conBalance;
	}

	public void setConBalance(int conBalance) {
		this.conBalance = conBalance;
	}

	public int getIsGift() {
		return isGift;
	}

	public void setIsGift(int isGift) {
		this.isGift = isGift;
	}

	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}
}
