/*
 * Lists the signed-in user's balance movements on two swipeable pages, in favour and against,
 * under a header with the current balance. onCreate builds both ListViews inside a ViewPager, then
 * either parses the balances cached in the ManejoSesion singleton and asks for the current
 * balance, or requests the balance list with the user id. setBalance updates the stored balance
 * and header, copies the Usuario lists into the fields and rebuilds both list adapters. The
 * options menu shows account items by login state, opens other screens, and can clear the cache
 * and request the list again.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorBalances;
import com.beldavo.mobile.aprovechamobile.adaptadores.CustomPagerAdapter;
import com.beldavo.mobile.aprovechamobile.entidades.Balance;
import com.beldavo.mobile.aprovechamobile.entidades.Usuario;
import com.beldavo.mobile.aprovechamobile.otros.Alarm;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.Parsers;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ListarBalancesActivity extends SherlockActivity {
	
	/**
	 * The single row shown on a page that has no movements.
	 */
	final String[] datos = {"Sin Balances"};
	
	ArrayAdapter<String> adaptadorVacio;
	AdaptadorBalances adaptadorBalancesFavor;
	AdaptadorBalances adaptadorBalancesContra;
	ArrayList<Balance> movimientosFavor;
	ArrayList<Balance> movimientosContra;
	
	Servicio task;
	ManejoSesion session;
	Alarm alarma;
	Usuario usuario;
	Parsers parsers;
	
	Context mContext;
	TitlePageIndicator titleIndicator;
	CustomPagerAdapter adapter;
	ListView listaBalancesFavor;
	ListView listaBalancesContra;
	ViewPager vp;
	
	/**
	 * Page titles in the same order as the pages vector: index 0 is in favour, index 1 is against.
	 */
	String [] titles = {"A FAVOR","EN CONTRA"};
	TextView balanceTitle;
	Menu currentMenu;
	/**
	 * The order here matches titles and the ViewPager page index, which onBackPressed uses to step
	 * back one page.
	 */
	Vector<ListView> pages;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listar_balances);
	    
	    session = ManejoSesion.getInstancia();
		// The singletons are given this activity as their context; onResume sets it again when the
		// screen returns to the front.
		session.setContext(this);
		
		alarma = Alarm.getInstancia();
    	alarma.setContext(this);
		
		usuario = Usuario.getInstancia();
		
		// ---------------- ViewPager -----------------
		
		mContext = this;
		
		// Creo las ListView sobre la instancia del Contexto
		listaBalancesFavor = new ListView(mContext);
		listaBalancesContra = new ListView(mContext);
		
		// Creo el Vector con las instaciones de las ListView
		pages = new Vector<ListView>();
		pages.add(listaBalancesFavor);
		pages.add(listaBalancesContra);
		
		vp = (ViewPager) findViewById(R.id.pager);
		adapter = new CustomPagerAdapter(mContext,pages,titles);
		vp.setAdapter(adapter);
		titleIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		titleIndicator.setViewPager(vp);
		balanceTitle = (TextView)findViewById(R.id.titleBalance);
		
		movimientosFavor = new ArrayList<Balance>();
		movimientosContra = new ArrayList<Balance>();
		// These adapters start on empty lists, so clearlistview in onDestroy and refresh has an
		// adapter to call even before any data arrives.
		adaptadorBalancesFavor = new AdaptadorBalances(this, movimientosFavor);
		adaptadorBalancesContra = new AdaptadorBalances(this, movimientosContra);
		
		// With balances cached in the session they are parsed here and only the current balance is
		// requested; otherwise the full list is requested for the user id.
		if(session.getUserBalances() != null) {
			parsers = new Parsers(this);
			try {
				parsers.parseBalance(session.getUserBalances());
			} catch (JSONException e) {
				// A parse failure is only printed, and the current-balance request still goes out.
				e.printStackTrace();
			}
			callBalance();
		}else{
			// Parametros que voy a mandarle al servicio
			ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
			callService(parametros);
		}
	}
	
	/**
	 * Each call starts a new Servicio tagged with an id string and overwrites task, so only the
	 * newest request stays referenced.
	 */
	public void callService(ArrayList<NameValuePair> parametros){
		
  		String id = "listarBalances";
  		task = new Servicio(this,id,parametros);
  		task.execute("https://api.servicio.example/usuarioswebs/getBalance.json");
  		
  	}
	
	public void callBalance(){
		
		// This id differs from the one in callService, so the two requests can be told apart.
		String id = "callBalanceListarBalance";
		
		// Parametros que voy a mandarle al servicio
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
		
  		task = new Servicio(this,id,parametros);
  		task.execute("https://api.servicio.example/usuarioswebs/getCurrentBalance.json");
	}
	
	// Metodo para ajustar el balance del usuario
  	public void setBalance(int balance){
  		session.setUserBalance(balance);
  		balanceTitle.setText(Html.fromHtml("<b>Mi Balance Actual: </b>Bs."+Integer.toString(session.getUserBalance())));
  		setArrays();
  		setListas();
  	}
	
	@Override
	public void onBackPressed() {
		// Si estoy en la primera pestaña
		if(vp.getCurrentItem() == 0){
			super.onBackPressed();
		}else{
			// Si estoy en las otras pestañas
			vp.setCurrentItem(vp.getCurrentItem()-1);
		}
	    overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}
			
	@Override
	public void startActivity(Intent intent) {
	    super.startActivity(intent);
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
			
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		adaptadorBalancesContra.clearlistview();
		adaptadorBalancesFavor.clearlistview();
	}

	public void setArrays() {
		// The fields now point to the Usuario lists instead of holding copies, so setListas shows
		// whatever those lists hold.
		movimientosFavor = usuario.balancesFavor;
		movimientosContra = usuario.balancesContra;
	}
	
	/**
	 * Both lists share one empty-state adapter. A list with zero movements shows "Sin Balances"
	 * instead of an empty page.
	 */
	public void setListas() {
		// Adaptador para la balance vacia
		adaptadorVacio = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, datos);
		
		// AdaptadorBalances que contiene los objetos del balance
		adaptadorBalancesFavor = new AdaptadorBalances(this, movimientosFavor);
		adaptadorBalancesContra = new AdaptadorBalances(this, movimientosContra);
				
		// Comprobamos si hay o no balances que mostrar
		if (movimientosFavor.size() > 0) {
			listaBalancesFavor.setAdapter(adaptadorBalancesFavor);
		}else{
			listaBalancesFavor.setAdapter(adaptadorVacio);
		}
		
				
		if (movimientosContra.size() > 0) {
			listaBalancesContra.setAdapter(adaptadorBalancesContra);
		}else{
			listaBalancesContra.setAdapter(adaptadorVacio);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.listar_balances, menu);
		// Kept so onOptionsItemSelected can change the visibility of items in the menu.
		currentMenu = menu;
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		session = ManejoSesion.getInstancia();
		session.setContext(this);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean retvalue = true;
		
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.menu_opciones:
	        	
	        	// The login check runs each time the options menu opens, so the item set follows
	        	// logins and logouts made elsewhere.
	        	if(session.isLogin()){
	        		currentMenu.findItem(R.id.iniciar_sesion).setVisible(false);
	        		currentMenu.findItem(R.id.registrar_usuario).setVisible(false);
	        		currentMenu.findItem(R.id.mi_cuenta).setVisible(true);
	        		currentMenu.findItem(R.id.mis_compras).setVisible(true);
	        		currentMenu.findItem(R.id.cerrar_sesion).setVisible(true);
	        	} else {
	        		currentMenu.findItem(R.id.mi_cuenta).setVisible(false);
	        		currentMenu.findItem(R.id.mis_compras).setVisible(false);
	        		currentMenu.findItem(R.id.iniciar_sesion).setVisible(true);
	        		currentMenu.findItem(R.id.registrar_usuario).setVisible(true);
	        		currentMenu.findItem(R.id.cerrar_sesion).setVisible(false);
	        	}
	            break;
	        case R.id.registrar_usuario:
	        	Intent myIntent = new Intent(this,RegistroActivity.class);
                // Both flags go on every screen opened from this menu, so an existing instance of
                // the target is brought forward and the activities above it are removed.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    this.startActivity(myIntent);
	        	break;
	        case R.id.iniciar_sesion:
	        	myIntent = new Intent(this,IngresarActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    this.startActivity(myIntent);
	        	break;
	        case R.id.mi_cuenta:
	        	myIntent = new Intent(this,ActualizarActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    this.startActivity(myIntent);
	        	break;
	        case R.id.mis_compras:
	        	myIntent = new Intent(this,ListarComprasActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    this.startActivity(myIntent);
	        	break;
	        case R.id.mis_cupones:
	        	myIntent = new Intent(this,ListarCuponesActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	    this.startActivity(myIntent);
	        	break;
	        case R.id.cerrar_sesion:
	        	session.logoutUser();
	        	break;
	        case R.id.refresh_compras:
	        	// Refresh drops the cached balances and empties both lists before asking for the
	        	// full list again.
	        	session.removeBalances();
	        	adaptadorBalancesContra.clearlistview();
	        	adaptadorBalancesFavor.clearlistview();
	        	ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
	    		parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
	            callService(parametros);
	        	break;
	        default:
	        	// Items not handled above go to the superclass, and its result is returned.
	        	retvalue = super.onOptionsItemSelected(item);
	    }
	    return retvalue;
	    
	}

}
