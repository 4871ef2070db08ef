/*
 * Robolectric tests for the purchases, coupons and balance screens that MainActivity's options
 * menu opens. Each test logs in through Pruebas.sesion against the test API, then uses abrir to
 * click a menu item and rebuild the started Intent as the target activity. It waits with esperar
 * on the screen's task field before checking rows, tab titles and footer visibility. The @Before
 * method empties the static Usuario lists because they outlive each activity. Several tests close
 * a screen and reopen it with a null email, to check that the second screen builds its lists from
 * what the session stored.
 */
package com.beldavo.mobile.aprovechamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorBalances;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorCompras;
import com.beldavo.mobile.aprovechamobile.adaptadores.AdaptadorCupones;
import com.beldavo.mobile.aprovechamobile.entidades.Balance;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Cupon;
import com.beldavo.mobile.aprovechamobile.entidades.Usuario;
import com.beldavo.mobile.aprovechamobile.otros.Parsers;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Mis compras, mis cupones (y la pantalla del cupon) y mi balance, abiertos desde el menu
 * Opciones de MainActivity con la sesion de un usuario del API de prueba.
 */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

	/**
	 * Short aliases for the View visibility constants, used in the expected arrays passed to pies.
	 */
	static final int VISIBLE = View.VISIBLE, GONE = View.GONE;

	/** Las listas de Usuario son estaticas: quedan llenas si otra prueba no cerro su pantalla. */
	@Before
	public void listasDeUsuarioVacias() {
		Usuario u = Usuario.getInstancia();
		// Covers the four purchase lists, the three coupon lists and the two balance lists, so a
		// test's counts don't depend on which screens earlier tests opened.
		u.comprasCompletadas.clear(); u.comprasIncompletas.clear(); u.comprasEnProceso.clear(); u.comprasRechazadas.clear();
		u.cuponesActivos.clear(); u.cuponesUsados.clear(); u.cuponesExpirados.clear();
		u.balancesFavor.clear(); u.balancesContra.clear();
	}

	/** Inicia sesion (si se da el correo), abre MainActivity y la pantalla del item del menu Opciones. */
	static <T extends Activity> ActivityController<T> abrir(String email, int item, Class<T> clase) {
		// A null email skips the login and keeps whatever session an earlier abrir call in the
		// same test left.
		if (email != null)
			Pruebas.sesion(email, "clave123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(item);
		// getNextStartedActivity removes the Intent that the menu click started, and the assertion
		// fails if the item opened a different activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		// The target is built from that same Intent and taken through the full setup lifecycle.
		// The controller is returned so callers can later pause, stop and destroy it.
		return Robolectric.buildActivity(clase, intent).setup();
	}

	/** Espera a que la ultima peticion de la pantalla (su campo task) termine. */
	static void esperar(final Supplier<Servicio> tarea) {
		// The supplier is read again on every poll instead of once. An AsyncTask runs only once,
		// so each new request (first page, next page, refresh) must put a new object in the
		// screen's field.
		Pruebas.esperar(() -> tarea.get().getStatus() == AsyncTask.Status.FINISHED);
	}

	/** El adaptador de la lista sin su pie. */
	static ListAdapter filas(ListView lista) {
		ListAdapter a = lista.getAdapter();
		// A list with a footer wraps its adapter in a HeaderViewListAdapter whose count includes
		// the footer. Unwrapping gives only the data rows, so a list of 12 purchases counts 12,
		// not 13.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * Asserts that each given list holds exactly one row whose item is the given text, which is
	 * how an empty tab shows its placeholder.
	 */
	static void unaFila(String texto, ListView... listas) {
		for (ListView lista : listas) {
			assertEquals(1, filas(lista).getCount());
			assertEquals(texto, filas(lista).getItem(0));
		}
	}

	static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/**
	 * Compares visibilities by position, and the message names the index so a failure points to
	 * the tab. esperados must be at least as long as pies.
	 */
	static void pies(int[] esperados, View... pies) {
		for (int i = 0; i < pies.length; i++)
			assertEquals("pie " + i, esperados[i], pies[i].getVisibility());
	}

	/**
	 * Checks both the size of the list and that every purchase in it carries the same status code.
	 */
	static void conEstado(int status, int cuantas, List<Compra> compras) {
		assertEquals(cuantas, compras.size());
		for (Compra c : compras)
			assertEquals(status, c.getStatus());
	}

	/**
	 * Each screen list must hold only one status: completed 1, incomplete 0, in progress 3,
	 * rejected 4. Only the rejected list's adapter row count is checked, alongside the four sizes.
	 */
	static void compras(ListarComprasActivity a, int completas, int incompletas, int enProceso, int rechazadas) {
		conEstado(1, completas, a.comprasCompletadas);
		conEstado(0, incompletas, a.comprasIncompletas);
		conEstado(3, enProceso, a.comprasEnProceso);
		conEstado(4, rechazadas, a.comprasRechazadas);
		assertEquals(rechazadas, filas(a.listaComprasRechazadas).getCount());
	}

	static String ahora() {
		// Year-first and zero-padded, so comparing these strings with compareTo orders them like
		// the times they encode. The comparison is only meaningful if the coupon expiry strings
		// use the same pattern.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@Test
	public void misComprasPorEstadoConCargarMasYActualizar() {
		final ListarComprasActivity a = abrir("historial@example.com", R.id.mis_compras, ListarComprasActivity.class).get();
		esperar(() -> a.task);
		// 12 completas, 2 incompletas, 11 en proceso, 3 rechazadas: 10 por grupo en la pagina 1
		compras(a, 10, 2, 10, 3);
		assertTrue(filas(a.listaComprasEnProceso) instanceof AdaptadorCompras);
		// Footers show only for the groups that had more than the 10 rows shown, which are
		// completed and in progress.
		pies(new int[] {VISIBLE, GONE, VISIBLE, GONE}, a.footerView, a.footerView2, a.footerView3, a.footerView4);
		assertEquals("COMPLETAS", a.adapter.getPageTitle(0));
		assertEquals("RECHAZADAS", a.adapter.getPageTitle(3));
		View fila = a.listaComprasCompletadas.getChildAt(0);
		assertEquals("Desayuno criollo para dos", texto(fila, R.id.tituloCompra));
		assertEquals("Cantidad: 2", texto(fila, R.id.cantidadCompra));
		// The amount is taken from the parsed purchase, so only the label and the concatenation
		// are checked.
		assertEquals("Monto: " + a.comprasCompletadas.get(0).getMontoTotal(), texto(fila, R.id.montoCompra));

		// One click on the in-progress footer loads the next page for every group. Completed also
		// grows from 10 to 12, and with nothing left all four footers hide.
		a.footerView3.performClick();
		esperar(() -> a.task);
		compras(a, 12, 2, 11, 3);
		assertEquals(12, filas(a.listaComprasCompletadas).getCount());
		pies(new int[] {GONE, GONE, GONE, GONE}, a.footerView, a.footerView2, a.footerView3, a.footerView4);

		// Refresh goes back to page 1: the counts and footers return to what the first load
		// showed.
		shadowOf(a).clickMenuItem(R.id.refresh_compras);
		esperar(() -> a.task);
		compras(a, 10, 2, 10, 3);
		pies(new int[] {VISIBLE, GONE, VISIBLE, GONE}, a.footerView, a.footerView2, a.footerView3, a.footerView4);
	}

	@Test
	public void misCuponesYLaPantallaDelCupon() {
		final ListarCuponesActivity a = abrir("historial@example.com", R.id.mis_cupones, ListarCuponesActivity.class).get();
		esperar(() -> a.task);
		assertEquals(10, a.cuponesActivos.size());
		assertEquals(2, a.cuponesUsados.size());
		assertEquals(3, a.cuponesExpirados.size());
		// Only the active coupons (10 shown, more available) keep a footer, because used and
		// expired fit in one page.
		pies(new int[] {VISIBLE, GONE, GONE}, a.footerView, a.footerView2, a.footerView3);
		assertEquals("EXPIRADOS", a.adapter.getPageTitle(2));

		a.footerView.performClick();
		esperar(() -> a.task);
		// Page 2 adds 3 active coupons to the 10 already shown, expired stays at 3, and every
		// footer hides.
		assertEquals(13, filas(a.listaCuponesActivos).getCount());
		assertTrue(filas(a.listaCuponesExpirados) instanceof AdaptadorCupones);
		assertEquals(3, a.cuponesExpirados.size());
		pies(new int[] {GONE, GONE, GONE}, a.footerView, a.footerView2, a.footerView3);
		// Vencido es pasada la fechaExpCupon de su oferta
		for (Cupon cupon : a.cuponesActivos)
			assertTrue(cupon.getDeal().getFechaExpCupon().compareTo(ahora()) > 0);
		for (Cupon cupon : a.cuponesExpirados)
			assertTrue(cupon.getDeal().getFechaExpCupon().compareTo(ahora()) < 0);

		Cupon cupon = a.cuponesActivos.get(0);
		// Clicking the first active row starts CuponActivity. That Intent is rebuilt as the
		// activity, and its views are checked against the clicked coupon.
		a.listaCuponesActivos.performItemClick(a.listaCuponesActivos.getChildAt(0), 0, 0);
		final CuponActivity cp = Robolectric.buildActivity(CuponActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Desayuno criollo para dos", cp.tituloCupon.getText().toString());
		// The code line joins the first five characters of the serial and the first five of the
		// code with a dash.
		assertEquals("Código del cupón: " + cupon.getSerial().substring(0, 5) + "-" + cupon.getCodigo().substring(0, 5),
				cp.codigoCupon.getText().toString());
		assertEquals("Nombre y Apellido: María González", cp.nombreApellidoUser.getText().toString());
		assertEquals("Cédula: 87654321", cp.ciUser.getText().toString());
		String detalles = cp.detallesCondiciones.getText().toString();
		// Conditions are one bulleted line each. They start with the deal's own first detail and
		// end with two fixed lines.
		assertTrue(detalles.startsWith("• " + cupon.getDeal().detalles.get(0)));
		assertTrue(detalles.endsWith("• No acumulable con otras promociones\n• Un cupón por persona por visita"));
		assertTrue(cp.datosComercio.getText().toString().startsWith("Nombre: " + cupon.getEmpresa().getNombre() + "\nDirección: "));
		// El codigo de barras es la imagen de 400 px que sirve el API de prueba
		Pruebas.esperar(() -> cp.codigoBarras.getDrawable() != null);
		assertEquals(400, cp.codigoBarras.getDrawable().getIntrinsicWidth());

		// On the coupon list, refresh also returns to page 1: 10 active coupons and the footer
		// visible again.
		shadowOf(a).clickMenuItem(R.id.refresh_compras);
		esperar(() -> a.task);
		assertEquals(10, a.cuponesActivos.size());
		assertEquals(VISIBLE, a.footerView.getVisibility());
	}

	@Test
	public void miBalanceActualYMovimientosAFavorYEnContra() {
		final ListarBalancesActivity a = abrir("historial@example.com", R.id.mi_balance, ListarBalancesActivity.class).get();
		esperar(() -> a.task);
		movimientos(a);
		View fila = a.listaBalancesFavor.getChildAt(0);
		assertEquals("Bono por invitar a un amigo", texto(fila, R.id.detalleBalance));
		assertEquals("Monto: Bs.200", texto(fila, R.id.montoBalance));
		// Only the leading "20" of the year is checked, so the exact date in the test data doesn't
		// matter.
		assertTrue(texto(fila, R.id.fechaBalance).startsWith("Fecha: 20"));

		// The balance screen uses the same refresh_compras menu id, and after the refresh the same
		// totals must hold.
		shadowOf(a).clickMenuItem(R.id.refresh_compras);
		esperar(() -> a.task);
		movimientos(a);
	}

	/** +1000 y +200 a favor, -300 y -150 en contra: balance 750. */
	static void movimientos(ListarBalancesActivity a) {
		// The 750 in the title is checked against the sum recomputed below from the signed
		// movements: each "+" adds its amount and each "-" subtracts it.
		assertEquals("Mi Balance Actual: Bs.750", a.balanceTitle.getText().toString());
		assertTrue(filas(a.listaBalancesFavor) instanceof AdaptadorBalances);
		assertEquals(2, filas(a.listaBalancesFavor).getCount());
		assertEquals(2, filas(a.listaBalancesContra).getCount());
		int suma = 0;
		for (Balance b : a.movimientosFavor) {
			assertEquals("+", b.getTipo());
			suma += b.getMonto();
		}
		for (Balance b : a.movimientosContra) {
			assertEquals("-", b.getTipo());
			suma -= b.getMonto();
		}
		assertEquals(750, suma);
	}

	@Test
	public void elPiePideLaPaginaSiguienteALosTrozosGuardadosYUnaPestanaVaciaTieneUnaFila() {
		// rechazos@listas.example: 20 compras rechazadas y nada mas
		ActivityController<ListarComprasActivity> c = abrir("rechazos@listas.example", R.id.mis_compras, ListarComprasActivity.class);
		final ListarComprasActivity a = c.get();
		esperar(() -> a.task);
		// Tabs with no purchases show a single text row instead of an empty list.
		unaFila("Sin compras", a.listaComprasCompletadas, a.listaComprasIncompletas, a.listaComprasEnProceso);
		compras(a, 0, 0, 0, 10);
		// Only the rejected group has more than its first 10, so only its footer shows.
		pies(new int[] {GONE, GONE, GONE, VISIBLE}, a.footerView, a.footerView2, a.footerView3, a.footerView4);

		a.footerView4.performClick();
		esperar(() -> a.task);
		compras(a, 0, 0, 0, 20);
		assertEquals(VISIBLE, a.footerView4.getVisibility());
		// dos trozos guardados: pide la pagina 3, que llega vacia, y el pie se oculta
		a.footerView4.performClick();
		esperar(() -> a.task);
		compras(a, 0, 0, 0, 20);
		assertEquals(GONE, a.footerView4.getVisibility());
		// The stored purchases are pieces separated by "@#". After pages 1 to 3 were requested,
		// the split must yield three.
		assertEquals(3, a.session.getUserPurchases().split("@#").length);

		// Al volver, la lista sale de los trozos guardados, sin pedirla
		c.pause().stop().destroy();
		ListarComprasActivity otra = abrir(null, R.id.mis_compras, ListarComprasActivity.class).get();
		// A null task shows that the reopened screen made no request. Its lists and its hidden
		// footer come only from what the session stored.
		assertEquals(null, otra.task);
		compras(otra, 0, 0, 0, 20);
		unaFila("Sin compras", otra.listaComprasIncompletas);
		assertEquals(GONE, otra.footerView4.getVisibility());
	}

	@Test
	public void unaPaginaDeComprasMalFormadaNoSeGuardaYLaSiguienteCarga() {
		final ListarComprasActivity a = abrir("rechazos@listas.example", R.id.mis_compras, ListarComprasActivity.class).get();
		esperar(() -> a.task);
		// Una pagina sin el grupo "4" no queda entre los trozos guardados
		new Parsers(a).parseCompras("{\"Result\": {\"Purchases\": {\"0\": [], \"1\": [], \"3\": []}}}");
		assertEquals(1, a.session.getUserPurchases().split("@#").length);
		// The footer still asks for page 2, and that page loads normally to reach 20 rejected.
		a.footerView4.performClick();
		esperar(() -> a.task);
		compras(a, 0, 0, 0, 20);
	}

	@Test
	public void sinCuponesNiMovimientosCadaPestanaTieneUnaFila() {
		final ListarCuponesActivity a = abrir("rechazos@listas.example", R.id.mis_cupones, ListarCuponesActivity.class).get();
		esperar(() -> a.task);
		unaFila("Sin cupones", a.listaCuponesActivos, a.listaCuponesUsados, a.listaCuponesExpirados);
		pies(new int[] {GONE, GONE, GONE}, a.footerView, a.footerView2, a.footerView3);

		// The balance screen opens in the same session. With no movements, the title shows zero
		// and each tab holds one placeholder row.
		final ListarBalancesActivity b = abrir(null, R.id.mi_balance, ListarBalancesActivity.class).get();
		esperar(() -> b.task);
		assertEquals("Mi Balance Actual: Bs.0", b.balanceTitle.getText().toString());
		unaFila("Sin Balances", b.listaBalancesFavor, b.listaBalancesContra);
	}

	@Test
	public void alVolverLosMovimientosGuardadosSeRepartenPorSigno() {
		ActivityController<ListarBalancesActivity> c = abrir("historial@example.com", R.id.mi_balance, ListarBalancesActivity.class);
		// The first screen's request must finish before the screen is destroyed, so that its
		// movements are already stored in the session.
		esperar(() -> c.get().task);
		c.pause().stop().destroy();
		// Los movimientos salen de la sesion (al cerrar, la pantalla vacio las listas de Usuario);
		// solo se pide el balance actual
		final ListarBalancesActivity a = abrir(null, R.id.mi_balance, ListarBalancesActivity.class).get();
		esperar(() -> a.task);
		// Getting the same totals as a fresh load shows that the stored movements were split into
		// the favor and contra lists by their sign.
		movimientos(a);
	}
}
