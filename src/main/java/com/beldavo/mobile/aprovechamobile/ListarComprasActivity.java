/*
 * Shows the signed-in user's purchases as four swipeable lists: completed, incomplete, in process
 * and rejected. The lists sit in a ViewPager with a title indicator. On creation, purchases cached
 * in the session are parsed into the Usuario singleton's lists if present; otherwise the
 * "listarCompras" service is called with only the user id. setArrays copies the Usuario lists into
 * this activity's fields, and setListas must then rebuild the adapters and footers from them. Each
 * list's footer asks for the next page, the refresh menu item discards the cache and fetches
 * again, and the other menu items depend on login state.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorCompras;
import com.beldavo.mobile.aprovechamobile.adaptadores.CustomPagerAdapter;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.ListadoDeals;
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

public class ListarComprasActivity extends SherlockActivity {
		
	ManejoSesion session;
	Alarm alarma;
	Usuario usuario;
	Servicio task;
	boolean refresh;
	ListadoDeals listadoDeals;
	Context mContext;

	/**
	 * The four category lists start empty and are replaced by setArrays with the Usuario lists, so
	 * setListas must run after setArrays to show the parsed data.
	 */
	ArrayList<Compra> comprasCompletadas;
	ArrayList<Compra> comprasIncompletas;
	ArrayList<Compra> comprasEnProceso;
	ArrayList<Compra> comprasRechazadas;
	
	ListView listaComprasCompletadas;
	ListView listaComprasIncompletas;
	ListView listaComprasEnProceso;
	ListView listaComprasRechazadas;

	AdaptadorCompras adaptadorCompletadas;
	AdaptadorCompras adaptadorIncompletas;
	AdaptadorCompras adaptadorEnProceso;
	AdaptadorCompras adaptadorRechazadas;
	/**
	 * One shared adapter that shows the single "Sin compras" row in any category with no
	 * purchases.
	 */
	ArrayAdapter<String> adaptadorVacio;
	
    /**
     * Saved in onCreateOptionsMenu so that onOptionsItemSelected can change item visibility later.
     */
    Menu currentMenu;
	
	/**
	 * One "load more" footer per list, attached to the lists in the same order as the pages
	 * vector.
	 */
	View footerView, footerView2, footerView3, footerView4;
	Parsers parsers;
	/**
	 * Next page to request; footer clicks derive it again from the cached purchase string.
	 */
	int page = 1;
	String [] jsonCompras;

	final String[] datos = new String[] { "Sin compras" };
	
	/**
	 * Page order here must match titles: completed, incomplete, in process, rejected.
	 */
	Vector<ListView> pages;
	CustomPagerAdapter adapter;
	ViewPager vp;
	TitlePageIndicator titleIndicator;
	String[] titles ={"COMPLETAS", "INCOMPLETAS", "EN PROCESO", "RECHAZADAS"};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listar_cupones);
		session = ManejoSesion.getInstancia();
		session.setContext(this);
		alarma = Alarm.getInstancia();
		alarma.setContext(this);
		usuario = Usuario.getInstancia();
		listadoDeals = ListadoDeals.getInstancia();
		mContext = this;	
		
		listaComprasCompletadas = new ListView(mContext);

		listaComprasIncompletas = new ListView(mContext);

		listaComprasEnProceso = new ListView(mContext);
		
		listaComprasRechazadas = new ListView(mContext);

				
		// Index 0 is the first page, so onBackPressed steps back through this order before leaving
		// the activity.
		pages = new Vector<ListView>();
		pages.add(listaComprasCompletadas);
		pages.add(listaComprasIncompletas);
		pages.add(listaComprasEnProceso);
		pages.add(listaComprasRechazadas);

		vp = (ViewPager) findViewById(R.id.pager);
		adapter = new CustomPagerAdapter(mContext, pages, titles);
		vp.setAdapter(adapter);
		
		titleIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		titleIndicator.setViewPager(vp);	
		

		refresh = false;

		comprasCompletadas = new ArrayList<Compra>();
		comprasIncompletas = new ArrayList<Compra>();
		comprasEnProceso = new ArrayList<Compra>();
		comprasRechazadas = new ArrayList<Compra>();

		// A separate footer view is inflated for each list because one view cannot be added as a
		// footer to more than one ListView.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_footer_list, null, false);
		footerView2 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_footer_list, null, false);
		footerView3 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_footer_list, null, false);
		footerView4 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_footer_list, null, false);
						
		footerView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				// The cached purchases hold one chunk per fetched page, separated by "@#". Two
				// chunks give a length of 2, so page becomes 3.
				jsonCompras = session.getUserPurchases().split("@#");

				page = jsonCompras.length + 1;

				ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
				parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
				parametros.add(new BasicNameValuePair("page", Integer.toString(page)));

				// Every adapter is cleared, not only this list's adapter, before the next page is
				// requested.
				adaptadorCompletadas.clearlistview();
				adaptadorIncompletas.clearlistview();
				adaptadorEnProceso.clearlistview();
				adaptadorRechazadas.clearlistview();
				
				// The footer is hidden while the request is in flight. setListas makes it visible
				// again and then decides whether it stays.
				view.setVisibility(View.GONE);				
				callService(parametros);
			}
		});

		// Does the same as the first footer's handler, for the incomplete list.
		footerView2.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				jsonCompras = session.getUserPurchases().split("@#");
				page = jsonCompras.length + 1;
				ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
				parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
				parametros.add(new BasicNameValuePair("page", Integer.toString(page)));
				adaptadorCompletadas.clearlistview();
				adaptadorIncompletas.clearlistview();
				adaptadorEnProceso.clearlistview();
				adaptadorRechazadas.clearlistview();
				view.setVisibility(View.GONE);					
				callService(parametros);
			}
		});

		// Does the same as the first footer's handler, for the in-process list.
		footerView3.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				jsonCompras = session.getUserPurchases().split("@#");

				page = jsonCompras.length + 1;
				ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
				parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
				parametros.add(new BasicNameValuePair("page", Integer.toString(page)));
				adaptadorCompletadas.clearlistview();
				adaptadorIncompletas.clearlistview();
				adaptadorEnProceso.clearlistview();
				adaptadorRechazadas.clearlistview();
				view.setVisibility(View.GONE);
				callService(parametros);
			}
		});
			
		// Does the same as the first footer's handler, for the rejected list.
		footerView4.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {			
				jsonCompras = session.getUserPurchases().split("@#");

				page = jsonCompras.length + 1;
				ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
				parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
				parametros.add(new BasicNameValuePair("page", Integer.toString(page)));
				adaptadorCompletadas.clearlistview();
				adaptadorIncompletas.clearlistview();
				adaptadorEnProceso.clearlistview();
				adaptadorRechazadas.clearlistview();
				view.setVisibility(View.GONE);
				callService(parametros);
			}
		});				


		listaComprasCompletadas.addFooterView(footerView);	
		listaComprasIncompletas.addFooterView(footerView2);	
		listaComprasEnProceso.addFooterView(footerView3);
		listaComprasRechazadas.addFooterView(footerView4);

		// Adapters are created here, before any service result, so that footer clicks, refresh and
		// onDestroy can call clearlistview on them even when the service path is taken. setListas
		// replaces them later.
		adaptadorCompletadas = new AdaptadorCompras(this, comprasCompletadas);
		adaptadorIncompletas = new AdaptadorCompras(this, comprasIncompletas);
		adaptadorEnProceso = new AdaptadorCompras(this, comprasEnProceso);
		adaptadorRechazadas = new AdaptadorCompras(this, comprasRechazadas);				
		
		// A non-null cached string means purchases were fetched earlier, so they are parsed
		// locally with no network call.
		if(session.getUserPurchases() != null){
			parsers = new Parsers(this);			
			try {
				parsers.parseCompra(session.getUserPurchases());
			} catch (JSONException e) {				
				e.printStackTrace();
			}			
			setArrays();
			setListas();
		}else{
			// No page parameter is sent on the first request.
			ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
			parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
			callService(parametros);
		}
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Each adapter is cleared when the activity is destroyed.
		adaptadorCompletadas.clearlistview();
		adaptadorIncompletas.clearlistview();
		adaptadorEnProceso.clearlistview();
		adaptadorRechazadas.clearlistview();
	}
	
	@Override
	public void onBackPressed() {
		// Back on the first page leaves the activity. On any other page it moves one page to the
		// left, so from page 2 it goes to page 1.
		if(vp.getCurrentItem() == 0){
			super.onBackPressed();
		}else{
			vp.setCurrentItem(vp.getCurrentItem()-1);
		}		
		// The slide animation is applied in both cases.
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}
	
	@Override
	public void startActivity(Intent intent){
		super.startActivity(intent);
		// Every activity launched from here, including those opened from the menu, uses this
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition (R.anim.push_left, R.anim.push_right);
	}
	
	/**
	 * Starts a new Servicio task each time and keeps a reference to it in task. The id tells the
	 * task which operation this is.
	 */
	public void callService(ArrayList<NameValuePair> parametros){
		String id = "listarCompras";		
		task = new Servicio(this, id, parametros);
		task.execute("https://api.ofertas.example/usuarioswebs/getPurchases.json");
	}
	
	/**
	 * Assigns references to the Usuario singleton's lists, so these fields and the singleton share
	 * the same list objects.
	 */
	public void setArrays(){
		comprasCompletadas = usuario.comprasCompletadas;
		comprasIncompletas = usuario.comprasIncompletas;
		comprasEnProceso = usuario.comprasEnProceso;
		comprasRechazadas = usuario.comprasRechazadas;
	}
	
	public void setListas(){	

		adaptadorVacio = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, datos);

		// New adapters are built because setArrays may have replaced the lists that the earlier
		// adapters wrapped.
		adaptadorCompletadas = new AdaptadorCompras(this, comprasCompletadas);
		adaptadorIncompletas = new AdaptadorCompras(this, comprasIncompletas);
		adaptadorEnProceso = new AdaptadorCompras(this, comprasEnProceso);
		adaptadorRechazadas = new AdaptadorCompras(this, comprasRechazadas);	
					
		// Every footer is made visible first, so a footer hidden by a click or a refresh can
		// reappear. The checks below then hide the ones not needed.
		footerView.setVisibility(View.VISIBLE);
		footerView2.setVisibility(View.VISIBLE);
		footerView3.setVisibility(View.VISIBLE);
		footerView4.setVisibility(View.VISIBLE);	
		
		// A non-empty list gets its adapter, and an empty one gets the "Sin compras" adapter with
		// its footer hidden.
		if(comprasCompletadas.size() > 0){
			listaComprasCompletadas.setAdapter(adaptadorCompletadas);
			// A size that is not a multiple of 10 hides the footer, and so does the flag for this
			// category. For example, 23 purchases give 23 % 10 = 3, so the footer is hidden, while
			// 20 keep it unless compras1_vacio is set.
			if(!(comprasCompletadas.size() % 10 == 0) || listadoDeals.compras1_vacio){
				if(listaComprasCompletadas.getAdapter() != null){
					footerView.setVisibility(View.GONE);
				}				
			}
		}else{
			listaComprasCompletadas.setAdapter(adaptadorVacio);
			footerView.setVisibility(View.GONE);
		}
		
		if(comprasIncompletas.size() > 0){
			listaComprasIncompletas.setAdapter(adaptadorIncompletas);
			// Same rule as above, using compras0_vacio for the incomplete list.
			if(!(comprasIncompletas.size() % 10 == 0) || listadoDeals.compras0_vacio){
				if(listaComprasIncompletas.getAdapter() != null){
					footerView2.setVisibility(View.GONE);
				}				
			}
		}else{
			listaComprasIncompletas.setAdapter(adaptadorVacio);
			footerView2.setVisibility(View.GONE);
		}
		
		if(comprasEnProceso.size() > 0){
			listaComprasEnProceso.setAdapter(adaptadorEnProceso);
			// Same rule as above, using compras3_vacio for the in-process list.
			if(!(comprasEnProceso.size() % 10 == 0)  || listadoDeals.compras3_vacio){
				if(listaComprasEnProceso.getAdapter() != null){
					footerView3.setVisibility(View.GONE);
				}				
			}
		}else{
			listaComprasEnProceso.setAdapter(adaptadorVacio);
			footerView3.setVisibility(View.GONE);
		}
		
		if(comprasRechazadas.size() > 0){
			listaComprasRechazadas.setAdapter(adaptadorRechazadas);
			// Same rule as above, using compras4_vacio for the rejected list.
			if(!(comprasRechazadas.size() % 10 == 0) || listadoDeals.compras4_vacio){
				if(listaComprasRechazadas.getAdapter() != null){
					footerView4.setVisibility(View.GONE);
				}				
			}
		}else{
			listaComprasRechazadas.setAdapter(adaptadorVacio);
			footerView4.setVisibility(View.GONE);
		}		

	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getSupportMenuInflater().inflate(R.menu.listar_compras, menu);
	    currentMenu = menu;
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {

	    	case R.id.menu_opciones:
        		// This depends on onCreateOptionsMenu having run first, since currentMenu is null
        		// until then. Signed-in users see the account items, and guests see sign-in and
        		// registration instead.
        		if(session.isLogin()){
        			currentMenu.findItem(R.id.iniciar_sesion).setVisible(false);
        			currentMenu.findItem(R.id.registrar_usuario).setVisible(false);
        			currentMenu.findItem(R.id.mi_cuenta).setVisible(true);
        			currentMenu.findItem(R.id.mis_cupones).setVisible(true);
        			currentMenu.findItem(R.id.mi_balance).setVisible(true);
        			currentMenu.findItem(R.id.cerrar_sesion).setVisible(true);
        		}else{
        			currentMenu.findItem(R.id.mi_cuenta).setVisible(false);
        			currentMenu.findItem(R.id.mis_cupones).setVisible(false);
        			currentMenu.findItem(R.id.mi_balance).setVisible(false);
        			currentMenu.findItem(R.id.iniciar_sesion).setVisible(true);
        			currentMenu.findItem(R.id.registrar_usuario).setVisible(true);
        			currentMenu.findItem(R.id.cerrar_sesion).setVisible(false);
        		}
        		break;
	    	case R.id.registrar_usuario:
	    		Intent myIntent = new Intent(ListarComprasActivity.this, RegistroActivity.class);
    			// NEW_TASK together with CLEAR_TOP brings an existing instance of the target to
    			// the front and removes the activities above it, instead of stacking a duplicate.
    			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(myIntent);	 	       
	           	break;
	        
	    	case R.id.iniciar_sesion:
	    		Intent myIntent2 = new Intent(ListarComprasActivity.this, IngresarActivity.class);
    			myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(myIntent2);	
	        	break;
	    	
	    	case R.id.mi_cuenta:
	    		Intent myIntent3 = new Intent(ListarComprasActivity.this, ActualizarActivity.class);	           	
     	        myIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
     	        startActivity(myIntent3);	        	         	
	        	break;
	        	
	    	case R.id.mis_cupones:
	    		Intent myIntent4 = new Intent(ListarComprasActivity.this, ListarCuponesActivity.class);
     	        myIntent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
     	        startActivity(myIntent4);			
	    		break;
	    		
	        case R.id.mi_balance:
	        	Intent myIntent5 = new Intent(ListarComprasActivity.this, ListarBalancesActivity.class);
				myIntent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent5);		
	        	break;
	        	
	        case R.id.cerrar_sesion:		        
		        session.logoutUser();
		        break;
		        
	        case R.id.refresh_compras:
	        	// The cache is removed first, so the next onCreate or footer click does not reuse
	        	// stale purchases.
	        	session.removeCompras();
				adaptadorCompletadas.clearlistview();
				adaptadorIncompletas.clearlistview();
				adaptadorEnProceso.clearlistview();
				adaptadorRechazadas.clearlistview();
				
				// All footers are hidden until the new result goes through setListas.
				footerView.setVisibility(View.GONE);
				footerView2.setVisibility(View.GONE);
				footerView3.setVisibility(View.GONE);
				footerView4.setVisibility(View.GONE);
												
				// Like the first load, this request has no page parameter.
				ArrayList<NameValuePair> parametros2 = new ArrayList<NameValuePair>();
				parametros2.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
				callService(parametros2);			  
		        break;
	            
	        default:
	            // Items not handled here go to the superclass. Handled items fall through to
	            // return true.
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}	

}
