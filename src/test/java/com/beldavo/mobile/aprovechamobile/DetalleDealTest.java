/*
 * Opens deal details the way the app does: it clicks a row in MainActivity's list, takes the
 * Intent that was started and builds DetalleDealActivity from it. The tests check the shown
 * fields, the photo rotation driven by a Handler and the main looper clock, the map link to
 * GoogleMapActivity, the child-deal dialog, error handling when the API no longer has a deal, and
 * the share chooser for the three tabs. Two fake sharing apps are registered with the package
 * manager so the chooser has extra Intents to inspect.
 */
package com.beldavo.mobile.aprovechamobile;

import static com.beldavo.mobile.aprovechamobile.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.entidades.Deal;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** El detalle de un deal (mapas, hijos) y compartirlo, desde la pantalla principal. */
@RunWith(RobolectricTestRunner.class)
public class DetalleDealTest {

	/** Toca el deal de esa posicion de la lista y abre su detalle con el Intent que arranca la app. */
	static ActivityController<DetalleDealActivity> controladorDetalle(MainActivity main, ListView lista, int posicion) {
		// The list position is also passed as the row id, and a fresh row view is taken from the
		// adapter because Robolectric does not lay out the list.
		lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetalleDealActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the Intent MainActivity started, so DEAL and any other extras arrive exactly
		// as the app sent them.
		ActivityController<DetalleDealActivity> c = Robolectric.buildActivity(DetalleDealActivity.class, intent).setup();
		// The title view only exists once the detail has loaded; on an API error it never appears.
		Pruebas.esperar(() -> c.get().findViewById(R.id.dealDetalleTituloText) != null);
		return c;
	}

	static DetalleDealActivity abrirDetalle(MainActivity main, ListView lista, int posicion) {
		return controladorDetalle(main, lista, posicion).get();
	}


	@Test
	public void elDetalleMuestraElDealSuMapaYSusHijos() {
		// El deal 12 (con hijos) esta entre los de Gastronomia
		final MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.busqueda_categoria);
		OfertasTest.escoger(main, R.id.listaModalCategoria, "Gastronom");
		// In the Gastronomía list, position 3 holds deal 12, which has children.
		Deal deal = (Deal) main.listaOfertas.getAdapter().getItem(3);
		assertEquals(12, deal.getId());

		final DetalleDealActivity detalle = abrirDetalle(main, main.listaOfertas, 3);
		assertEquals(deal.getTituloExt(), texto(detalle, R.id.dealDetalleTituloText));
		// The price is shown with the prefix "Bs." and no space.
		assertEquals("Bs." + deal.getPrecioFinal(), texto(detalle, R.id.dealDetallePrecioFinal));
		assertTrue(texto(detalle, R.id.dealDetalleDescuento).startsWith(deal.getDescuento() + "%"));
		assertTrue(texto(detalle, R.id.dealDetalleDireccion).startsWith("Av. Principal de Los Palos Grandes"));
		assertTrue(texto(detalle, R.id.dealDetalleTiempoRestanteText).startsWith("Tiempo Restante:"));
		assertTrue(texto(detalle, R.id.dealDetallesQueIncluyeText).startsWith("\u2022"));

		// Las fotos rotan: la primera llega a los 3 s del servidor de imagenes, la siguiente 5 s despues
		final Drawable cargando = detalle.imagenDeal.getDrawable();
		// Moves the main looper clock forward 3 s so that the first photo is due, then polls until
		// the drawable changes from the loading image.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Pruebas.esperar(() -> detalle.imagenDeal.getDrawable() != cargando);
		final Drawable primera = detalle.imagenDeal.getDrawable();
		assertEquals(320, primera.getIntrinsicWidth());
		// A further 5 s is due before the next rotation replaces the first photo.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Pruebas.esperar(() -> detalle.imagenDeal.getDrawable() != primera);

		// El mapa muestra el marcador; tocarlo abre el mapa grande con el popup de la empresa
		// (support-v4 envuelve la vista del fragmento: su primer hijo es el panel del mapa)
		ViewGroup mapa = (ViewGroup) ((ViewGroup) detalle.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		assertTrue(((TextView) mapa.getChildAt(0)).getText().toString().contains("\u25CF Caf\u00e9 Para\u00edso"));
		mapa.performClick();
		Intent intentMapa = shadowOf(detalle).getNextStartedActivity();
		assertEquals(GoogleMapActivity.class.getName(), intentMapa.getComponent().getClassName());
		GoogleMapActivity mapaGrande = Robolectric.buildActivity(GoogleMapActivity.class, intentMapa).setup().get();
		assertEquals("Caf\u00e9 Para\u00edso", texto(mapaGrande, R.id.title));
		assertTrue(texto(mapaGrande, R.id.snippet).startsWith("Av. Principal de Los Palos Grandes"));

		// Comprar muestra la lista de los hijos
		detalle.findViewById(R.id.dealDetalleComprarBtn).performClick();
		Dialog hijos = ShadowDialog.getLatestDialog();
		assertTrue(hijos.isShowing());
		ListView lista = (ListView) hijos.findViewById(R.id.listaModal);
		// Deal 12 has three children, the first being deal 13, whose row shows its own title.
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals(13, ((Deal) lista.getAdapter().getItem(0)).getId());
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Brunch para una persona", ((TextView) fila.findViewById(R.id.tituloCompraHijos)).getText().toString());
	}

