/*
 * Renders each Deal as a purchase row showing its title and two prices. Entries are read by
 * position from datosLoc, and a new list_compra_hijos row is inflated on every call.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.R;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;

import java.util.ArrayList;

public class AdaptadorCompraHijos extends ArrayAdapter<Deal> {

	Activity context;
	ArrayList<Deal> datosLoc;

	public AdaptadorCompraHijos(Activity context, ArrayList<Deal> datos) {
		super(context, R.layout.list_compra_hijos, datos);
		this.context = context;
		this.datosLoc = datos;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = context.getLayoutInflater().inflate(
				R.layout.list_compra_hijos, null);
		TextView tituloCompra = (TextView) item
				.findViewById(R.id.tituloCompraHijos);
		TextView precioRealCompra = (TextView) item
				.findViewById(R.id.precioRealCompraHijos);
		TextView precioFinalCompra = (TextView) item
				.findViewById(R.id.precioFinalCompraHijos);

		// The title prefers tituloMultiple, then titulo. When both are empty the TextView keeps
		// whatever text the layout gives it.
		if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
				.getTituloMultiple())) {
			tituloCompra.setText(datosLoc.get(position).getTituloMultiple());
		} else if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
				.getTitulo())) {
			tituloCompra.setText(datosLoc.get(position).getTitulo());
		}
		// Prices are ints, so a precioReal of 200 gives "Precio Real: Bs.200" with the label in
		// bold.
		precioRealCompra.setText(Html.fromHtml("<b>Precio Real:</b> Bs."
				+ Integer.toString(datosLoc.get(position).getPrecioReal())));
		// Here only the currency and amount are bold, so a precioFinal of 120 reads "Paga sólo
		// Bs.120" with "Bs.120" emphasized.
		precioFinalCompra.setText(Html.fromHtml("Paga sólo <b>Bs."
				+ Integer.toString(datosLoc.get(position).getPrecioFinal())
				+ "</b>"));

		return item;
	}

	/**
	 * Empties the adapter and asks the attached list to redraw, which leaves it with no rows.
	 */
	public void clearlistview() {
		this.clear();
		notifyDataSetChanged();
	}
}
