/*
 * Renders each Compra as a row with the title of its Deal, the quantity bought and the total
 * amount, inflating list_compra for each position. The title lookup goes through getDeal(), so
 * every Compra needs a non-null Deal.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.R;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;

import java.util.ArrayList;

public class AdaptadorCompras extends ArrayAdapter<Compra>{

	Activity context;
	ArrayList<Compra> datosLoc;
	
	public AdaptadorCompras(Activity context, ArrayList<Compra> datos) {
		super(context, R.layout.list_compra, datos);
		this.context=context;
		this.datosLoc=datos;
		
	}
	
@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = context.getLayoutInflater().inflate(R.layout.list_compra, null);
		TextView tituloCompra=(TextView) item.findViewById(R.id.tituloCompra);
		TextView cantidadCompra=(TextView) item.findViewById(R.id.cantidadCompra);
		TextView montoCompra=(TextView) item.findViewById(R.id.montoCompra);
	
   		// Prefers the deal's tituloMultiple and falls back to titulo. When both are empty the
   		// layout's text stays.
   		if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position).getDeal().getTituloMultiple())){
   			tituloCompra.setText(datosLoc.get(position).getDeal().getTituloMultiple());
   		}
   		else if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position).getDeal().getTitulo())){
   			tituloCompra.setText(datosLoc.get(position).getDeal().getTitulo());
        }
        cantidadCompra.setText(Html.fromHtml("<b>Cantidad:</b> "+Integer.toString(datosLoc.get(position).getCantidad())));
        // Unlike the balance rows, the amount has no currency prefix: a cantidad of 2 and a
        // montoTotal of 240 render as "Cantidad: 2" and "Monto: 240".
        montoCompra.setText(Html.fromHtml("<b>Monto:</b> "+Integer.toString(datosLoc.get(position).getMontoTotal())));
	
		return item;
	}

	/**
	 * Removes all purchases and refreshes the list.
	 */
	public void clearlistview(){
		this.clear();
		notifyDataSetChanged();
	}
}
