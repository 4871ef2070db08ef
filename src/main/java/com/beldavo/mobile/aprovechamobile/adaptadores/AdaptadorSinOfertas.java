/*
 * Shows one identical sin_ofertas row for each entry in the list and ignores what the strings
 * contain, so only the list's length decides how many placeholder rows appear.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.beldavo.mobile.aprovechamobile.R;

import java.util.ArrayList;

public class AdaptadorSinOfertas extends ArrayAdapter<String>{

	Activity context;
	ArrayList<String> datosLoc;
	
	public AdaptadorSinOfertas(Activity context, ArrayList<String> datos) {
		super(context, R.layout.sin_ofertas, datos);
		this.context=context;
		this.datosLoc=datos;
		
	}
	
@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = context.getLayoutInflater().inflate(R.layout.sin_ofertas, null);
		return item;
	}

	/**
	 * Clearing the list removes all placeholder rows.
	 */
	public void clearlistview(){
		this.clear();
		notifyDataSetChanged();
	}
}
