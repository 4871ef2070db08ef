/*
 * Renders each Deal as a card with its title, the original price struck through, the final price
 * and a photo sized to the screen width. The constructor reads the display size once and builds a
 * single set of image options. getView then fills a freshly inflated list_deal row for each
 * position. It hands the deal's first photo to the shared ImageLoader, which loads it
 * asynchronously and falls back to the cargando drawable on failure.
 */
package com.beldavo.mobile.aprovechamobile.adaptadores;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.R;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class AdaptadorListaDeals extends ArrayAdapter<Deal> {

	Activity context;
	ArrayList<Deal> datosLoc;
	ImageLoader imageLoader;
	/**
	 * These view fields are overwritten on every getView call and hold only the most recently
	 * built row.
	 */
	TextView tituloDeal,precioRealDeal,precioFinalDeal;
	DisplayImageOptions options;
	View item;
	DisplayMetrics metrics;
	/**
	 * w and h are the screen size in pixels, read once when the adapter is constructed.
	 */
	int w,h,idDeal;

	public AdaptadorListaDeals(Activity context, ArrayList<Deal> datos) {
		super(context, R.layout.list_deal, datos);
		this.context = context;
		datosLoc = datos;
		imageLoader = ImageLoader.getInstance();
		this.item=null;
		metrics = context.getResources().getDisplayMetrics(); 
		w = metrics.widthPixels; 
		h = metrics.heightPixels;
		
		// Images are cached in memory and on disk, decoded as RGB_565, downsampled by an integer
		// factor and drawn with corners rounded by 10 pixels. The view is not cleared before a
		// load starts.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false) 
		.cacheOnDisc(true) 
		.displayer(new RoundedBitmapDisplayer(10)) 
		.cacheInMemory(true) 
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null list nothing is inflated, and item is returned as it was last left, which is
		// null before any row has been built.
		if (datosLoc != null) {   
			item = context.getLayoutInflater().inflate(R.layout.list_deal, null);
			int nw= w;
			// The image keeps a fixed aspect ratio, so on a 1080-pixel-wide screen nh =
			// (int)(0.71*1080) = 766.
			int nh= (int) (0.71*nw);
			
			idDeal = datosLoc.get(position).getId();

			tituloDeal = (TextView) item.findViewById(R.id.dealTitulo);
			precioRealDeal = (TextView) item.findViewById(R.id.precioOriginalTitulo);
			precioFinalDeal = (TextView) item.findViewById(R.id.precioFinalTitulo);
			// OR-ing the strike-through flag into the existing flags keeps the paint's other
			// settings.
			precioRealDeal.setPaintFlags(precioRealDeal.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
			if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
					.getTituloMultiple())) {
				tituloDeal.setText(datosLoc.get(position).getTituloMultiple());
			} else if (OperacionesBasicas.isNotEmptyString(datosLoc.get(position)
					.getTitulo())) {
				tituloDeal.setText(datosLoc.get(position).getTitulo());
			}
			
			// Prices are shown as "Bs." followed by the int, so a precioReal of 300 reads
			// "Bs.300".
			if (OperacionesBasicas.isNotEmptyString(Integer.toString(datosLoc.get(position).getPrecioReal()))) {
				precioRealDeal.setText("Bs."+Integer.toString(datosLoc.get(position).getPrecioReal()));
			}
			
			if (OperacionesBasicas.isNotEmptyString(Integer.toString(datosLoc.get(position).getPrecioFinal()))) {
				precioFinalDeal.setText("Bs."+Integer.toString(datosLoc.get(position).getPrecioFinal()));
			}
			
			final ImageView imagenDeal = (ImageView) item.findViewById(R.id.dealImagen);
			imagenDeal.getLayoutParams().width=nw;
			imagenDeal.getLayoutParams().height=nh;
			// Only the first photo is shown. A deal without photos, or with a null first entry,
			// shows the cargando drawable.
			if (!datosLoc.get(position).fotos.isEmpty() && datosLoc.get(position).fotos.get(0)!=null){
				
				
				String foto= datosLoc.get(position).fotos.get(0);
				foto = "http://media.example/fotosDeal/"+foto;
				// The listener reacts only to failures. Start, completion and cancellation leave
				// the view as the loader set it.
				imageLoader.displayImage(foto, imagenDeal, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, final View view) {
						
					}
			
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
						imagenDeal.setImageResource(R.drawable.cargando);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
					
					
				});
			}
			else{
				imagenDeal.setImageResource(R.drawable.cargando);
			}
			
		}
		return item;

	}

	public void clearlistview() {
		this.clear();
		notifyDataSetChanged();
	}

}
