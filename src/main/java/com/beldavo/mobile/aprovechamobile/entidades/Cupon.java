/*
 * Holds one coupon as a serializable value object tied to its deal, its purchase and the company
 * that receives it. Only the code, serial, barcode, deal and company can be read back; id, used
 * flag, status and purchase are set but have no getter here.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.io.Serializable;

/**
 * Cupon de una compra, con su deal, su compra y la empresa que lo recibe.
 */
public class Cupon implements Serializable {

	/**
	 * Java serialization rejects a stored or passed coupon whose version id differs, so changing
	 * this value breaks reading older data; the deal, purchase and company are serialized along
	 * with the coupon.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String codigo;
	private String serial;
	private int usado;
	private int status;
	private String codigoBarra;
	private Deal deal;
	private Compra compra;
	private Empresa empresa;

	public void setId(int id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setUsado(int usado) {
		this.usado = usado;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public Deal getDeal() {
		return deal;
	}

	public void setDeal(Deal deal) {
		this.deal = deal;
	}

	public void setCompra(Compra compra) {
		this.compra = compra;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
}
