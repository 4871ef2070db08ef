/*
 * Robolectric tests of MainActivity's three deal tabs and of the deal rules in Parsers, run
 * against the test API. Most tests start from Pruebas.principal and act through the pager, the
 * city and category dialogs, the menu, or a list's scroll listener. They then wait until the
 * loader hides or the listener's task finishes. Request parameters are read by reflection from
 * each Servicio's parametros field. The ManejoSesion singleton is set directly to test the
 * day-stamped cache and its expiry. The notification tests use the shadow alarm and notification
 * managers, and one test shifts the default time zone and restores it in a finally block.
 */
package com.beldavo.mobile.aprovechamobile;

import static com.beldavo.mobile.aprovechamobile.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorSinOfertas;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.Parsers;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * La pantalla principal (tipos, ciudad, categoria, paginas, cache del dia, notificacion diaria) y
 * las reglas del listado de deals.
 */
@RunWith(RobolectricTestRunner.class)
public class OfertasTest {

	/**
	 * Path of the deal list on the test API, used for direct requests that build expected or
	 * cached data.
	 */
	static final String LISTA = "/deals/listOfDeals.json";


	/** Toca en el dialogo abierto (ciudades o categorias) la fila con ese texto y espera la respuesta. */
	static void escoger(final MainActivity main, int idLista, String texto) {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		// An always-true condition only idles the main looper once, so pending work such as the
		// dialog's content runs before a row is clicked.
		Pruebas.esperar(() -> true);
		shadowOf((ListView) dialogo.findViewById(idLista)).clickFirstItemContainingText(texto);
		// Picking a row must close the dialog. The loader hiding afterwards marks the reload that
		// the pick started as done.
		assertFalse(dialogo.isShowing());
		Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
	}

	static ArrayList<Deal> deals(ListView lista) {
		// Collects the items in adapter order, so tests can compare pages and check each deal's
		// fields.
		ArrayList<Deal> deals = new ArrayList<Deal>();
		ListAdapter adaptador = lista.getAdapter();
		for (int i = 0; i < adaptador.getCount(); i++)
			deals.add((Deal) adaptador.getItem(i));
		return deals;
	}

