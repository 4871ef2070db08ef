/*
 * Serializable data holder for one deal: private scalar fields with getter and setter pairs, plus
 * public list fields for photos, child deals, details and conditions that callers fill directly.
 * Nothing is computed or validated here, so ints start at 0, Strings at null and isPrincipal at
 * false until a setter changes them. Writing a Deal with Java serialization also writes its lists,
 * each nested Deal in hijos and the Empresa reference, so it succeeds only if every object
 * reachable from it is serializable too.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.io.Serializable;
import java.util.ArrayList;

public class Deal implements Serializable {
	
	/**
	 * Fixed stream version: changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String titulo;
	private String tituloMultiple;
	private int descuento;
	private String tituloExt;
	private int tipo;
	private String fechaInicio;
	private String fechaFin;
	private String fechaExpCupon;
	private int idCiudad;
	private int idEmpresa;
	private int idPadre;
	private int idCategoria;
	/**
	 * Both prices are whole ints, so fractional amounts cannot be held; the tax fields and
	 * precioSinIva below are Strings instead and are not converted or checked against these in
	 * this class.
	 */
	private int precioFinal;
	private int precioReal;
	private String indepabis;
	private String ivaFinal;
	private String ivaActual;
	private String informacionAdicional;
	private String precioSinIva;
	private String uri;
	private int cantidadMaxima;
	private int cantidadMaximaUser;
	private int cantidadMaximaRegalo;
	private int cuponesPorVisita;
	private int ventasTotales;
	private int ventasEfectivas;
	private int regalosEfectivos;
	private int idCategoriaEspecial;
	
	/**
	 * Public and created empty so callers can add photos without a null check; getFotos and
	 * setFotos share this same reference rather than copying it.
	 */
	public ArrayList<String> fotos = new ArrayList<String>();
	
	/**
	 * A boxed Boolean, so setIsPrincipal(null) is accepted, and unboxing the result of
	 * getIsPrincipal into a boolean would then throw NullPointerException.
	 */
	public Boolean isPrincipal = false;
	
	/**
	 * Nested deals of the same type, reachable only through this public field; each one is
	 * serialized along with its parent.
	 */
	public ArrayList<Deal> hijos = new ArrayList<Deal>();
	
	/**
	 * detalles and condiciones have no accessors and are reached only through these public fields,
	 * which start as empty lists.
	 */
	public ArrayList<String> detalles = new ArrayList<String>();
	
	public ArrayList<String> condiciones = new ArrayList<String>();
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTituloMultiple() {
		return tituloMultiple;
	}

	public void setTituloMultiple(String tituloMultiple) {
		this.tituloMultiple = tituloMultiple;
	}

	public String getTituloExt() {
		return tituloExt;
	}

	public void setTituloExt(String tituloExt) {
		this.tituloExt = tituloExt;
	}
	
	
	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}

	public String getFechaExpCupon() {
		return fechaExpCupon;
	}

	public void setFechaExpCupon(String fechaExpCupon) {
		this.fechaExpCupon = fechaExpCupon;
	}

	public int getIdCiudad() {
		return idCiudad;
	}

	public void setIdCiudad(int idCiudad) {
		this.idCiudad = idCiudad;
	}

	public int getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(int idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public int getIdPadre() {
		return idPadre;
	}

	public void setIdPadre(int idPadre) {
		this.idPadre = idPadre;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getDescuento() {
		return descuento;
	}
	
	public void setDescuento(int descuento) {
		this.descuento = descuento;
	}

	public int getPrecioFinal() {
		return precioFinal;
	}

	public void setPrecioFinal(int precioFinal) {
		this.precioFinal = precioFinal;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	
	public ArrayList<String> getFotos() {
		return fotos;
	}

	/**
	 * Stores the given list itself, so later changes made by the caller show up in this Deal, and
	 * passing null replaces the empty default with null.
	 */
	public void setFotos(ArrayList<String> fotos) {
		this.fotos = fotos;
	}

	public Boolean getIsPrincipal() {
		return isPrincipal;
	}
	
	public void setIsPrincipal(Boolean isPrincipal) {
		this.isPrincipal = isPrincipal;
	}

	public int getPrecioReal() {
		return precioReal;
	}

	public void setPrecioReal(int precioReal) {
		this.precioReal = precioReal;
	}

	public String getInformacionAdicional() {
		return informacionAdicional;
	}

	public void setInformacionAdicional(String informacionAdicional) {
		this.informacionAdicional = informacionAdicional;
	}

	public int getCantidadMaxima() {
		return cantidadMaxima;
	}

	public void setCantidadMaxima(int cantidadMaxima) {
		this.cantidadMaxima = cantidadMaxima;
	}

	public int getCantidadMaximaUser() {
		return cantidadMaximaUser;
	}

	public void setCantidadMaximaUser(int cantidadMaximaUser) {
		this.cantidadMaximaUser = cantidadMaximaUser;
	}

	public int getCantidadMaximaRegalo() {
		return cantidadMaximaRegalo;
	}

	public void setCantidadMaximaRegalo(int cantidadMaximaRegalo) {
		this.cantidadMaximaRegalo = cantidadMaximaRegalo;
	}

	public int getCuponesPorVisita() {
		return cuponesPorVisita;
	}

	public void setCuponesPorVisita(int cuponesPorVisita) {
		this.cuponesPorVisita = cuponesPorVisita;
	}

	public int getVentasEfectivas() {
		return ventasEfectivas;
	}

	public void setVentasEfectivas(int ventasEfectivas) {
		this.ventasEfectivas = ventasEfectivas;
	}

	public int getRegalosEfectivos() {
		return regalosEfectivos;
	}

	public void setRegalosEfectivos(int regalosEfectivos) {
		this.regalosEfectivos = regalosEfectivos;
	}

	/**
	 * Declared among the accessors rather than with the other fields; it stays null until
	 * setEmpresa is called and is written with the rest of the object on serialization.
	 */
	private Empresa empresa;
	
	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getIndepabis() {
		return indepabis;
	}

	public void setIndepabis(String indepabis) {
		this.indepabis = indepabis;
	}


	public int getVentasTotales() {
		return ventasTotales;
	}

	public void setVentasTotales(int ventasTotales) {
		this.ventasTotales = ventasTotales;
	}

	public String getIvaFinal() {
		return ivaFinal;
	}

	public void setIvaFinal(String ivaFinal) {
		this.ivaFinal = ivaFinal;
	}

	public String getIvaActual() {
		return ivaActual;
	}

	public void setIvaActual(String ivaActual) {
		this.ivaActual = ivaActual;
	}

	public String getPrecioSinIva() {
		return precioSinIva;
	}

	public void setPrecioSinIva(String precioSinIva) {
		this.precioSinIva = precioSinIva;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getIdCategoriaEspecial() {
		return idCategoriaEspecial;
	}

	public void setIdCategoriaEspecial(int idCategoriaEspecial) {
		this.idCategoriaEspecial = idCategoriaEspecial;
	}
	
}
