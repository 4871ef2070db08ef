/*
 * Renders each Balance as a list row with a detail line, an amount and a date, inflating the
 * list_balance layout for every position and reading that position's entry from datosLoc.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.R;
import com.beldavo.mobile.aprovechamobile.entidades.Balance;

import java.util.ArrayList;

public class AdaptadorBalances extends ArrayAdapter<Balance>{

	Activity context;
	ArrayList<Balance> datosLoc;
	
	public AdaptadorBalances(Activity context, ArrayList<Balance> datos) {
		super(context, R.layout.list_balance, datos);
		this.context=context;
		this.datosLoc=datos;
		
	}
	
@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the three TextViews
		// are looked up fresh each time.
		View item = context.getLayoutInflater().inflate(R.layout.list_balance, null);
		TextView detalleBalance=(TextView) item.findViewById(R.id.detalleBalance);
		TextView montoBalance=(TextView) item.findViewById(R.id.montoBalance);
		TextView fechaBalance=(TextView) item.findViewById(R.id.fechaBalance);
		
   		// A detail that is null, or that is the literal text "null", shows "Sin Detalle" instead.
   		if (datosLoc.get(position).getDetalle()!=null && !"null".equals(datosLoc.get(position).getDetalle())){
   			detalleBalance.setText(datosLoc.get(position).getDetalle());
   		}
   		else{
   			detalleBalance.setText("Sin Detalle");
        }
        // Labels are made bold through Html.fromHtml, so a monto of 150 renders as "Monto: Bs.150"
        // with only "Monto:" in bold.
        montoBalance.setText(Html.fromHtml("<b>Monto:</b> Bs."+String.valueOf(datosLoc.get(position).getMonto())));
        fechaBalance.setText(Html.fromHtml("<b>Fecha:</b> "+datosLoc.get(position).getFecha()));
		
		
		return item;
	}

public void clearlistview(){
	this.clear();
	notifyDataSetChanged();
}
}
