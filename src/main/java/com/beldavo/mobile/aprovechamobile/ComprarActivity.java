/*
 * Drives the purchase screen for one deal. onCreate reads the deal extras and checks the session
 * singleton: a user who is not logged in goes to NoLoginActivity, a user with an empty getUserCi
 * goes to ActualizarActivity, and anyone else triggers callBalance. setBalance stores the balance,
 * swaps in the purchase layout, builds the balance row and then calls setInfo, which wires the
 * quantity, gift, balance and payment controls. Those listeners share cantidadCupones, subTotal,
 * comoUsoBalance and formaDePago. onClick reads these fields to fill a Compra and picks the next
 * screen from the payment label and the gift box.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ComprarActivity extends SherlockActivity implements View.OnClickListener{

	/**
	 * Deal being bought, taken from the "DEAL" extra; setInfo reads its price, limits, titles and
	 * photos, and may overwrite its per-user limit.
	 */
	Deal dealEnviado;
	Compra miCompra;
	
	TextView tituloDealText;
	TextView ivaText;
	TextView subTotalText;
	TextView precioRealText;
	CheckBox enviarComoRegalo;
	
	/**
	 * Quantity labels "1".."n" for a normal purchase; cantidadRegaloList holds the gift limits.
	 * The quantity spinner swaps between the two adapters.
	 */
	ArrayList<String> cantidadList;
	ArrayAdapter<String> cantidadAdapter;
	ArrayList<String> formasDePagoList;
	ArrayList<String> formasDePagoConBalanceList;
	ArrayList<String> cantidadRegaloList;
	ArrayAdapter<String> formasPagoAdapter;
	ArrayAdapter<String> formasPagoConBalanceAdapter;
	ArrayAdapter<String> cantidadRegaloAdapter;
	
	/**
	 * Only read by onBackPressed, and only when dealPadre is set.
	 */
	boolean fromDetalle;
	DisplayImageOptions options;
	Spinner spinnerCantidad;
	Spinner spinnerFormasPago;
	View aceptarCompraBtn;
	ManejoSesion session;
	Servicio task;
	Tracker tracker;
	/**
	 * Text of the selected payment item. onClick compares it with the literal labels added in
	 * setInfo, so changing a label there means changing the comparisons too.
	 */
	String formaDePago;
	
	/**
	 * Stays 0 until the quantity spinner reports a selection, and onClick does nothing while it is
	 * 0.
	 */
	int cantidadCupones;
	/**
	 * nw and nh are the deal image's size in pixels, computed in onCreate; subTotal is final price
	 * times cantidadCupones.
	 */
	int nh, nw, h, w, subTotal, confiabilidad;
	
	DisplayMetrics metrics;
	// comoUsoBalance: 0 no balance used, 1 balance exceeds total, 2 balance equals total, 3 balance covers part of total
	int comoUsoBalance, resBalance;
	
	CheckBox usarBalanceCheck;
	TextView usarBalanceLabel;
	LinearLayout balanceSeccion;

	/**
	 * Optional parent deal from the "DEALPADRE" extra; it is forwarded to the login and
	 * registration screens and used by onBackPressed.
	 */
	Deal dealPadre = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		session = ManejoSesion.getInstancia();
		session.setContext(this);
		
		dealEnviado = (Deal) getIntent().getSerializableExtra("DEAL");
		dealPadre = (Deal) getIntent().getSerializableExtra("DEALPADRE");
		fromDetalle = getIntent().getBooleanExtra("FROMDETALLE", false);
		
		// Placeholder layout; the real purchase layout is set only in setBalance, so no purchase
		// view exists yet.
		setContentView(R.layout.activity_null_deal);

		if (!session.isLogin()) {
			Intent myIntent = new Intent(this, NoLoginActivity.class);
			myIntent.putExtra("DEAL", dealEnviado);
			
			if(dealPadre != null){
				myIntent.putExtra("DEALPADRE", dealPadre);
			}
			
			// The deal, plus the parent deal when present, goes with the user to the login screen.
			finish();
			startActivity(myIntent);
		} else {
			// Logged in but with no getUserCi value: the user is sent to ActualizarActivity with a
			// toast, and FROMDETALLE is set only when there is a deal to carry.
			if (!OperacionesBasicas.isNotEmptyString(session.getUserCi())) {
				Intent myIntent = new Intent(this, ActualizarActivity.class);
				if(dealEnviado != null){
					myIntent.putExtra("DEAL", dealEnviado);
					myIntent.putExtra("FROMDETALLE", true);
				}
				if(dealPadre != null){
					myIntent.putExtra("DEALPADRE", dealPadre);
				}
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				OperacionesBasicas.showToastMessage(this, "Para realizar tu compra debes completar tu registro");
				startActivity(myIntent);
			}else{
				// The balance request is asynchronous; the purchase controls are built later by
				// setBalance.
				callBalance();
			}
		}

		// The image cache lives in a subfolder of the app cache; mkdir's result is not checked.
		File cacheDir = new File(getCacheDir(), "aprovechacachedir");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		// Five loader threads at one step below normal priority, a 10 * 1024 * 1024 = 10,485,760
		// byte memory cache, and a disc cache in cacheDir with no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(10 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir)).build();

		ImageLoader.getInstance().init(config);

		metrics = getResources().getDisplayMetrics();

		w = metrics.widthPixels;
		h = metrics.heightPixels;
		
		nw = w;
		// The image keeps a 0.71 height-to-width ratio at full screen width; e.g. 720 px wide
		// gives (int)(0.71 * 720) = 511 px high.
		nh = (int) (0.71 * nw);

	}
	
	/**
	 * With a parent deal and fromDetalle set, back reopens DetalleDealActivity for the parent deal
	 * instead of popping; in every other case it is the default back.
	 */
	@Override
	public void onBackPressed(){
 	   if(dealPadre != null){
 		   if(fromDetalle){
 			   Intent myIntent = new Intent(this,DetalleDealActivity.class);
 			   myIntent.putExtra("DEAL", dealPadre);
 			   myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			   startActivity(myIntent);
 			   overridePendingTransition(R.anim.push_left, R.anim.push_right);
 		   }else{
 			   super.onBackPressed();
 		   }
 	   }else{
 		   super.onBackPressed();
 	   }
    }
	
	/**
	 * Every start from this activity, including the redirects in onCreate and the payment screens
	 * in onClick, uses the forward slide animation.
	 */
	@Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * Closing uses the reverse slide pair, which onBackPressed also applies.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

	/**
	 * Sends the user id as the single "userId" pair; Servicio gets this activity and the
	 * "callBalance" tag along with the pairs.
	 */
	public void callBalance() {
		String id = "callBalance";
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("userId", Integer.toString(session
				.getUserId())));
		task = new Servicio(this, id, parametros);
		task.execute("https://api.shopdeals.example/usuarioswebs/getCurrentBalance.json");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Must run after setBalance has set activity_comprar and created usarBalanceCheck, because
	 * every findViewById here and the quantity listener depend on both.
	 */
	public void setInfo() {
		int i;
		// Resets the balance mode and resBalance each time the screen is rebuilt.
		comoUsoBalance = 0;
		confiabilidad = -1;
		resBalance = -1;
		cantidadList = new ArrayList<String>();
		cantidadRegaloList = new ArrayList<String>();
		formasDePagoList = new ArrayList<String>();
		// These two labels, and "Pago con Balance" below, are the exact strings onClick matches.
		formasDePagoList.add("Tarjeta de Crédito");
		formasDePagoList.add("Deposito o Transferencia");

		formasDePagoConBalanceList = new ArrayList<String>();
		formasDePagoConBalanceList.add("Pago con Balance");
		
		spinnerCantidad = (Spinner) findViewById(R.id.compraCantidadSpinner);
		spinnerFormasPago = (Spinner) findViewById(R.id.compraFormaDePagoSpinner);

		tituloDealText = (TextView) findViewById(R.id.compraDealTitulo);
		ivaText = (TextView) findViewById(R.id.compraIVA);
		subTotalText = (TextView) findViewById(R.id.compraSubtotal);
		precioRealText = (TextView) findViewById(R.id.compraPrecioReal);
		aceptarCompraBtn = findViewById(R.id.aceptarCompraBtn);
		aceptarCompraBtn.setOnClickListener(this);
		enviarComoRegalo = (CheckBox) findViewById(R.id.regaloCheck);

		// On the first call cantidadCupones is still 0, so subTotal is 0 until the spinner reports
		// a quantity.
		subTotal = dealEnviado.getPrecioFinal() * cantidadCupones;

		// A per-user limit of 0 or over 100 is treated as 100; e.g. a limit of 3 yields labels
		// "1","2","3", while 0 yields "1".."100".
		if (dealEnviado.getCantidadMaximaUser() > 100
				|| dealEnviado.getCantidadMaximaUser() == 0) {
			dealEnviado.setCantidadMaximaUser(100);
		}

		for (i = 0; i < dealEnviado.getCantidadMaximaUser(); i++) {
			cantidadList.add(Integer.toString(i + 1));
		}

		// A gift limit of 0 leaves the gift list empty.
		for (i = 0; i < dealEnviado.getCantidadMaximaRegalo(); i++) {
			cantidadRegaloList.add(Integer.toString(i + 1));
		}

		cantidadAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, cantidadList);
		cantidadAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cantidadRegaloAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, cantidadRegaloList);
		cantidadRegaloAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerCantidad.setAdapter(cantidadAdapter);

		// The local cantidadCupones takes the field, the last quantity picked, since an empty gift
		// list selects nothing. Toggling the gift box swaps between the gift and regular quantity
		// lists.
		enviarComoRegalo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int cantidadCupones = ComprarActivity.this.cantidadCupones;
				
				if(isChecked){
					spinnerCantidad.setAdapter(cantidadRegaloAdapter);
					if(cantidadCupones <= cantidadRegaloList.size()){
						spinnerCantidad.setSelection(cantidadCupones-1);
					}
				}else{
					spinnerCantidad.setAdapter(cantidadAdapter);
					if(cantidadCupones <= cantidadList.size()){
						spinnerCantidad.setSelection(cantidadCupones-1);
					}
				}
			}
		});
		
		// With the balance box checked, the shown amount is subTotal minus balance, floored at 0,
		// and comoUsoBalance and the payment adapter follow the new subtotal.
		spinnerCantidad
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// Labels are "1".."n", so the parsed value is pos + 1.
						cantidadCupones = Integer.parseInt(parent
								.getItemAtPosition(pos).toString());
						subTotal = dealEnviado.getPrecioFinal()
								* cantidadCupones;
						if (usarBalanceCheck.isChecked()) {
							int subTotalConBalance;
							// Example: price 50, quantity 3 gives subTotal 150; a balance of 200
							// shows Bs.0 and sets mode 1, while a balance of 100 shows Bs.50 and
							// sets mode 3.
							if (subTotal - session.getUserBalance() < 0) {
								subTotalConBalance = 0;
							} else {
								subTotalConBalance = subTotal - session.getUserBalance();
							}
							subTotalText
									.setText("Bs."
											+ Integer.toString(subTotalConBalance));
							// The new total may cross the balance: the mode and the payment
							// options follow it as the checkbox listener sets them.
							if (session.getUserBalance() >= subTotal) {
								// The adapter is swapped only when leaving mode 3; in modes 1 and
								// 2 the balance-only list is already set, and setting it again
								// would reset the payment selection.
								if (comoUsoBalance == 3) {
									spinnerFormasPago.setAdapter(formasPagoConBalanceAdapter);
								}
								if (session.getUserBalance() > subTotal) {
									comoUsoBalance = 1;
								} else {
									comoUsoBalance = 2;
								}
							} else if (comoUsoBalance != 3) {
								spinnerFormasPago.setAdapter(formasPagoAdapter);
								comoUsoBalance = 3;
							}
						} else {
							subTotalText.setText("Bs."
									+ Integer.toString(subTotal));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		formasPagoAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item_pago, formasDePagoList);
		formasPagoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		formasPagoConBalanceAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item_pago, formasDePagoConBalanceList);
		formasPagoConBalanceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The regular options are the default until the balance box is checked.
		spinnerFormasPago.setAdapter(formasPagoAdapter);

		// The listener is attached whenever the balance is not -1, but setBalance adds the
		// checkbox to the layout only for a balance above 0.
		if (session.getUserBalance() > -1) {
			usarBalanceCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								int subTotalConBalance;
								if (subTotal - session.getUserBalance() < 0) {
									subTotalConBalance = 0;
								} else {
									subTotalConBalance = subTotal
											- session.getUserBalance();
								}
								subTotalText
										.setText("Bs."
												+ Integer.toString(subTotalConBalance));
								// Tests price times quantity directly, the same figure the
								// quantity listener keeps in subTotal.
								if (session.getUserBalance() >= dealEnviado
										.getPrecioFinal() * cantidadCupones) {
									spinnerFormasPago
											.setAdapter(formasPagoConBalanceAdapter);
									if (session.getUserBalance() > dealEnviado
											.getPrecioFinal() * cantidadCupones) {
										comoUsoBalance = 1;
									} else if (session.getUserBalance() == dealEnviado
											.getPrecioFinal() * cantidadCupones) {
										comoUsoBalance = 2;
									}
								} else {
									spinnerFormasPago
											.setAdapter(formasPagoAdapter);
									comoUsoBalance = 3;
								}
							} else {
								subTotalText.setText("Bs."
										+ Integer.toString(subTotal));
								spinnerFormasPago
										.setAdapter(formasPagoAdapter);
								comoUsoBalance = 0;
							}
						}
					});
		}

		spinnerFormasPago
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						formaDePago = parent.getItemAtPosition(pos).toString();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// The multiple title wins; if both are empty, the layout's own text stays.
		if (OperacionesBasicas
				.isNotEmptyString(dealEnviado.getTituloMultiple())) {
			tituloDealText.setText(dealEnviado.getTituloMultiple());
		} else if (OperacionesBasicas.isNotEmptyString(dealEnviado.getTitulo())) {
			tituloDealText.setText(dealEnviado.getTitulo());
		}

		precioRealText.setText("Bs." + dealEnviado.getPrecioSinIva());
		ivaText.setText("Bs." + dealEnviado.getIvaFinal());

		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		
		ImageView imagenDeal = (ImageView) findViewById(R.id.compraDealImage);
		
		imagenDeal.getLayoutParams().width = nw;
		imagenDeal.getLayoutParams().height = nh;
		
		// Photo names are relative and appended to the image host. No photo, or a null first
		// one, shows the loading drawable.
		if (!dealEnviado.fotos.isEmpty() && dealEnviado.fotos.get(0) != null) {
			imageLoader.displayImage(
					"http://images.shopdeals.example/fotosDeal/" + dealEnviado.fotos.get(0),
					imagenDeal);
		} else {
			imagenDeal.setImageResource(R.drawable.cargando);
		}

	}

	/**
	 * The session singleton's context is pointed back at this activity whenever it returns to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		session = ManejoSesion.getInstancia();
		session.setContext(this);
	}

	/**
	 * Records the balance in the session, swaps in the purchase layout, adds the balance row only
	 * for a positive balance, and then builds the rest through setInfo.
	 */
	public void setBalance(int balance){
		
		session.setUserBalance(balance);
		
		setContentView(R.layout.activity_comprar);
		
		balanceSeccion = (LinearLayout)findViewById(R.id.balanceSeccion);
		
		// Zero width with weight 1 lets the label fill the row, leaving the checkbox its wrapped
		// size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);  
		LinearLayout.LayoutParams paramsCheck = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// getDimension returns pixels. Dividing by density gives the dp figure back, e.g. 96 px at
		// density 2.0 gives 48, which params.height turns back into pixels.
		int dp = (int)(getResources().getDimension(R.dimen.balance_height) / getResources().getDisplayMetrics().density);
		// Same pixel-to-dp step; setTextSize(float) reads the figure as sp, e.g. 32 px at density
		// 2.0 becomes 16 sp.
		int textSize = (int)(getResources().getDimension(R.dimen.text_size) / getResources().getDisplayMetrics().density);
		params.height = (int) (dp * getResources().getDisplayMetrics().density);
	    // These margins are raw pixels and do not scale with density.
	    params.setMargins(10, 0, 10, 0);
	    paramsCheck.setMargins(7, 2, 7, 0);
	    
		usarBalanceLabel = new TextView(this);
		usarBalanceCheck = new CheckBox(this);
		// The label shows the balance as "Bs." plus the integer value between two string
		// resources.
		usarBalanceLabel
				.setText(getResources().getString(R.string.balance_disponible_copy)+" "+"Bs."+Integer.toString(session.getUserBalance())+getResources().getString(R.string.utilizar_compra_copy));
		usarBalanceLabel.setTextSize(textSize);
		usarBalanceLabel.setLayoutParams(params);
		usarBalanceCheck.setLayoutParams(paramsCheck);

		if (session.getUserBalance() != -1 && session.getUserBalance() > 0) {
			balanceSeccion.addView(usarBalanceLabel);
			balanceSeccion.addView(usarBalanceCheck);
		}
		
		setInfo();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Only the accept button is handled; nothing happens without a quantity above 0 and a
	 * non-empty payment label.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.aceptarCompraBtn:

			miCompra = new Compra();

			if (cantidadCupones > 0) {
				if (OperacionesBasicas.isNotEmptyString(formaDePago)) {

					miCompra.setCantidad(cantidadCupones);

					// Example with price 50 and quantity 3: a balance of 200 (mode 1) gives
					// resBalance 50 and no montoTotal; mode 2 gives 0; a balance of 100 (mode 3)
					// gives montoTotal 50 and resBalance 0; mode 0 gives montoTotal 150 and leaves
					// resBalance at -1.
					if (comoUsoBalance != 0) {
						miCompra.setConBalance(1);
						if (comoUsoBalance == 1) {
							resBalance = session.getUserBalance() - dealEnviado.getPrecioFinal() * cantidadCupones;
						} else {
							if (comoUsoBalance == 2) {
								resBalance = 0;
							} else {
								if (comoUsoBalance == 3) {
									miCompra.setMontoTotal(dealEnviado.getPrecioFinal() * cantidadCupones - session.getUserBalance());
									resBalance = 0;
								}
							}
						}
					} else {
						miCompra.setConBalance(0);
						miCompra.setMontoTotal(dealEnviado.getPrecioFinal() * cantidadCupones);
					}

					miCompra.setIdUsuario(session.getUserId());
					miCompra.setDeal(dealEnviado);

					// For gifts, tipo is 1 for card and 4 for balance and stays unset for deposit;
					// every gift goes to DatosRegaloActivity with the payment label.
					if (enviarComoRegalo.isChecked()) {
						
						miCompra.setIsGift(1);
						
						if (formaDePago.equals("Tarjeta de Crédito")) {
							miCompra.setTipo(1);
						}else{
							if (formaDePago.equals("Pago con Balance")) {
								miCompra.setTipo(4);
							}
						}

						Intent myIntent = new Intent(this,
								DatosRegaloActivity.class);
						myIntent.putExtra("RESBALANCE", resBalance);
						myIntent.putExtra("COMPRA", miCompra);
						myIntent.putExtra("FORMAPAGO", formaDePago);
						startActivity(myIntent);

					} else {
						
						miCompra.setIsGift(0);
						
						int idDeal = dealEnviado.getId();
					    // The int id passes through a String to become the Long value of the
					    // analytics events below.
					    Long idLong = Long.parseLong(String.valueOf(idDeal));
						
						// Deposit leaves tipo unset and sends no analytics event.
						if (formaDePago.equals("Deposito o Transferencia")) {
							Intent myIntent = new Intent(this,
									DepositoTransferenciaActivity.class);
							myIntent.putExtra("COMPRA", miCompra);
							myIntent.putExtra("RESBALANCE", resBalance);
							startActivity(myIntent);
						} else {
							// Card purchases get tipo 1 and a "deal_payment_tdc" event before
							// TDCActivity opens.
							if (formaDePago.equals("Tarjeta de Crédito")) {
								miCompra.setTipo(1);
								Intent myIntent = new Intent(this,
										TDCActivity.class);
								myIntent.putExtra("COMPRA", miCompra);
								myIntent.putExtra("RESBALANCE", resBalance);
								tracker.send(MapBuilder.createEvent("ui_action","touch","deal_payment_tdc", idLong).build());
								startActivity(myIntent);
							} else {
								// Balance-only purchases get tipo 4 and go straight to
								// CompraResultadoActivity.
								if (formaDePago.equals("Pago con Balance")) {
									miCompra.setTipo(4);
									Intent myIntent = new Intent(this,
											CompraResultadoActivity.class);
									myIntent.putExtra("COMPRA", miCompra);
									myIntent.putExtra("RESBALANCE", resBalance);
									tracker.send(MapBuilder.createEvent("ui_action","touch","deal_payment_balance", idLong).build());
									startActivity(myIntent);
								}
							}
						} 

					}

				}
			}

			break;
		}

	}

}
