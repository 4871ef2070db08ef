package com.beldavo.mobile.aprovechamobile.otros;

import android.content.Context;

import com.beldavo.mobile.aprovechamobile.entidades.Deal;

import java.util.ArrayList;

/**
 * Shared holder for a deal list. ofertas is null until setOfertas runs.
 */
public class ManejoOfertas {

	private static ManejoOfertas instancia;
	
	Context context;
	
	ArrayList<Deal> ofertas;
	
	public ManejoOfertas(){
		
	}
	
	public static ManejoOfertas getInstancia(){
		if (instancia == null) { 
			instancia = new ManejoOfertas(); 
		}
		return instancia;
	}	

	public ArrayList<Deal> getOfertas() {
		return ofertas;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setOfertas(ArrayList<Deal> ofertas) {
		this.ofertas = ofertas;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
}
