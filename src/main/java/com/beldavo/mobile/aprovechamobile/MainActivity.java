/*
 * Shows a main screen of deals in three swipeable lists (offers, getaways, products) held in a
 * ViewPager with a title indicator. onCreate builds the lists, their adapters, the city and
 * category dialogs and the image loader, then calls setCity and mostrarDeals. mostrarDeals parses
 * cached deals from the ManejoSesion singleton for the current type, or falls back to callService,
 * which starts a Servicio request and attaches an EndlessScrollListener; setArrays and setListas
 * put parsed deals into the adapter of the list for that type. The fields tipoDeal, ciudadMostrada
 * and categoriaMostrada are shared state: they choose the request parameters and which list is
 * filled. Page swipes change tipoDeal, and city or category picks clear the session's offers and
 * fetch again.
 */
package com.beldavo.mobile.aprovechamobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorListaDeals;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorSinOfertas;
import com.beldavo.mobile.aprovechamobile.adaptadores.CustomPagerAdapter;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.ListadoDeals;
import com.beldavo.mobile.aprovechamobile.entidades.Usuario;
import com.beldavo.mobile.aprovechamobile.otros.Alarm;
import com.beldavo.mobile.aprovechamobile.otros.EndlessScrollListener;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.ObjetoClase;
import com.beldavo.mobile.aprovechamobile.otros.Parsers;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends SherlockActivity implements View.OnClickListener{
	
	/**
	 * Made visible by callService and hidden again only through quitLoader.
	 */
	ProgressBar loader;
	
	Usuario usuario;
	ManejoSesion session;
	
	Parsers parsers;
	Servicio task;
	
    /**
     * Each of these three lists is swapped out wholesale by setArrays; the adapters keep the lists
     * given to them in onCreate, so setListas copies the new items into the adapter one by one.
     */
    ArrayList<Deal> ofertas;
    ArrayList<Deal> escapes;
    ArrayList<Deal> productos;
   
	ViewPager vp;
	CustomPagerAdapter adapter;
	/**
	 * The order of this vector fixes the page positions: 0 offers, 1 getaways, 2 products, which
	 * onPageSelected maps to tipoDeal "1", "2" and "3".
	 */
	Vector<ListView> pages;
	TitlePageIndicator titleIndicator;
	/**
	 * Assigned in onCreateOptionsMenu; onPageSelected and onOptionsItemSelected dereference it.
	 */
	Menu currentMenu;
	
	//Lista de Ofertas
	ListView listaOfertas;
	Context mContext;
	AdaptadorListaDeals adaptadorOfertas;
	
	//Lista de Escapes
	ListView listaEscapes;
	AdaptadorListaDeals adaptadorEscapes;
	
	//Lista de Productos
	ListView listaProductos;
	AdaptadorListaDeals adaptadorProductos;
	
	ArrayAdapter<String> adaptadorVacio;
	AdaptadorSinOfertas adaptadorSinOfertas;
	
	/**
	 * Holds the one message row shown through adaptadorSinOfertas when a list has no deals.
	 */
	ArrayList<String> sinOfertas;
	
	Deal principal;
	
	Dialog dialogCiudades;
	Dialog dialogCategorias;
	
	boolean recargar;
	boolean vengoDeNotificacion;
	
	ListadoDeals listadoDeals;
	/**
	 * City id as text, sent as city_id; it starts from the session's saved city and changes when a
	 * city is picked in the dialog.
	 */
	String ciudadMostrada;
	/**
	 * Category id as text; "0" matches the first entry of the category dialog and is sent only for
	 * offers requests.
	 */
	String categoriaMostrada;
	/**
	 * Current deal type, "1", "2" or "3"; it is sent as type_id and decides which list, session
	 * cache and adapter are used.
	 */
	String tipoDeal;
	Button ciudadActual;
	/**
	 * Written by setCity; an id with no case in its switch leaves the previous name in place.
	 */
	String nombreCiudadMostrada;
	Alarm alarma;
	
	final String[] vacio = { "" };
	private static final String LOGTAG = "LogsAndroid";
	TabHost tabs;
	//title
	String[] titles = { "OFERTAS", "ESCAPES", "PRODUCTOS" };
	Tracker tracker;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtain the shared Tracker instance.
        tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
        // The session singleton is given this activity as context here and again in onStart,
        // onResume and onRestart.
        session = ManejoSesion.getInstancia();
		session.setContext(this);
        parsers = new Parsers(this);
        usuario = Usuario.getInstancia();
        listadoDeals = ListadoDeals.getInstancia();
        //NOTIFICACION DIARIA: se programa una sola vez mientras las notificaciones esten activas
        alarma = Alarm.getInstancia();
        alarma.setContext(this);
        // The daily alarm is scheduled only when notifications are enabled and the session does
        // not report them as already sent.
        if(session.isActiveNotifications() && !session.isSendNotification())
        	alarma.activarNotificaciones();
        // Runs before anything reads the session cache, so on a new day the stored deals are
        // removed before mostrarDeals at the end of onCreate looks for them; the boolean result is
        // ignored here.
        comprobarExpiracionDeals();
        
        ciudadMostrada = Integer.toString(session.getUserCity());
        categoriaMostrada = "0";
        tipoDeal = "1";
        sinOfertas = new ArrayList<String>();
        sinOfertas.add("No hay promociones disponibles");
        
        loader = (ProgressBar) findViewById(R.id.loader);
		loader.setVisibility(View.GONE);
		
        ofertas = new ArrayList<Deal>();
	    escapes = new ArrayList<Deal>();
	    productos = new ArrayList<Deal>();
		    
		//LISTA Y ADAPTADOR DE OFERTAS
	    ciudadActual = (Button) findViewById(R.id.ciudadActual);
    	// The button opens the city dialog through onClick, but only while the offers tab is
    	// active.
    	ciudadActual.setOnClickListener(this);
		mContext = this;
		// The three ListViews are created in code and handed to the pager adapter, not inflated
		// from the layout.
		listaOfertas = new ListView(mContext);
		listaOfertas.setDividerHeight(0);
		
		//LISTA Y ADAPTADOR DE ESCAPES
		listaEscapes = new ListView(mContext);
		listaEscapes.setDividerHeight(0);
		
		//LISTA Y ADAPTADOR DE PRODUCTOS
		listaProductos = new ListView(mContext);
		listaProductos.setDividerHeight(0);
		
		//TABS
        pages = new Vector<ListView>();
        pages.add(listaOfertas);
        pages.add(listaEscapes);
        pages.add(listaProductos);
        
		//PAGER
        vp = (ViewPager) findViewById(R.id.pager);
        // Pages and titles are passed in the same order, so each tab title matches its list.
        adapter = new CustomPagerAdapter(mContext, pages, titles);
        vp.setAdapter(adapter);
        
        //TITULOS DE LOS TABS
        titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(vp);
        
        // Each adapter wraps the empty list created above; data arrives later through setListas.
        adaptadorOfertas = new AdaptadorListaDeals(this,ofertas);
        adaptadorEscapes = new AdaptadorListaDeals(this,escapes);
        adaptadorProductos = new AdaptadorListaDeals(this,productos);
        adaptadorSinOfertas = new AdaptadorSinOfertas(this,sinOfertas);
        
		listaOfertas.setAdapter(adaptadorOfertas);
		listaEscapes.setAdapter(adaptadorEscapes);
		listaProductos.setAdapter(adaptadorProductos);
		
        // Must run after titleIndicator is bound to the pager, since the page listener is set on
        // the indicator.
        setListener();
		
		//LISTA DE CIUDADES (DIALOG)
		final LinkedList<ObjetoClase> ciudades = new LinkedList<ObjetoClase>();
		// The ids skip 7 and 10; setCity has a case for exactly these ids, so the button text
		// always matches a city picked here.
		ciudades.add(new ObjetoClase("1","Caracas Norte"));
		ciudades.add(new ObjetoClase("2","Valencia"));
		ciudades.add(new ObjetoClase("3","Maracaibo"));
		ciudades.add(new ObjetoClase("4","Maracay"));
		ciudades.add(new ObjetoClase("5","Barquisimeto"));
		ciudades.add(new ObjetoClase("6","Puerto La Cruz"));
		ciudades.add(new ObjetoClase("8","Margarita"));
		ciudades.add(new ObjetoClase("9","Puerto Ordaz"));
		ciudades.add(new ObjetoClase("11","Caracas Sur"));
		ciudades.add(new ObjetoClase("12","San Crist\u00f3bal"));
		ArrayAdapter<ObjetoClase> spinnerAdapterCity = new ArrayAdapter<ObjetoClase>(this,R.layout.dropdown_item,ciudades);
		spinnerAdapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//LISTA DE CATEGORIAS (DIALOG)
		final LinkedList<ObjetoClase> categorias = new LinkedList<ObjetoClase>();
		categorias.add(new ObjetoClase("0","No Especificada"));
		categorias.add(new ObjetoClase("1","Gastronom\u00eda"));
		categorias.add(new ObjetoClase("2","Turismo y hoteler\u00eda"));
		categorias.add(new ObjetoClase("3","Salud, Belleza y Cuidado Personal"));
		categorias.add(new ObjetoClase("4","Productos"));
		categorias.add(new ObjetoClase("5","Entretenimiento y Cultura"));
		categorias.add(new ObjetoClase("6","Vida Nocturna"));
		categorias.add(new ObjetoClase("7","Planes Familiares"));
		categorias.add(new ObjetoClase("8","Servicios Mixtos"));
		categorias.add(new ObjetoClase("9","Ejercicio Extremo y Aventura"));
		categorias.add(new ObjetoClase("10","Mascotas"));
		categorias.add(new ObjetoClase("11","Crecimiento Personal"));
		categorias.add(new ObjetoClase("12","Fundaciones"));
		ArrayAdapter<ObjetoClase> spinnerAdapterCategory = new ArrayAdapter<ObjetoClase>(this,R.layout.dropdown_item,categorias);
		spinnerAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
        //SE CREAN LOS DIALOGOS PARA CIUDAD Y CATEGORIA
        dialogCiudades = new Dialog(this);
        dialogCiudades.setContentView(R.layout.modal_ciudades);
        dialogCiudades.setTitle("Seleccione una ciudad");
        ListView ciudadesModal = (ListView) dialogCiudades.findViewById(R.id.listaModalCiudades);
        ciudadesModal.setAdapter(spinnerAdapterCity);
        // Picking a city saves its id in the session, drops the session's cached offers so they
        // are not shown again for the old city, closes the dialog, updates the button text and
        // fetches deals for the current tab; for example picking "Maracaibo" stores 3 and sends
        // city_id=3.
        ciudadesModal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id){
        		ObjetoClase ciudadSeleccionada  = (ObjetoClase) a.getAdapter().getItem(position);
        		ciudadMostrada = ciudadSeleccionada.getId();
        		session.setUserCity(Integer.parseInt(ciudadMostrada));
        		session.removeOfertas();
        		if(MainActivity.this.dialogCiudades != null)
        			dialogCiudades.dismiss();
        		setCity(Integer.parseInt(ciudadMostrada));
        		callService();
        	}
        });
        
        dialogCategorias = new Dialog(this);
        dialogCategorias.setContentView(R.layout.modal_categorias);
        dialogCategorias.setTitle("Seleccione una categoria");
        ListView categoriasModal = (ListView) dialogCategorias.findViewById(R.id.listaModalCategoria);
        categoriasModal.setAdapter(spinnerAdapterCategory);
        // Picking a category does not touch the saved city; it clears cached offers and refetches,
        // but callService sends category_id only while tipoDeal is "1".
        categoriasModal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id){
        		ObjetoClase categoriaSeleccionada  = (ObjetoClase) a.getAdapter().getItem(position);
        		categoriaMostrada = categoriaSeleccionada.getId();
        		session.removeOfertas();
        		if(MainActivity.this.dialogCategorias != null)
        			dialogCategorias.dismiss();
        		callService();
        	
        	}
        });
        
        // Image files are cached in a subfolder of the app cache directory, created on first run.
        File cacheDir = new File(getCacheDir(),"aprovechacachedir");
		if(!cacheDir.exists())
			cacheDir.mkdir();
        // Configures the shared ImageLoader once: five loader threads just below normal priority,
        // a memory cache of 10*1024*1024 = 10,485,760 bytes and no size limit on the disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .threadPoolSize(5)
        .threadPriority(Thread.NORM_PRIORITY-1)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCacheSize(10*1024*1024) //Limitamos el tamano de la memoria a 10 megabytes
        .discCache(new UnlimitedDiscCache(cacheDir))//No limitamos el tamano que puede ocupar el cache en el almacenamiento interno
        .build();
        ImageLoader.getInstance().init(config);
        // Sets the button text before deals are shown, using the city id loaded from the session.
        setCity(Integer.parseInt(ciudadMostrada));
        mostrarDeals();
    }
    
    
	 @Override
	 protected void onStart() {
		super.onStart();
		// The session is fetched and given this activity as context each time the activity becomes
		// visible.
		session = ManejoSesion.getInstancia();
		session.setContext(this);
	 }
	 
	 @Override
	 public void onStop() {
		 super.onStop();
	 }
	 
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Calls finish after destruction, which also runs the overridden finish and its exit
    	// animation.
    	finish(); 
    }
    
    public void setCity(int idCity){
    	// Maps the numeric city id to the name shown on the city button; ids without a case leave
    	// nombreCiudadMostrada as it was.
    	switch(idCity){
    		case 1:
    			nombreCiudadMostrada = "Caracas Norte";
    			break;
    		case 2:
    			nombreCiudadMostrada = "Valencia";
    			break;
    		case 3:
    			nombreCiudadMostrada = "Maracaibo";
    			break;
    		case 4:
    			nombreCiudadMostrada = "Maracay";
    			break;
    		case 5:
    			nombreCiudadMostrada = "Barquisimeto";
    			break;
    		case 6:
    			nombreCiudadMostrada = "Puerto La Cruz";
    			break;
    		case 8:
    			nombreCiudadMostrada = "Margarita";
    			break;
    		case 9:
    			nombreCiudadMostrada = "Puerto Ordaz";
    			break;
    		case 11:
    			nombreCiudadMostrada = "Caracas Sur";
    			break;
    		case 12:
    			nombreCiudadMostrada = "San Cristobal";
    			break;
    	}
    	ciudadActual.setText(nombreCiudadMostrada);
    }
   
    
    /**
     * Returns true when the cached deals were discarded or never dated. -1 means no date stored
     * yet. The date is stored as year * 1000 + day of the year: stored 2026348 and today 2026349
     * clears the deals and stores 2026349; stored 2026349 and today 2026349 keeps them and
     * returns false.
     */
    public boolean comprobarExpiracionDeals(){
    	boolean borrar = false;
    	Calendar hoy = Calendar.getInstance();
    	int day = hoy.get(Calendar.YEAR) * 1000 + hoy.get(Calendar.DAY_OF_YEAR);
    	if(session.getDateDeals() != -1){
    		if(session.getDateDeals() != day){
    			// The deals are removed before the new date is stored, so a second call on the
    			// same day finds matching dates and returns false.
    			session.removeDeals();
    			session.setDateDeals(day);
    			borrar = true;
    		}
    		else{
    			borrar = false;
    		}
    	}
    	else{
    		session.setDateDeals(day);
			borrar = true;
    	}
    	return borrar;
    }
    
    //MUESTRA LOS DEALS DEL TIPO ACTUAL, DESDE LA SESION O LLAMANDO AL SERVICIO
  	public void mostrarDeals(){
  		// All three adapters are emptied, not only the current one, so only the selected tab is
  		// refilled and the others stay empty until selected.
  		adaptadorOfertas.clearlistview();
  		adaptadorEscapes.clearlistview();
  		adaptadorProductos.clearlistview();
  		// Each branch checks the session cache for its own type: cached deals are parsed and shown
  		// directly, otherwise a network request is made; a tipoDeal outside "1" to "3" only clears
  		// the lists.
  		if(tipoDeal == "1"){
  			if(session.getDealsAprovecha() != null){
  				setArrays(parsers.parseDealsSesion(session.getDealsAprovecha()),tipoDeal);
  				setListas(tipoDeal);
  			}
      		else{
      			callService();
      		}
      	}
      	else if(tipoDeal == "2"){
      		if(session.getEscapesAprovecha() != null){
      			setArrays(parsers.parseDealsSesion(session.getEscapesAprovecha()),tipoDeal);
				setListas(tipoDeal);
      		}
      		else{
      			callService();
      		}
      	}
      	else if(tipoDeal == "3"){
      		if(session.getProductosAprovecha() != null){
      			setArrays(parsers.parseDealsSesion(session.getProductosAprovecha()),tipoDeal);
				setListas(tipoDeal);
      		}
      		else{
      			callService();
      		}
      	}
	}
    
    public void callService(){
    	// Clears all lists first so results from an earlier request are not mixed with the new
    	// one.
    	adaptadorOfertas.clearlistview();
  		adaptadorEscapes.clearlistview();
  		adaptadorProductos.clearlistview();
  		
    	// Passed to Servicio as the request identifier together with the parameters.
    	String id = "listarDeals";
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>(); 
		// The first request always asks for page 1; later pages are left to the
		// EndlessScrollListener attached below.
		parametros.add(new BasicNameValuePair("page", "1"));
		
		//La categoria solo se filtra en las ofertas
		if(tipoDeal.equals("1"))
			parametros.add(new BasicNameValuePair("category_id", categoriaMostrada));
		parametros.add(new BasicNameValuePair("city_id", ciudadMostrada));
		parametros.add(new BasicNameValuePair("type_id", tipoDeal));
		
		// The progress bar stays visible until quitLoader is called.
		loader.setVisibility(View.VISIBLE);
		task = new Servicio(this,id, parametros);
		task.execute("http://api.deals.example/deals/listOfDeals.json");
		// A new scroll listener replaces the previous one on the current list, carrying the city,
		// category and type used for this request so later pages match it.
		if(tipoDeal == "1")
			listaOfertas.setOnScrollListener(new EndlessScrollListener(MainActivity.this,ciudadMostrada,categoriaMostrada,tipoDeal));
		else if(tipoDeal == "2")
			listaEscapes.setOnScrollListener(new EndlessScrollListener(MainActivity.this,ciudadMostrada,categoriaMostrada,tipoDeal));
		else if(tipoDeal == "3")
			listaProductos.setOnScrollListener(new EndlessScrollListener(MainActivity.this,ciudadMostrada,categoriaMostrada,tipoDeal));

    }
    
    public void setArrays(ArrayList<Deal> deals,String tipo){
    	// Replaces the field reference instead of copying items; a tipo other than "1", "2" or "3"
    	// is ignored.
    	if(tipo == "1")
    		ofertas = deals;
    	else if(tipo == "2"){
    		escapes = deals;
    	}
    	else if(tipo == "3"){
			productos = deals;
		}
    }
    

  	public void quitLoader(){
		// Hides the progress bar shown by callService.
		loader.setVisibility(View.GONE);
	}
    
  	protected void onResume() {
  		super.onResume();
  		session = ManejoSesion.getInstancia();
  		session.setContext(this);
  		// Redisplays deals only when the day check returns true, that is when the stored date was
  		// missing or differs from today.
  		if(comprobarExpiracionDeals())
			mostrarDeals();
  	}
  	
  	protected void onRestart() {
  		super.onRestart();
  		session = ManejoSesion.getInstancia();
  		session.setContext(this);
  	}
  	
    public void setListener(){
		
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageScrollStateChanged(int state) {
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			// Maps the page index to tipoDeal, enables the search menu item and shows the city
			// button only on the offers page, then shows the deals of the new type; currentMenu
			// must already be set by onCreateOptionsMenu.
			public void onPageSelected(int position) {
				if(position == 0){
					tipoDeal = "1";
					currentMenu.findItem(R.id.menu_busqueda).setEnabled(true);
					ciudadActual.setVisibility(View.VISIBLE);
				}
				else if(position == 1){
					tipoDeal = "2";
					currentMenu.findItem(R.id.menu_busqueda).setEnabled(false);
					ciudadActual.setVisibility(View.GONE);
				}
				else if(position == 2){
					tipoDeal = "3";
					currentMenu.findItem(R.id.menu_busqueda).setEnabled(false);
					ciudadActual.setVisibility(View.GONE);
				}
				mostrarDeals();
			}
			
		});
	}
    
    public void setListas(String tipo){
    	//OFERTAS
		if(tipo.equals("1")){
			// An empty deals adapter is bound to the list again, which undoes an earlier swap to
			// the no-offers adapter.
			if (adaptadorOfertas.isEmpty()){
				listaOfertas.setAdapter(adaptadorOfertas);
			}
	        // Deals are appended one at a time to an adapter that mostrarDeals or callService has
	        // just cleared.
	        if(ofertas.size() > 0){
	        	for(int i = 0; i < ofertas.size(); i++){
	        		adaptadorOfertas.add(ofertas.get(i));
				}
				((AdaptadorListaDeals)listaOfertas.getAdapter()).notifyDataSetChanged();
				// A tap opens DetalleDealActivity with the deal in the "DEAL" extra and sends an
				// analytics event whose value is the deal id as a long, for example id 57 gives
				// 57L.
				listaOfertas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			        	Deal dealSeleccionado = (Deal) a.getAdapter().getItem(position);
			        	Intent myIntent = new Intent(v.getContext(), DetalleDealActivity.class);
						myIntent.putExtra("DEAL", dealSeleccionado);
						int idDeal = dealSeleccionado.getId();
						Long idLong = Long.parseLong(String.valueOf(idDeal));
						tracker.send(MapBuilder
							      .createEvent("ui_action",     // Event category (required)
							                   "touch",  // Event action (required)
							                   "deal_detail",   // Event label
							                    idLong)            // Event value
							      .build());
						startActivity(myIntent);
			        }
		        });
	        }
	        else{
	        	// With no deals and an empty adapter the list shows the single "No hay promociones
	        	// disponibles" row; the same no-offers adapter is shared by all three lists.
	        	if (adaptadorOfertas.isEmpty()){
					listaOfertas.setAdapter(adaptadorSinOfertas);
				}
	        }
		}
		//ESCAPES
		else if(tipo.equals("2")){
			if (adaptadorEscapes.isEmpty()){
				listaEscapes.setAdapter(adaptadorEscapes);
			}
	        if(escapes.size() > 0){
				for(int i = 0; i < escapes.size(); i++){
					adaptadorEscapes.add(escapes.get(i));
				}
				((AdaptadorListaDeals)listaEscapes.getAdapter()).notifyDataSetChanged();
				// Same click behavior as the offers list, for getaways.
				listaEscapes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			        	Deal dealSeleccionado = (Deal) a.getAdapter().getItem(position);
			        	Intent myIntent = new Intent(v.getContext(), DetalleDealActivity.class);
						myIntent.putExtra("DEAL", dealSeleccionado);
						int idDeal = dealSeleccionado.getId();
						Long idLong = Long.parseLong(String.valueOf(idDeal));
						tracker.send(MapBuilder
							      .createEvent("ui_action",     // Event category (required)
							                   "touch",  // Event action (required)
							                   "deal_detail",   // Event label
							                    idLong)            // Event value
							      .build());
						startActivity(myIntent);
			        }
		        });
	        }
	        else{
	        	if (adaptadorEscapes.isEmpty()){
					listaEscapes.setAdapter(adaptadorSinOfertas);
				}
	        }
		}//PRODUCTOS
		 
		else if(tipo.equals("3")){
			if (adaptadorProductos.isEmpty()){
				listaProductos.setAdapter(adaptadorProductos);
			}
			if(productos.size() > 0){
				for(int i = 0; i < productos.size(); i++){
					adaptadorProductos.add(productos.get(i));
				}
				((AdaptadorListaDeals)listaProductos.getAdapter()).notifyDataSetChanged();
				// Same click behavior for products; here the event is sent before the extra is
				// added, which does not change what the detail screen receives.
				listaProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			        	Deal dealSeleccionado = (Deal) a.getAdapter().getItem(position);
			        	Intent myIntent = new Intent(v.getContext(), DetalleDealActivity.class);
			        	int idDeal = dealSeleccionado.getId();
						Long idLong = Long.parseLong(String.valueOf(idDeal));
						tracker.send(MapBuilder
							      .createEvent("ui_action",     // Event category (required)
							                   "touch",  // Event action (required)
							                   "deal_detail",   // Event label
							                    idLong)            // Event value
							      .build());
			        	myIntent.putExtra("DEAL", dealSeleccionado);
						startActivity(myIntent);
			        }
		        });
			}
			else{
				if (adaptadorProductos.isEmpty()){
					listaProductos.setAdapter(adaptadorSinOfertas);
				}
			}
		}
	}
   
	@Override
    public boolean onCreateOptionsMenu(Menu menu) { 
        getSupportMenuInflater().inflate(R.menu.main, menu);
        // Kept so the page listener and the options handler can enable or hide menu items later.
        currentMenu = menu;
		return true;
     
    }
    
    @Override
    public void onBackPressed() {
    	// Establece el Item previo
    	if(vp.getCurrentItem() == 0) {
    		super.onBackPressed();
    	} 
    	else 
    	{
    		vp.setCurrentItem(vp.getCurrentItem()-1);
    	}
    	overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	// Every launch from this activity, including the deal detail and menu screens, uses the
    	// slide animation.
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Applies the exit animation whenever the activity finishes, including the call from
    	// onDestroy.
    	overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	switch (item.getItemId()) {
        	case R.id.menu_opciones: //Opciones Menu
        		// Each time the options entry is opened, account items are shown or hidden from
        		// the current login state: logged-in users see account, purchases, coupons,
        		// balance and logout; others see only login and register.
        		if(session.isLogin()){
        			currentMenu.findItem(R.id.iniciar_sesion).setVisible(false);
        			currentMenu.findItem(R.id.registrar_usuario).setVisible(false);
        			currentMenu.findItem(R.id.mi_cuenta).setVisible(true);
        			currentMenu.findItem(R.id.mis_compras).setVisible(true);
        			currentMenu.findItem(R.id.mis_cupones).setVisible(true);
        			currentMenu.findItem(R.id.mi_balance).setVisible(true);
        			currentMenu.findItem(R.id.cerrar_sesion).setVisible(true);
	    		}
        		else{
        			currentMenu.findItem(R.id.mi_cuenta).setVisible(false);
        			currentMenu.findItem(R.id.mis_compras).setVisible(false);
	    			currentMenu.findItem(R.id.mis_cupones).setVisible(false);
	    			currentMenu.findItem(R.id.mi_balance).setVisible(false);
	    			currentMenu.findItem(R.id.iniciar_sesion).setVisible(true);
        			currentMenu.findItem(R.id.registrar_usuario).setVisible(true);
        			currentMenu.findItem(R.id.cerrar_sesion).setVisible(false);
        		}
        		return true;
	        case R.id.registrar_usuario: //Registrar Usuario
	        	Intent myIntent = new Intent(MainActivity.this, RegistroActivity.class);
	    		// Menu screens start with NEW_TASK and CLEAR_TOP flags, so an existing instance of
	    		// that screen in the task is brought forward with the activities above it removed.
	    		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				return true;
	        case R.id.iniciar_sesion: //Login Usuario
	        	Intent myIntentSesion = new Intent(MainActivity.this, IngresarActivity.class);
	    		myIntentSesion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntentSesion);
				return true;
	        case R.id.mi_cuenta: //Menu opciones de la Cuenta
	        	Intent myIntentActualizar = new Intent(MainActivity.this, ActualizarActivity.class);
	        	myIntentActualizar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntentActualizar);
				return true;
	        case R.id.mis_compras:
	        	Intent myIntentVerCompra = new Intent(MainActivity.this, ListarComprasActivity.class);
				myIntentVerCompra.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntentVerCompra);
	        	return true;
	        case R.id.mis_cupones:
	        	Intent myIntentVerCupones = new Intent(MainActivity.this, ListarCuponesActivity.class);
				myIntentVerCupones.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntentVerCupones);
				return true;
	        case R.id.mi_balance:
	        	Intent myIntentVerBalances = new Intent(MainActivity.this, ListarBalancesActivity.class);
				myIntentVerBalances.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntentVerBalances);
				return true;
	        case R.id.cerrar_sesion: //Logout Usuario
	        	// The menu is not updated here; the next tap on the options entry rechecks the
	        	// login state.
	        	session.logoutUser();
	        	return true;
	        case R.id.busqueda_ciudad: //Mostrar Modal de Ciudades
	        	// The dialogs built in onCreate are reused on every show.
	        	dialogCiudades.show();
	        	return true;
	        case R.id.busqueda_categoria: //Mostrar Modal de Categorias
	        	dialogCategorias.show();
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
        }
	}
   
    
    
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ciudadActual:
				// The city dialog opens only while the offers tab is active, matching the button
				// being hidden on the other tabs.
				if(tipoDeal == "1")
					dialogCiudades.show();
				break;
		}
	}        
}