	@Test
	public void unDealSinFotosMuestraLaImagenDeCargaYSusFotosDejanDeRotarAlCerrarlo() {
		// El deal 16, de Mascotas, no tiene fotos
		final MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.busqueda_categoria);
		OfertasTest.escoger(main, R.id.listaModalCategoria, "Mascotas");
		ListView lista = main.listaOfertas;
		assertEquals(16, ((Deal) lista.getAdapter().getItem(0)).getId());
		ActivityController<DetalleDealActivity> c = controladorDetalle(main, lista, 0);
		DetalleDealActivity detalle = c.get();

		// 8 s covers both rotation delays from the previous test, yet with no photos the loading
		// drawable stays.
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertEquals(R.drawable.cargando, shadowOf(detalle.imagenDeal.getDrawable()).getCreatedFromResId());
		// The rotation Runnable stays queued on the handler while the screen is open; destroying
		// the activity removes it.
		assertTrue(detalle.hand.hasCallbacks(detalle.run));
		c.pause().stop().destroy();
		assertFalse(detalle.hand.hasCallbacks(detalle.run));
	}

	@Test
	public void unDealQueElApiYaNoTieneAvisaDelError() throws Exception {
		// Una oferta retirada despues de listarla: el API rechaza su detalle
		Deal deal = CompraTest.oferta(2, "1");
		// Reuses an offer built by CompraTest but with id 999, so the API refuses its detail.
		deal.setId(999);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleDealActivity.class);
		final DetalleDealActivity detalle = Robolectric.buildActivity(DetalleDealActivity.class, intent.putExtra("DEAL", deal)).setup().get();
		// Waits on the detail task itself, since no view change marks the failure.
		Pruebas.esperar(() -> detalle.task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Ha ocurrido un error", ShadowToast.getTextOfLatestToast());
		assertNull(detalle.findViewById(R.id.dealDetalleTituloText));
	}

	@Test
	public void compartirAbreElSelectorConElEnlaceDelDeal() {
		final MainActivity main = principal();
		Intent envio = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Registers two fake ACTION_SEND text/plain handlers, which the chooser then lists as
		// extra Intents after the email one.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(envio, app("com.twitter.android"));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(envio, app("com.facebook.katana"));

		// Una oferta, un escape y un producto: el correo y twitter llevan la copia y el enlace,
		// Facebook solo el enlace
		ListView[] listas = { main.listaOfertas, main.listaEscapes, main.listaProductos };
		String[] copias = { "Mira esta oferta: ", "Mira este escape: ", "Mira este producto: " };
		String[] hosts = { "shop.example", "escapes.shop.example", "productos.shop.example" };
		// Tabs 0 to 2 are offers, escapes and products; each has its own copy text and host.
		for (int tab = 0; tab < 3; tab++) {
			main.vp.setCurrentItem(tab);
			// Waits for the tab's loader to hide and its first page to arrive before row 0 is
			// clicked.
			Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
			OfertasTest.esperarPagina(listas[tab]);
			DetalleDealActivity detalle = abrirDetalle(main, listas[tab], 0);
			shadowOf(detalle).clickMenuItem(R.id.menu_item_share);

			Intent selector = shadowOf(detalle).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
			Intent correo = (Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", correo.getType());
			Parcelable[] otras = selector.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			assertEquals(2, otras.length);
			String enlace = "http://" + hosts[tab] + "/oferta/" + detalle.dealEnviado.getUri();
			assertTrue(detalle.dealEnviado.getUri().length() > 0);
			assertEquals(copias[tab] + enlace, correo.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(copias[tab] + enlace, ((LabeledIntent) otras[0]).getStringExtra(Intent.EXTRA_TEXT));
			// The first extra Intent (twitter) gets the copy and the link; the second (facebook)
			// gets only the link.
			assertEquals(enlace, ((LabeledIntent) otras[1]).getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	/**
	 * A minimal ResolveInfo whose label is the package name and whose activity name is the package
	 * plus ".Compartir".
	 */
	static ResolveInfo app(String paquete) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = paquete;
		info.activityInfo.name = paquete + ".Compartir";
		info.nonLocalizedLabel = paquete;
		return info;
	}
}
