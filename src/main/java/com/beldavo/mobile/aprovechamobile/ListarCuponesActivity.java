/*
 * Shows the signed-in user's coupons in three swipeable lists (active, used, expired) and lets the
 * user load more or refresh them. onCreate builds one ListView per tab inside a ViewPager with a
 * title indicator and attaches a "load more" footer to each. It then fills the lists from the
 * coupon JSON cached in the session, or asks the coupon service for that data. setArrayCupones
 * copies the parsed lists from the Usuario singleton, and setListas rebuilds the adapters and
 * decides for each tab whether the list, an empty placeholder and the footer are shown. Footer
 * clicks, the refresh menu entry and the first load without a cache all go through callService
 * with the session's user id.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorCupones;
import com.beldavo.mobile.aprovechamobile.adaptadores.CustomPagerAdapter;
import com.beldavo.mobile.aprovechamobile.entidades.Cupon;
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

/**
 * The coupon lists, list views, adapters and footers are kept as parallel triples in tab order
 * active, used, expired, and every method that touches one of them repeats the same step for the
 * other two.
 */
public class ListarCuponesActivity extends SherlockActivity {

    // Declaracion de objetos de otras clases
    AdaptadorCupones adaptadorActivos, adaptadorUsados, adaptadorExpirados;
    ArrayList<Cupon> cuponesActivos, cuponesUsados, cuponesExpirados;
    ListView listaCuponesActivos, listaCuponesUsados, listaCuponesExpirados;
    Servicio task;
    Usuario usuario;
    ListadoDeals listadoDeals;
    Parsers parsers;
    Context mContext;
    String[] jsonCupones;
    ManejoSesion session;
    Menu currentMenu;
    View footerView, footerView2, footerView3;
    /**
     * Page number sent by the footers; each footer click recomputes it from the cached coupon
     * string before sending, so the starting value of 1 is never sent.
     */
    int page = 1;
    ArrayAdapter<String> adaptadorVacio;
    /**
     * Single row shown through adaptadorVacio when a tab has no coupons.
     */
    final String datos[] = {"Sin cupones"};
    Alarm alarma;

