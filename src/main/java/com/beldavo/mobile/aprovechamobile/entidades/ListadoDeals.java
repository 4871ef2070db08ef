/*
 * Groups deals into three public lists plus a principal Deal, all created empty by the
 * constructor, and offers a lazily created static instance through getInstancia.
 */
package com.beldavo.mobile.aprovechamobile.entidades;

import java.util.ArrayList;

public class ListadoDeals {
	
	private static ListadoDeals instancia;
	private Deal principal;
	public ArrayList<Deal> ofertas;
	public ArrayList<Deal> escapes;
	public ArrayList<Deal> productos;
	
	/**
	 * Public flags that start false; nothing in this class reads or sets them.
	 */
	public boolean cupones0_vacio = false;
	public boolean cupones2_vacio = false;
	public boolean cupones3_vacio = false;
	
	public boolean compras0_vacio = false;
	public boolean compras1_vacio = false;
	public boolean compras3_vacio = false;
	public boolean compras4_vacio = false;
	
	public ListadoDeals(){
		principal = new Deal();
		ofertas = new ArrayList<Deal>();
		escapes = new ArrayList<Deal>();
		productos = new ArrayList<Deal>();
	}
	
	public static ListadoDeals getInstancia(){
		if (instancia == null) { 
			instancia = new ListadoDeals(); 
		}
		return instancia;
	}

}
