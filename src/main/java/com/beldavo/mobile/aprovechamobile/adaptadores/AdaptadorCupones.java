/*
 * Renders each Cupon as a two-line row with a title and a subtitle. Both are taken from the Deal
 * the coupon belongs to, and list_cupon is inflated for each position.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.R;
import com.beldavo.mobile.aprovechamobile.entidades.Cupon;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;

import java.util.ArrayList;

public class AdaptadorCupones extends ArrayAdapter<Cupon> {

	Activity context;
	ArrayList<Cupon> datosLoc;

	public AdaptadorCupones(Activity context, ArrayList<Cupon> datos) {
		super(context, R.layout.list_cupon, datos);
		this.context = context;
		this.datosLoc = datos;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = context.getLayoutInflater().inflate(R.layout.list_cupon,
				null);
		TextView lblTitulo = (TextView) item.findViewById(R.id.tituloCupon);
		// The title uses tituloMultiple when it is non-empty, otherwise titulo. When neither is
		// set, the layout's own text stays.
		if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
				.getDeal().getTituloMultiple())) {
			lblTitulo.setText(datosLoc.get(position).getDeal()
					.getTituloMultiple());
		} else if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
				.getDeal().getTitulo())) {
			lblTitulo.setText(datosLoc.get(position).getDeal().getTitulo());
		}
		TextView lblSubtitulo = (TextView) item.findViewById(R.id.subTituloCupon);
		// The subtitle comes only from tituloExt and is left untouched when that is empty, so no
		// fallback applies here.
		if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
				.getDeal().getTituloExt())) {
			lblSubtitulo.setText(datosLoc.get(position).getDeal()
					.getTituloExt());
		}
		return item;
	}

	/**
	 * Removes every coupon from the adapter and notifies the list so that it shows no rows.
	 */
	public void clearlistview() {
		this.clear();
		notifyDataSetChanged();
	}
}