    CustomPagerAdapter adapter;
    ViewPager vp;
    /**
     * Tab labels, in the same order as the views added to pages below.
     */
    String titles[] = {"ACTIVOS", "USADOS", "EXPIRADOS"};
    Vector<ListView> pages;
    TitlePageIndicator titleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listar_cupones);

        // Nuestros objetos y variables globales
        session = ManejoSesion.getInstancia();
        // Session and Usuario are singletons shared with other screens; the session is pointed at
        // this activity here and again in onResume.
        session.setContext(this);
        usuario = Usuario.getInstancia();
        cuponesActivos = new ArrayList<Cupon>();
        cuponesUsados = new ArrayList<Cupon>();
        cuponesExpirados = new ArrayList<Cupon>();
        listadoDeals = ListadoDeals.getInstancia();

        mContext = this;
        listaCuponesActivos = new ListView(mContext);
        listaCuponesUsados = new ListView(mContext);
        listaCuponesExpirados = new ListView(mContext);

        // Insertion order fixes each tab's pager position: 0 active, 1 used, 2 expired.
        // onBackPressed relies on position 0 being the first tab.
        pages = new Vector<ListView>();
        pages.add(listaCuponesActivos);
        pages.add(listaCuponesUsados);
        pages.add(listaCuponesExpirados);

        // Creamos el vp...
        vp = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the views and titles as parallel collections, so titles[i] labels
        // pages.get(i).
        adapter = new CustomPagerAdapter(mContext, pages, titles);
        vp.setAdapter(adapter);

        // Bindeamos el indicador de titulo con el vp
        titleIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(vp);

        // Crear el footerview
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Three separate footers are inflated because a view can have only one parent, so each
        // ListView needs its own instance.
        footerView  = inflater.inflate(R.layout.custom_footer_list, null, false);

        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView2  = inflater2.inflate(R.layout.custom_footer_list, null, false);

        LayoutInflater inflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView3  = inflater3.inflate(R.layout.custom_footer_list, null, false);

        // Load-more footer for the active tab. The page is derived from how many "@#"-separated
        // chunks the cached coupon string holds: a string that splits into 2 chunks sends page 3.
        // All three adapters are cleared because one request serves every tab. The footer is
        // hidden so it cannot be tapped again while the request runs.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtener los ids de los cupones para descartarlos en las llamadas a servicios
                jsonCupones = session.getUserCoupons().split("@#");

                // CAMBIAR PAGINA SEGUN LA CANTIDAD DE CUPONES ( desechable )
                page = jsonCupones.length + 1;

                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
                parametros.add(new BasicNameValuePair("page", Integer.toString(page)));

                // Revisar como encontrar dinamicamente el Custom Adapter
                adaptadorActivos.clearlistview();
                // The adapter fields are read at click time, so the listener uses whichever
                // adapters setListas assigned last, not the ones that existed when the listener
                // was created.
                adaptadorUsados.clearlistview();
                adaptadorExpirados.clearlistview();

                // Establecer el footer a GONE
                v.setVisibility(View.GONE);

                // Llamada a servicio
                callService(parametros);
            }
        });

        // Same steps as the active-tab footer, started from the used tab.
        footerView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtener los ids de los cupones para descartarlos en las llamadas a servicios
                jsonCupones = session.getUserCoupons().split("@#");

                // CAMBIAR PAGINA SEGUN LA CANTIDAD DE CUPONES ( desechable )
                page = jsonCupones.length + 1;

                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
                parametros.add(new BasicNameValuePair("page", Integer.toString(page)));

                // Limpiar los listview para cargar nuevos datos
                adaptadorActivos.clearlistview();
                adaptadorUsados.clearlistview();
                adaptadorExpirados.clearlistview();

                // Ocultar el footer y llamar al servicio
                v.setVisibility(View.GONE);
                callService(parametros);
            }
        });

        // Same steps again, started from the expired tab.
        footerView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtener los ids de los cupones para descartarlos en las llamadas a servicios
                jsonCupones = session.getUserCoupons().split("@#");

                // CAMBIAR PAGINA SEGUN LA CANTIDAD DE CUPONES ( desechable )
                page = jsonCupones.length + 1;

                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));
                parametros.add(new BasicNameValuePair("page", Integer.toString(page)));

                // Limpiar los listview para cargar nuevos datos
                adaptadorActivos.clearlistview();
                adaptadorUsados.clearlistview();
                adaptadorExpirados.clearlistview();

                v.setVisibility(View.GONE);
                callService(parametros);
            }
        });

        // Footerview para la data principal
        listaCuponesActivos.addFooterView(footerView);
        // Footers are added before any adapter is set, which older platform versions require for
        // addFooterView.
        listaCuponesUsados.addFooterView(footerView2);
        listaCuponesExpirados.addFooterView(footerView3);

        // Llenar los listview con datos
        adaptadorActivos = new AdaptadorCupones(this, cuponesActivos);
        // Adapters over the still-empty lists, so the footer listeners, onDestroy and the refresh
        // entry have non-null adapters before any data arrives; setListas replaces them.
        adaptadorUsados = new AdaptadorCupones(this, cuponesUsados);
        adaptadorExpirados = new AdaptadorCupones(this, cuponesExpirados);

        // When coupon JSON is already cached in the session, the lists are filled without a
        // network call. A JSONException is only printed, and the lists are still built from
        // whatever Usuario holds.
        if (session.getUserCoupons() != null ) {
            parsers = new Parsers(this);
            try {
                parsers.parseCupon(session.getUserCoupons());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // setArrayCupones must run before setListas, because setListas builds its adapters
            // from the fields that setArrayCupones assigns.
            setArrayCupones();
            setListas();
        } else {
            // With no cache, the first batch is requested with only the user id and no page
            // parameter.
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));

            //Llamada a servicio
            callService(parametros);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.listar_cupones, menu);
        // Kept so onOptionsItemSelected can show or hide single items later.
        currentMenu = menu;

        return true;
    }

    /**
     * While not on the first tab, back moves one tab to the left, for example from expired (2) to
     * used (1). Only on tab 0 does it leave the screen. The slide transition is applied in both
     * cases.
     */
    @Override
    public void onBackPressed() {

        // Implementando nuestra regla especial para "ir a la izquierda" si localmente hay "izquierda" que ir a.
        if (vp.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            vp.setCurrentItem(vp.getCurrentItem() - 1);
        }

        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this screen, including the coupon detail and the menu targets, gets
        // the same slide animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties all three adapters when the activity is destroyed.
        adaptadorActivos.clearlistview();
        adaptadorUsados.clearlistview();
        adaptadorExpirados.clearlistview();
    }

    /**
     * Builds a new Servicio tagged "listarCupones" for each call, stores it in task and runs it
     * against the coupons endpoint with the given parameters.
     */
    public void callService(ArrayList<NameValuePair> parametros){

        String id= "listarCupones";

        task = new Servicio(this, id, parametros);

        task.execute("https://api.ofertas.example/usuarioswebs/getCoupons.json");
    }

    public void setArrayCupones(){

        // Points the fields at the Usuario singleton's lists, so this screen shows whatever the
        // parser last stored there; the references are shared, not copied.
        cuponesActivos = usuario.cuponesActivos;
        cuponesUsados = usuario.cuponesUsados;
        cuponesExpirados = usuario.cuponesExpirados;
    }

    public void setListas(){

        // Rebuilds all three adapters from the current lists and resets every footer to visible;
        // each tab then decides whether to hide its footer again. A tab with coupons binds its own
        // adapter; an empty tab shows the "Sin cupones" row and no footer.
        adaptadorVacio = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, datos);

        adaptadorActivos = new AdaptadorCupones(this, cuponesActivos);
        adaptadorUsados = new AdaptadorCupones(this, cuponesUsados);
        adaptadorExpirados = new AdaptadorCupones(this, cuponesExpirados);

        footerView.setVisibility(View.VISIBLE);
        footerView2.setVisibility(View.VISIBLE);
        footerView3.setVisibility(View.VISIBLE);

        if (cuponesActivos.size() > 0) {

            // Enlazar la data al listview
            listaCuponesActivos.setAdapter(adaptadorActivos);

            // Ocultar el footer si no quedan mas cupones por cargar
            if ((cuponesActivos.size() % 10 == 0) && (listadoDeals.cupones0_vacio == false) && (listaCuponesActivos.getAdapter() != null)) {

            } else {
                // A footer stays visible only when the coupon count is an exact multiple of 10 and
                // the tab's listadoDeals flag is false. For example, 20 active coupons keep it and
                // 13 hide it.
                footerView.setVisibility(View.GONE);
            }

            // Click sobre cada cupon
            listaCuponesActivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Only the active tab opens a coupon: the tapped Cupon is passed to
                    // CuponActivity under the "CUPON" extra.
                    Cupon cuponSeleccionado = (Cupon) parent.getAdapter().getItem(position);

                    Intent myIntent = new Intent(v.getContext(), CuponActivity.class);
                    myIntent.putExtra("CUPON", cuponSeleccionado);
                    startActivity(myIntent);
                }
            });

        } else {
            // Mostrar el listview vacio
            listaCuponesActivos.setAdapter(adaptadorVacio);
            footerView.setVisibility(View.GONE);
        }

        if (cuponesUsados.size() > 0) {
            // Enlazar la data al listview
            listaCuponesUsados.setAdapter(adaptadorUsados);

            // Ocultar el footer si no quedan mas cupones por cargar
            if ((cuponesUsados.size() % 10 == 0) && (listadoDeals.cupones2_vacio == false) && (listaCuponesUsados.getAdapter() != null)) {

            } else {
                // Same footer rule for used coupons, checked against cupones2_vacio.
                footerView2.setVisibility(View.GONE);
            }

        } else {
            // Mostrar el listview vacio
            listaCuponesUsados.setAdapter(adaptadorVacio);

            footerView2.setVisibility(View.GONE);
        }

        if (cuponesExpirados.size() > 0) {
            // Enlazar la data al listview
            listaCuponesExpirados.setAdapter(adaptadorExpirados);

            // Ocultar el footer si no quedan mas cupones por cargar
            if ((cuponesExpirados.size() % 10 == 0) && (listadoDeals.cupones3_vacio == false) && (listaCuponesExpirados.getAdapter() != null)) {

            } else {
                // Same footer rule for expired coupons, checked against cupones3_vacio.
                footerView3.setVisibility(View.GONE);
            }

        } else {
            // Mostrar el listview vacio
            listaCuponesExpirados.setAdapter(adaptadorVacio);
            footerView3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume points the session singleton back at this activity, because other screens
        // also set their own context on it.
        session = ManejoSesion.getInstancia();
        session.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_opciones:

                // The options entry rebuilds which account items are shown. Signed-in users see
                // account, purchases, balance and logout. Everyone else sees only login and
                // registration.
                if(session.isLogin()){
                    currentMenu.findItem(R.id.iniciar_sesion).setVisible(false);
                    currentMenu.findItem(R.id.registrar_usuario).setVisible(false);

                    currentMenu.findItem(R.id.mi_cuenta).setVisible(true);
                    currentMenu.findItem(R.id.mis_compras).setVisible(true);
                    currentMenu.findItem(R.id.mi_balance).setVisible(true);
                    currentMenu.findItem(R.id.cerrar_sesion).setVisible(true);
                } else {
                    currentMenu.findItem(R.id.mi_cuenta).setVisible(false);
                    currentMenu.findItem(R.id.mis_compras).setVisible(false);
                    currentMenu.findItem(R.id.mi_balance).setVisible(false);

                    currentMenu.findItem(R.id.iniciar_sesion).setVisible(true);
                    currentMenu.findItem(R.id.registrar_usuario).setVisible(true);
                    currentMenu.findItem(R.id.cerrar_sesion).setVisible(false);
                }

                break;
            case R.id.registrar_usuario:
                Intent myIntent4 = new Intent(this, RegistroActivity.class);

                // NEW_TASK with CLEAR_TOP brings an existing instance of the target forward and
                // finishes the activities above it; the other menu targets use the same flags.
                myIntent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent4);

                break;
            case R.id.iniciar_sesion:
                Intent myIntent2 = new Intent(this, IngresarActivity.class);

                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent2);

                break;
            case R.id.mi_cuenta:
                Intent myIntent = new Intent(this, ActualizarActivity.class);

                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

                break;
            case R.id.mis_compras:
                Intent myIntent5 = new Intent(this, ListarComprasActivity.class);

                myIntent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent5);

                break;
            case R.id.mi_balance:
                Intent myIntent6 = new Intent(this, ListarBalancesActivity.class);

                myIntent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent6);

                break;
            case R.id.cerrar_sesion:
                session.logoutUser();

                break;
            case R.id.refresh_compras:
                // Refresh drops the cached coupons from the session, empties the lists, hides all
                // footers and asks the service again with only the user id, as on the first load.
                session.removeCupones();

                adaptadorActivos.clearlistview();
                adaptadorUsados.clearlistview();
                adaptadorExpirados.clearlistview();

                footerView.setVisibility(View.GONE);
                footerView2.setVisibility(View.GONE);
                footerView3.setVisibility(View.GONE);

                ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
                parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));

                //Llamada a servicio
                callService(parametros);

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
