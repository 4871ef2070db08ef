/*
 * Shows one deal's detail screen. onCreate reads the deal from the launching intent, sets up the
 * shared image loader and sends a Servicio request keyed by the deal id. colocarDetalles copies
 * the fetched fields onto dealEnviado, fills the views, and starts a photo rotation and a
 * countdown to the end date. dealEnviado is the shared state read by the buy button, the
 * child-offer dialog, the map and the share menu. onDestroy stops the rotation and the countdown.
 */
package com.beldavo.mobile.aprovechamobile;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorCompraHijos;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.Alarm;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetalleDealActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	// Declaracion de variables y objetos
	Servicio task;
	/**
	 * Deal taken from the "DEAL" extra. colocarDetalles fills in the fetched fields, and every
	 * later action reads it.
	 */
	Deal dealEnviado;
	/**
	 * Parent of dealEnviado when this screen was opened for a child offer. Otherwise it stays null
	 * and is not forwarded.
	 */
	Deal dealPadre = null;
	/**
	 * Set only by setCuentaRegresiva. It stays null when the deal has no end date, which is why
	 * onDestroy checks it.
	 */
	CountDownTimer mCountDownTimer;

	/**
	 * Tick period of the countdown in ms, so the remaining time refreshes once a second.
	 */
	private static final long INTERVALO_CUENTA_REGRESIVA = 1000;

	TextView precioFinal, precioReal, ventasTotales, tituloDeal,
			detallesDeal, condicionesDeal, informacionAdicional, indepabis,
			direccion, descuento, tiempoRestanteDeal, prueba;

	ImageView imagenDeal;

	double longitud, latitud;
	String nombreEmpresa;

	ManejoSesion session;
	Alarm alarma;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	DisplayMetrics metrics;

	Dialog ofertasHijas;

	AdaptadorCompraHijos adaptadorHijos;

	Handler hand;

	/**
	 * Position in dealEnviado.fotos of the next photo the run Runnable will show. It wraps back to
	 * 0 at the end of the list.
	 */
	int index;

	/**
	 * Parses the deal's end date string. The pattern must match what getFechaFin returns, or
	 * setCuentaRegresiva goes to its ParseException branch.
	 */
	SimpleDateFormat format;

	private ShareActionProvider shareAction;

	Tracker tracker;

	Menu currentMenu;

	/**
	 * Screen size in pixels, and the width and height given to the deal image.
	 */
	int w, h, nw, nh;

	/**
	 * Read from the "FROMDETALLE" extra and passed on unchanged in every intent to
	 * ComprarActivity.
	 */
	boolean fromDetalle;

	/**
	 * Parts of the remaining time, written in the try block of setCuentaRegresiva and read after
	 * it.
	 */
	long seconds, minutes, days, hours;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get tracker.
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		// Se buscan los parametros (deal) enviados
		dealEnviado = (Deal) this.getIntent().getSerializableExtra("DEAL");
		dealPadre = (Deal) this.getIntent().getSerializableExtra("DEALPADRE");
		fromDetalle = this.getIntent().getBooleanExtra("FROMDETALLE", false);

		// When the caller sets FROMDETALLE, the purchase screen opens at once with the same deal
		// and, if present, its parent. This screen still finishes its own setup below.
		if (fromDetalle) {
			Intent myIntent = new Intent(this, ComprarActivity.class);
			myIntent.putExtra("DEAL", dealEnviado);
			myIntent.putExtra("FROMDETALLE", fromDetalle);
			if (dealPadre != null)
				myIntent.putExtra("DEALPADRE", dealPadre);
			startActivity(myIntent);
		}
		// Placeholder layout. colocarDetalles later replaces it with the full detail layout.
		setContentView(R.layout.activity_null_deal);

		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The shared session and alarm instances are pointed at this activity before anything else
		// uses them.
		session = ManejoSesion.getInstancia();
		session.setContext(this);

		alarma = Alarm.getInstancia();
		alarma.setContext(this);

		index = 0;

		// Image files are cached on disc in a subfolder of the app cache directory, which is
		// created on first use.
		File cacheDir = new File(getCacheDir(), "aprovechacachedir");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		// Five loader threads at one step below normal priority. Memory cache is 10 MB and keeps
		// only one size of each image. The disc cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(10 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build();

		ImageLoader.getInstance().init(config);

		// Display metrics give the screen size used to size the deal image.
		metrics = this.getResources().getDisplayMetrics();
		w = metrics.widthPixels;
		h = metrics.heightPixels;

		nw = w;
		// The image fills the screen width, and its height is 71% of that width. For example, a
		// width of 1080 gives 766.8, truncated by the cast to 766.
		nh = (int) (nw * 0.71);

		String name = "detalleDeal";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// The request sends one parameter, the deal id as a decimal string.
		params.add(new BasicNameValuePair("deal_id", Integer.toString(dealEnviado.getId())));

		task = new Servicio(this, name, params);

		// The request runs on Servicio, which receives this activity as its first argument.
		task.execute("http://api.shop.example/deals/detailsOfDeal.json");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation when going back.
		this.overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every activity launched from here, including the map, the purchase screen and the share
		// chooser, opens with the forward slide animation.
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.detalle_deal, menu);
		currentMenu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		// The Handler holds run, which reposts itself. Removing it here keeps it from running
		// after the screen is gone. Cancelling the timer stops the onTick text updates.
		super.onDestroy();
		// The photo rotation and the countdown stop with the screen.
		if (hand != null) {
			hand.removeCallbacks(run);
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		finish();
	}

	/**
	 * Draws a fixed map preview of the business location. Zoom and scroll gestures are off, and a
	 * tap opens GoogleMapActivity with the coordinates, name and address.
	 */
	public void setMap() {
		
		GoogleMap mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mapa.getUiSettings().setZoomGesturesEnabled(false);
        mapa.getUiSettings().setScrollGesturesEnabled(false);
				
		latitud = dealEnviado.getEmpresa().getLatitud();
		longitud = dealEnviado.getEmpresa().getLongitud();
		nombreEmpresa = dealEnviado.getEmpresa().getNombre();
		
		// A missing business name is shown on the marker and passed to the map screen as
		// "Indeterminado".
		if (!OperacionesBasicas.isNotEmptyString(nombreEmpresa))
			nombreEmpresa = "Indeterminado";
		
        mapa.addMarker(new MarkerOptions()
            .position(new LatLng(latitud, longitud))
            .title(nombreEmpresa)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pointer)));
        
        // Centres on the marker at zoom level 17 with an immediate move, not an animated one.
        CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud),17.0f );
        mapa.moveCamera(camUpd1);
        mapa.stopAnimation();
        
        mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener(){

			@Override
			public void onMapClick(LatLng arg0) {
				Intent myMap = new Intent(getApplicationContext(), GoogleMapActivity.class);
				myMap.putExtra("LATITUD",latitud);
				myMap.putExtra("LONGITUD", longitud);
				myMap.putExtra("EMPRESA",nombreEmpresa);
				myMap.putExtra("DIRECCION", dealEnviado.getEmpresa().getDireccion());
				startActivity(myMap);
			}

        });
	}

	/**
	 * Switches to the detail layout, starts the photo rotation, and copies the stock, tax,
	 * business and link fields of the fetched deal onto dealEnviado. Price, title, photos, end
	 * date and type keep the values that came with the intent.
	 */
	public void colocarDetalles(Deal deal) {
		setContentView(R.layout.activity_detalle_deal);

		// Inicializarlas globales para manejo de imagen
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
				.cacheOnDisc(true).cacheInMemory(true)
				.displayer(new FadeInBitmapDisplayer(3000))
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The options set above make the loader cache each photo in memory and on disc and fade it
		// in over 3 s. RGB_565 uses 2 bytes per pixel instead of 4. resetViewBeforeLoading(false)
		// leaves the previous photo visible while the next one loads.
		imageLoader = ImageLoader.getInstance();

		imagenDeal = (ImageView) findViewById(R.id.dealDetalleImage);
		// Applies the width and height computed in onCreate.
		imagenDeal.getLayoutParams().width = nw;
		imagenDeal.getLayoutParams().height = nh;

		hand = new Handler();
		// The first photo appears after 3 s. run then reschedules itself every 5 s until onDestroy.
		hand.postDelayed(run, 3000);

		View comprarBtn = findViewById(R.id.dealDetalleComprarBtn);
		comprarBtn.setOnClickListener(this);

		int ventasTotalesCantidad = 0;

		// Sales shown are the sum over the child offers when there are any. For example, children
		// with 3 and 5 sales show 8. Otherwise the deal's own total is shown.
		if (deal != null) {
			dealEnviado.setVentasEfectivas(deal.getVentasEfectivas());
			dealEnviado.setVentasTotales(deal.getVentasTotales());
			dealEnviado.setRegalosEfectivos(deal.getRegalosEfectivos());
			dealEnviado.setCantidadMaxima(deal.getCantidadMaxima());
			dealEnviado.setCantidadMaximaUser(deal.getCantidadMaximaUser());
			dealEnviado.setCantidadMaximaRegalo(deal.getCantidadMaximaRegalo());
			dealEnviado.setCuponesPorVisita(deal.getCuponesPorVisita());
			dealEnviado.setInformacionAdicional(deal.getInformacionAdicional());
			dealEnviado.setIndepabis(deal.getIndepabis());
			dealEnviado.setEmpresa(deal.getEmpresa());
			dealEnviado.setIvaFinal(deal.getIvaFinal());
			dealEnviado.setIvaActual(deal.getIvaActual());
			dealEnviado.setPrecioSinIva(deal.getPrecioSinIva());
			dealEnviado.setUri(deal.getUri());
			
			// Si tiene hijos, sumar todas las cantidades
			// Asignar los hijos al deal padre para luego trabajar con ellos
			if (deal.hijos.size() > 0) {
				// The child list is shared by reference, not copied. displayChildren and onClick
				// read it from dealEnviado.
				dealEnviado.hijos = deal.hijos;
				for (int i = 0; i < dealEnviado.hijos.size(); i++) {
					ventasTotalesCantidad += dealEnviado.hijos.get(i)
							.getVentasTotales();
				}

			} else {
				ventasTotalesCantidad = dealEnviado.getVentasTotales();
			}

		}

		precioReal = (TextView) findViewById(R.id.dealDetallePrecioReal);
		precioFinal = (TextView) findViewById(R.id.dealDetallePrecioFinal);
		descuento = (TextView) findViewById(R.id.dealDetalleDescuento);
		ventasTotales = (TextView) findViewById(R.id.dealDetalleVentasEfectivas);
		tituloDeal = (TextView) findViewById(R.id.dealDetalleTituloText);
		detallesDeal = (TextView) findViewById(R.id.dealDetallesQueIncluyeText);
		condicionesDeal = (TextView) findViewById(R.id.dealDetallesCondicionesText);
		informacionAdicional = (TextView) findViewById(R.id.dealDetalleInformacionAdicional);
		indepabis = (TextView) findViewById(R.id.dealDetalleIndepabis);
		direccion = (TextView) findViewById(R.id.dealDetalleDireccion);
		tiempoRestanteDeal = (TextView) findViewById(R.id.dealDetalleTiempoRestanteText);

		// OR-ing the flag adds a strike-through to the original price and keeps the other paint
		// flags.
		precioReal.setPaintFlags(precioReal.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		precioReal.setText("Bs." + Integer.toString(dealEnviado.getPrecioReal()));
		precioFinal.setText("Bs." + Integer.toString(dealEnviado.getPrecioFinal()));
		// The discount number is shown in the accent colour, with the label broken over two lines.
		descuento.setText(Html.fromHtml("<font color=#F15A29>"+ Integer.toString(dealEnviado.getDescuento())+ "%</font> de <br>descuento"));

		ventasTotales.setText(Html.fromHtml("<font color=#F15A29>"+ ventasTotalesCantidad + "</font> cupones<br>vendidos"));

		// Details and conditions are replaced only when the fetched deal has them. Otherwise the
		// lists from the intent's deal are used.
		if (deal.detalles != null)
			dealEnviado.detalles = deal.detalles;

		if (deal.condiciones != null)
			dealEnviado.condiciones = deal.condiciones;

		// The extended title is preferred, and the plain title is used when it is empty.
		if (OperacionesBasicas.isNotEmptyString(dealEnviado.getTituloExt())) {
			tituloDeal.setText(dealEnviado.getTituloExt());
		} else {
			tituloDeal.setText(dealEnviado.getTitulo());
		}

		String detalles;
		// The items are joined as HTML bullets with a blank line between them, but not after the
		// last. For example, ["A","B"] gives "&#8226 A<br><br>&#8226 B". An empty list leaves the
		// layout text unchanged.
		if (dealEnviado.detalles.size() > 0) {
			detalles = "";
			for (int i = 0; i < dealEnviado.detalles.size(); i++) {
				if (i == dealEnviado.detalles.size() - 1) {
					detalles = detalles + "&#8226 " + dealEnviado.detalles.get(i);
				} else {
					detalles = detalles + "&#8226 " + dealEnviado.detalles.get(i)
							+ "<br><br>";
				}
			}
			detallesDeal.setText(Html.fromHtml(detalles));
		}

		String condiciones;
		// Built the same way as the details text above: bullets with a blank line between items.
		if (dealEnviado.condiciones.size() > 0) {
			condiciones = "";
			for (int i = 0; i < dealEnviado.condiciones.size(); i++) {
				if (i == dealEnviado.condiciones.size() - 1) {
					condiciones = condiciones + "&#8226 "
							+ dealEnviado.condiciones.get(i);
				} else {
					condiciones = condiciones + "&#8226 "
							+ dealEnviado.condiciones.get(i) + "<br><br>";
				}
			}
			condicionesDeal.setText(Html.fromHtml(condiciones));
		}

		// Empty extra information and an empty address both get fixed fallback texts. Only a real
		// address gets the map hint string after it.
		if (OperacionesBasicas.isNotEmptyString(dealEnviado.getInformacionAdicional())) {
			informacionAdicional.setText(dealEnviado.getInformacionAdicional());
		} else {
			informacionAdicional.setText("No hay información adicional");
		}

		if (OperacionesBasicas.isNotEmptyString(dealEnviado.getEmpresa().getDireccion())) {
			direccion.setText(Html.fromHtml("<b>"
					+ dealEnviado.getEmpresa().getDireccion() + "</b> "
					+ getResources().getString(R.string.ver_mapa_copy)));
		} else {
			direccion.setText(Html.fromHtml("<b>" + "Dirección no disponible"
					+ "</b>"));
		}

		// The countdown starts only when the deal has an end date.
		if (OperacionesBasicas.isNotEmptyString(dealEnviado.getFechaFin())) {
			setCuentaRegresiva(dealEnviado.getFechaFin());
		}
	}

	/**
	 * Opens a dialog listing the child offers. Tapping one sends it to ComprarActivity with the
	 * parent deal attached, after the parent's photo list is given to the child.
	 */
	public void displayChildren() {
		ofertasHijas = new Dialog(this);
		ofertasHijas.setContentView(R.layout.modal_listview);
		ofertasHijas.setTitle("Escoge tu oferta");

		ListView dealHijosModal = (ListView) ofertasHijas
				.findViewById(R.id.listaModal);

		adaptadorHijos = new AdaptadorCompraHijos(this, dealEnviado.hijos);

		dealHijosModal.setAdapter(adaptadorHijos);

		dealHijosModal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id) {
				Deal hijoSeleccionado = (Deal) parent.getAdapter().getItem(
						position);

				// The child gets the parent's photo list so the purchase screen can show the same
				// images.
				hijoSeleccionado.fotos = dealEnviado.fotos;

				// The dialog is closed before navigating, so it is not showing when the user comes
				// back.
				if (ofertasHijas != null) {
					ofertasHijas.dismiss();
				}

				Intent myIntent = new Intent(v.getContext(),
						ComprarActivity.class);
				myIntent.putExtra("DEAL", hijoSeleccionado);
				myIntent.putExtra("DEALPADRE", dealEnviado);
				myIntent.putExtra("FROMDETALLE", fromDetalle);

				int idHijo = hijoSeleccionado.getId();
				// Turns the int id into a Long for the analytics event value. The number stays the
				// same, for example 42 becomes 42L.
				Long idLong = Long.parseLong(String.valueOf(idHijo));

				tracker.send(MapBuilder.createEvent("ui_action", "touch",
						"deal_purchase", idLong).build());
				startActivity(myIntent);

			}

		});
		ofertasHijas.show();

	}

	@Override
	public void onClick(final View view) {
		// Only the buy button is handled. A deal with child offers opens the choice dialog, and a
		// single deal goes straight to purchase.
		switch (view.getId()) {
		case R.id.dealDetalleComprarBtn:

			// Si tiene hijos, muestra una ventana de opciones para escoger

			if (dealEnviado.hijos.size() > 0) {
				displayChildren();
			} else {
				// The same "deal_purchase" event as for a child, here carrying the deal's own id.
				// The intent has no DEALPADRE extra.
				int idDeal = dealEnviado.getId();
				Long idLong = Long.parseLong(String.valueOf(idDeal));

				tracker.send(MapBuilder.createEvent("ui_action", "touch",
						"deal_purchase", idLong).build());

				Intent myIntent = new Intent(this, ComprarActivity.class);
				myIntent.putExtra("DEAL", dealEnviado);
				myIntent.putExtra("FROMDETALLE", fromDetalle);
				startActivity(myIntent);
			}
			break;
			
		default:
			break;

		}
	}

	/**
	 * Turns the end date into the milliseconds left from now and runs a one-second countdown that
	 * writes to tiempoRestanteDeal.
	 */
	public void setCuentaRegresiva(String fechaFin) {
		
		try {
			Date date = format.parse(fechaFin);
		    long finMillis = date.getTime();
		    long ahora = System.currentTimeMillis();
		    
		    // Milliseconds left until the end date, measured from now.
		    long diferencia = finMillis - ahora; 
		    
		    // Splits the difference into parts. For example, 90,061,000 ms gives 1 day, 1 hour, 1
		    // minute and 1 second. The % 365 drops whole years from the day count.
		    seconds = (diferencia / DateUtils.SECOND_IN_MILLIS) % 60;
		    minutes = (diferencia / DateUtils.MINUTE_IN_MILLIS) % 60;
		    hours = (diferencia / DateUtils.HOUR_IN_MILLIS) % 24;
		    days = (diferencia / DateUtils.DAY_IN_MILLIS) % 365;

		} catch (ParseException e) {
			tiempoRestanteDeal.setText("Problemas al calcular tiempo restante");
		    e.printStackTrace();
		}
		
		// Rebuilds the total from the parts. For the example above this gives 90,061,000 ms again.
		long mInitialTime = days * DateUtils.DAY_IN_MILLIS + hours * DateUtils.HOUR_IN_MILLIS 
						+ minutes * DateUtils.MINUTE_IN_MILLIS + seconds * DateUtils.SECOND_IN_MILLIS;
		
		// The StringBuilder is shared by all ticks and emptied at the start of each one.
		mCountDownTimer = new CountDownTimer(mInitialTime, INTERVALO_CUENTA_REGRESIVA){

			StringBuilder time = new StringBuilder();
			
			@Override
		    public void onFinish() {
				tiempoRestanteDeal.setText("Oferta concluida");
		    }

			@Override
			public void onTick(long millisUntilFinished) {
		        
				time.setLength ( 0 );
				
		        // A day count appears only when more than one full day remains, with "día" or
		        // "días" depending on the number. Exactly one day falls through and shows as
		        // "24:00:00".
		        if ( millisUntilFinished > DateUtils.DAY_IN_MILLIS ) {
		            long days = millisUntilFinished / DateUtils.DAY_IN_MILLIS;
		            if ( days > 1 ) {
		                time.append (days).append(" días ");        
		            } else {
		                time.append (days).append(" día ");
		            }
		            millisUntilFinished %= DateUtils.DAY_IN_MILLIS;
		        }
		        // The rest is rounded to whole seconds and formatted as H:MM:SS, or MM:SS below an
		        // hour. For example, 3,661,000 ms shows "1:01:01".
		        time.append (DateUtils.formatElapsedTime( Math.round(millisUntilFinished/1000.0) ));
		        tiempoRestanteDeal.setText("Tiempo Restante:\n "+time.toString());

			}

		};
		
		mCountDownTimer.start();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared session is pointed back at this activity each time the screen returns to the
		// foreground.
		session = ManejoSesion.getInstancia();
		session.setContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics activity start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the share item is handled here. Every other item goes to the superclass.
		switch (item.getItemId()) {

		case R.id.menu_item_share:
			// Populate the share intent with data

			String shareCopyOfertas = getResources().getString(R.string.share_copy_oferta);
			String shareCopyEscapes = getResources().getString(R.string.share_copy_escape);
			String shareCopyProducto = getResources().getString(R.string.share_copy_producto);

			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);

			// The chooser's main intent is an email intent. Deal types 1, 2 and 3 each have their
			// own copy string and host, and any other type gets no text at all.
			String type = "message/rfc822";
			emailIntent.setType(type);
			// The email app and every other target but Facebook get the share copy for the deal's
			// type followed by its link.
			String textoCompartir = null;
			if (dealEnviado.getTipo() == 1) {
				textoCompartir = shareCopyOfertas + " " + "http://shop.example"
						+ "/oferta/" + dealEnviado.getUri();
			} else if (dealEnviado.getTipo() == 2) {
				textoCompartir = shareCopyEscapes + " " + "http://escapes.shop.example"
						+ "/oferta/" + dealEnviado.getUri();
			} else if (dealEnviado.getTipo() == 3) {
				textoCompartir = shareCopyProducto + " " + "http://productos.shop.example"
						+ "/oferta/" + dealEnviado.getUri();
			}
			if (textoCompartir != null) {
				emailIntent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
			}
			PackageManager pm = getPackageManager();

			// This plain-text intent is used only to find installed share targets. It is never
			// started itself.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");

			Intent openInChooser = Intent.createChooser(emailIntent, "Selecciona");
			// Each target is matched by a substring of its package name. A package containing
			// "android.email" becomes the email intent's package, and the last such match wins.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

			for (int i = 0; i < resInfo.size(); i++) {
				// Extract the activityInfo from each record of the
				// resInfo.
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				if (packageName.contains("android.email")) {
					emailIntent.setPackage(packageName);
				} else if (packageName.contains("twitter")
						|| packageName.contains("facebook")
						|| packageName.contains("mms")
						|| packageName.contains("android.gm")) {
					// We create a special intent to be used for
					// twitter/applications
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");

					// Facebook gets only the deal link. The other matched apps get the same copy
					// and link as the email intent.
					if (packageName.contains("facebook")) {
						if (dealEnviado.getTipo() == 1) {
							intent.putExtra(Intent.EXTRA_TEXT, "http://shop.example"
									+ "/oferta/" + dealEnviado.getUri());
						} else if (dealEnviado.getTipo() == 2) {
							intent.putExtra(Intent.EXTRA_TEXT, "http://escapes.shop.example"
									+ "/oferta/" + dealEnviado.getUri());
						} else if (dealEnviado.getTipo() == 3) {
							intent.putExtra(Intent.EXTRA_TEXT, "http://productos.shop.example"
									+ "/oferta/" + dealEnviado.getUri());
						}
					} else if (textoCompartir != null) {
						intent.putExtra(Intent.EXTRA_TEXT, textoCompartir);
					}

					// Each matched app gets an explicit intent with its own label and icon, so it
					// appears in the chooser next to the email target.
					intentList.add(new LabeledIntent(intent, packageName, ri
							.loadLabel(pm), ri.icon));
				}

			}
			LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList
					.size()]);

			// The chooser shows the labeled intents as extra choices next to the email intent.
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			startActivity(openInChooser);

			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	// Rota las fotos del deal cada 5 segundos
	Runnable run = new Runnable() {
		// Shows the photo at index, moves to the next index with wrap-around, and posts itself
		// again 5 s later. For example, with 3 photos the indexes go 0, 1, 2, 0.
		public void run() {

			// A deal without photos, or an entry that is null in fotos, shows the loading drawable
			// instead of a URL.
			if (!dealEnviado.fotos.isEmpty() && dealEnviado.fotos.get(index) != null) {
				imageLoader.displayImage(
						"http://images.shop.example/fotosDeal/"
								+ dealEnviado.fotos.get(index), imagenDeal,
						options);
			} else {
				imagenDeal.setImageResource(R.drawable.cargando);
			}

			// With an empty photo list, index becomes 1, which is at least 0, so it resets to 0
			// and the loading image keeps showing.
			index++;
			if (index >= dealEnviado.fotos.size()) {
				index = 0;
			}
			// Reposting keeps the rotation going until onDestroy removes the callback.
			hand.postDelayed(run, 5000);
		}
	};

}