	/** Espera a que termine la pagina que pidio el EndlessScrollListener de la lista, si pidio alguna. */
	static void esperarPagina(ListView lista) {
		// The listener comes from the list's shadow, and its private task field is read by
		// reflection. A null task means no page was requested, so there is nothing to wait for.
		final Servicio task = ReflectionHelpers.getField(shadowOf(lista).getOnScrollListener(), "task");
		if (task != null)
			Pruebas.esperar(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** La fecha de hoy como la guarda MainActivity: año * 1000 + dia del año. */
	static int hoy() {
		// Day 45 of year Y gives Y * 1000 + 45. The tests only need hoy() - 1 to differ from
		// today's stamp.
		Calendar hoy = Calendar.getInstance();
		return hoy.get(Calendar.YEAR) * 1000 + hoy.get(Calendar.DAY_OF_YEAR);
	}

	static Map<String, String> parametros(Servicio task) {
		// A repeated parameter name keeps its last value in the map.
		Map<String, String> pares = new HashMap<String, String>();
		for (NameValuePair par : ReflectionHelpers.<ArrayList<NameValuePair>>getField(task, "parametros"))
			pares.put(par.getName(), par.getValue());
		return pares;
	}

	@Test
	public void alDeslizarAEscapesYProductosCargaLosTipos2Y3() {
		final MainActivity main = principal();

		// Moving the pager to tab 1 loads the type 2 deals. The test waits for the loader and then
		// for any page the scroll listener asked for.
		main.vp.setCurrentItem(1);
		Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
		esperarPagina(main.listaEscapes);
		// Off tab 0 the city label hides and the search item is disabled, and returning to tab 0
		// restores both.
		assertEquals(View.GONE, main.ciudadActual.getVisibility());
		assertFalse(main.currentMenu.findItem(R.id.menu_busqueda).isEnabled());
		assertEquals(4, deals(main.listaEscapes).size());
		for (Deal deal : deals(main.listaEscapes))
			assertEquals(2, deal.getTipo());

		main.vp.setCurrentItem(2);
		Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
		esperarPagina(main.listaProductos);
		assertEquals(4, deals(main.listaProductos).size());
		for (Deal deal : deals(main.listaProductos))
			assertEquals(3, deal.getTipo());

		main.vp.setCurrentItem(0);
		assertEquals(View.VISIBLE, main.ciudadActual.getVisibility());
		assertTrue(main.currentMenu.findItem(R.id.menu_busqueda).isEnabled());
	}

	@Test
	public void laCiudadEscogidaSeGuardaYRecargaLasOfertas() {
		final MainActivity main = principal();

		main.ciudadActual.performClick();
		// Clicking the city label opens the same dialog that the busqueda_ciudad menu item shows
		// at the end of the test.
		assertSame(main.dialogCiudades, ShadowDialog.getLatestDialog());
		escoger(main, R.id.listaModalCiudades, "Valencia");

		// Choosing Valencia stores city 2 in the session and reloads the offers with only that
		// city's deals, the first with id 21.
		assertEquals(2, ManejoSesion.getInstancia().getUserCity());
		assertEquals("Valencia", main.ciudadActual.getText().toString());
		ArrayList<Deal> deals = deals(main.listaOfertas);
		assertEquals(4, deals.size());
		assertEquals(21, deals.get(0).getId());
		for (Deal deal : deals)
			assertEquals(2, deal.getIdCiudad());

		shadowOf(main).clickMenuItem(R.id.busqueda_ciudad);
		assertTrue(main.dialogCiudades.isShowing());
	}

	@Test
	public void laCategoriaFiltraLasOfertas() {
		final MainActivity main = principal();

		shadowOf(main).clickMenuItem(R.id.busqueda_categoria);
		assertSame(main.dialogCategorias, ShadowDialog.getLatestDialog());
		escoger(main, R.id.listaModalCategoria, "Salud");

		ArrayList<Deal> deals = deals(main.listaOfertas);
		assertEquals(3, deals.size());
		for (Deal deal : deals) {
			// Under a category other than 0 the principal deal is left out, which the parser-level
			// test below also checks.
			assertEquals(3, deal.getIdCategoria());
			assertFalse(deal.isPrincipal);
		}
	}

	@Test
	public void alAcercarseAlFinalPideLaSiguientePagina() {
		final MainActivity main = principal();
		ArrayList<Deal> pagina1 = deals(main.listaOfertas);
		assertEquals(11, pagina1.size());

		AbsListView.OnScrollListener scroll = shadowOf(main.listaOfertas).getOnScrollListener();
		// onScroll is called directly with first 3, visible 2 and total 11. That puts the view
		// near the end of the 11 rows, which makes the listener request page 2.
		scroll.onScroll(main.listaOfertas, 3, 2, 11);
		// Waiting on the count and then on the listener's task covers both the rows arriving and
		// the request finishing.
		Pruebas.esperar(() -> main.listaOfertas.getAdapter().getCount() > 11);
		esperarPagina(main.listaOfertas);

		ArrayList<Deal> todos = deals(main.listaOfertas);
		assertEquals(16, todos.size());
		// Page 2 appends 5 deals after the unchanged first 11, and the last one has id 19.
		assertEquals(pagina1, todos.subList(0, 11));
		assertEquals(19, todos.get(15).getId());
	}

	@Test
	public void lasOfertasGuardadasSeDescartanAlCambiarElDia() throws Exception {
		// Ofertas guardadas hoy: se muestran sin pedirlas
		ManejoSesion sesion = ManejoSesion.getInstancia();
		// The context is set before any activity is built, because the cache is written below
		// ahead of MainActivity.
		sesion.setContext(RuntimeEnvironment.getApplication());
		int hoy = hoy();
		sesion.setDateDeals(hoy);
		String categoria3 = Pruebas.api(LISTA, "page", "1", "category_id", "3", "city_id", "1", "type_id", "1");
		// The cache holds only the Deals array of the response, stored as text.
		sesion.setDealsAprovecha(new JSONObject(categoria3).getJSONObject("Result").getJSONArray("Deals").toString());

		ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controlador.get();
		// A null task shows that the 3 deals came from today's cache without a request.
		assertNull(main.task);
		assertEquals(3, deals(main.listaOfertas).size());

		// Al volver otro dia se descartan y se piden de nuevo
		sesion.setDateDeals(hoy - 1);
		// Pause then resume makes MainActivity check the stamp again. The stale stamp drops the 3
		// cached deals, the default 11 are fetched, and the stamp becomes today.
		controlador.pause().resume();
		Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
		assertEquals(11, deals(main.listaOfertas).size());
		assertEquals(hoy, sesion.getDateDeals());
	}

	@Test
	public void laNotificacionDiariaQuedaProgramadaYAbreLaPantallaPrincipal() {
		MainActivity main = principal();
		Context app = RuntimeEnvironment.getApplication();

		ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm is scheduled after the first screen. It repeats daily, and its
		// PendingIntent targets AlarmReciever.
		assertEquals(1, alarmas.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarma.getIntervalMs());
		assertEquals(AlarmReciever.class.getName(), shadowOf(alarma.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(ManejoSesion.getInstancia().isSendNotification());

		// Firing the alarm and idling lets the receiver post a notification. Its content Intent
		// reopens MainActivity with the NOTIFICACION extra set to true.
		alarmas.fireAlarm(alarma);
		Pruebas.esperar(() -> true);
		Notification notificacion = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
		assertTrue(abre.getBooleanExtra("NOTIFICACION", false));
	}

	@Test
	public void pasadasLas1215LaPrimeraNotificacionEsLaDeManana() {
		// Una zona en que ahora son entre las 18:00 y las 18:59
		TimeZone zona = TimeZone.getDefault();
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// (30 - utc) % 24 - 12 puts local time at 18:xx. With utc 10 it gives 20 - 12 = +8, and 10
		// + 8 = 18. With utc 20 it gives 10 - 12 = -2, and 20 - 2 = 18. Since 30 - utc lies
		// between 7 and 30, the offset stays within -12..+11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (30 - utc) % 24 - 12)));
		try {
			long ahora = System.currentTimeMillis();
			principal();
			AlarmManager alarmas = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
			Calendar disparo = Calendar.getInstance();
			disparo.setTimeInMillis(shadowOf(alarmas).peekNextScheduledAlarm().triggerAtTime);
			// At 18:xx today's 12:15 has passed, so the first trigger must fall within the next
			// day, at exactly 12:15.
			assertTrue(disparo.getTimeInMillis() > ahora && disparo.getTimeInMillis() <= ahora + AlarmManager.INTERVAL_DAY);
			assertEquals(12, disparo.get(Calendar.HOUR_OF_DAY));
			assertEquals(15, disparo.get(Calendar.MINUTE));
		} finally {
			TimeZone.setDefault(zona);
		}
	}

	@Test
	public void laCategoriaSoloSeEnviaEnLasOfertas() {
		final MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.busqueda_categoria);
		escoger(main, R.id.listaModalCategoria, "Gastronom");
		// The category pick sends category_id 1. The offers' next page, requested through onScroll
		// with all 4 rows visible, keeps page 2 and that category.
		assertEquals("1", parametros(main.task).get("category_id"));
		AbsListView.OnScrollListener ofertas = shadowOf(main.listaOfertas).getOnScrollListener();
		ofertas.onScroll(main.listaOfertas, 0, 4, 4);
		esperarPagina(main.listaOfertas);
		Map<String, String> pagina2 = parametros(ReflectionHelpers.<Servicio>getField(ofertas, "task"));
		assertEquals("2", pagina2.get("page"));
		assertEquals("1", pagina2.get("category_id"));

		// On the escapes tab, both the tab's first request (type 2) and its page 2 leave out
		// category_id, even though a category was chosen.
		main.vp.setCurrentItem(1);
		Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
		assertEquals("2", parametros(main.task).get("type_id"));
		assertFalse(parametros(main.task).containsKey("category_id"));
		shadowOf(main.listaEscapes).getOnScrollListener().onScroll(main.listaEscapes, 0, 4, 4);
		esperarPagina(main.listaEscapes);
		Servicio escapes = ReflectionHelpers.getField(shadowOf(main.listaEscapes).getOnScrollListener(), "task");
		assertEquals("2", parametros(escapes).get("page"));
		assertFalse(parametros(escapes).containsKey("category_id"));
	}

	@Test
	public void elPrincipalVaPrimeroYSoloEnLaPagina1DeLaCategoria0() throws Exception {
		ManejoSesion.getInstancia().setContext(RuntimeEnvironment.getApplication());
		Parsers parsers = new Parsers(RuntimeEnvironment.getApplication());
		String pagina1 = Pruebas.api(LISTA, "page", "1", "category_id", "0", "city_id", "1", "type_id", "1");
		String pagina2 = Pruebas.api(LISTA, "page", "2", "category_id", "0", "city_id", "1", "type_id", "1");

		// With category "0" and page 1, the response's MainDeal is put first, giving 11 deals
		// instead of 10.
		ArrayList<Deal> deals = parsers.parseDeals(pagina1, "0", 1, "1");
		assertEquals(11, deals.size());
		assertTrue(deals.get(0).isPrincipal);
		assertEquals(1, deals.get(0).getId());
		for (Deal deal : parsers.parseDeals(pagina2, "0", 2, "1"))
			assertFalse(deal.isPrincipal);
		// Lo guardado en la sesion: el principal primero y las dos paginas seguidas
		ArrayList<Deal> guardados = parsers.parseDealsSesion(ManejoSesion.getInstancia().getDealsAprovecha());
		assertEquals(16, guardados.size());
		assertEquals(1, guardados.get(0).getId());

		// Con otra pagina u otra categoria el MainDeal de la respuesta no se toma
		assertEquals(10, parsers.parseDeals(pagina1, "0", 2, "1").size());
		assertEquals(10, parsers.parseDeals(pagina1, "3", 1, "1").size());
		for (Deal deal : parsers.parseDeals(pagina1, "3", 1, "1"))
			assertFalse(deal.isPrincipal);
	}

	@Test
	public void elCambioDeDiaDescartaLasTresListasGuardadas() {
		MainActivity main = principal();
		ManejoSesion sesion = ManejoSesion.getInstancia();
		int hoy = hoy();

		// Non-null escapes and products caches are set so the reset can be seen clearing all
		// three.
		sesion.setEscapesAprovecha("[]");
		sesion.setProductosAprovecha("[]");
		// With today's stamp the check returns false and keeps the caches. With yesterday's stamp
		// it returns true, nulls all three and restamps today.
		assertFalse(main.comprobarExpiracionDeals());
		assertTrue(sesion.getDealsAprovecha() != null && sesion.getEscapesAprovecha() != null);

		sesion.setDateDeals(hoy - 1);
		assertTrue(main.comprobarExpiracionDeals());
		assertNull(sesion.getDealsAprovecha());
		assertNull(sesion.getEscapesAprovecha());
		assertNull(sesion.getProductosAprovecha());
		assertEquals(hoy, sesion.getDateDeals());
	}

	@Test
	public void unaCiudadSinOfertasMuestraElMensajeDelRechazo() {
		final MainActivity main = principal();
		main.ciudadActual.performClick();
		// This city has no offers: the rejection message is toasted, the list shows one
		// AdaptadorSinOfertas row, and nothing is cached.
		escoger(main, R.id.listaModalCiudades, "San Crist");

		assertEquals("No hay promociones disponibles para esta ciudad", ShadowToast.getTextOfLatestToast());
		assertTrue(main.listaOfertas.getAdapter() instanceof AdaptadorSinOfertas);
		assertEquals(1, main.listaOfertas.getAdapter().getCount());
		assertNull(ManejoSesion.getInstancia().getDealsAprovecha());
	}
}
