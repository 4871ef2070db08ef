/*
 * Walks the purchase flow end to end under Robolectric against the test API, from the deal detail
 * through the form, the payment screens and the questionnaire to the result screen. The static
 * helpers are shared with CompraReglasTest: oferta fetches a deal as the list screen would,
 * tocarComprar, comprar and formulario open successive screens, and elegir, llenarTarjeta,
 * comprobante and responder drive and read them. The flow branches on whether there is a session,
 * an id number and a balance, so each test signs in with a matching account before opening the
 * deal. Screens load their data in the background, which is why checks go through Pruebas.esperar.
 */
package com.beldavo.mobile.aprovechamobile;

import static com.beldavo.mobile.aprovechamobile.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.TarjetaHabiente;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.ObjetoClase;
import com.beldavo.mobile.aprovechamobile.otros.Parsers;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** La compra de una oferta, desde su detalle hasta la pantalla de resultado. */
@RunWith(RobolectricTestRunner.class)
public class CompraTest {

	/** La oferta tal como la trae la lista de MainActivity (ciudad 1, ofertas, esa categoria). */
	static Deal oferta(int id, String categoria) throws Exception {
		// Asks for the first page of the list for city 1 and type 1 in the given category, then
		// parses it with the app's own Parsers so the Deal has exactly the fields the list screen
		// would give it. The id must be on that first page, or the test fails with an
		// AssertionError.
		String r = Pruebas.api("/deals/listOfDeals.json", "page", "1", "category_id", categoria, "city_id", "1", "type_id", "1");
		JSONArray deals = new JSONObject(r).getJSONObject("Result").getJSONArray("Deals");
		for (Deal d : new Parsers(RuntimeEnvironment.getApplication()).parseDeal(deals.toString()))
			if (d.getId() == id)
				return d;
		throw new AssertionError("No esta la oferta " + id);
	}

	/** Abre el detalle de la oferta como lo abre MainActivity y toca "Comprar". */
	static DetalleDealActivity tocarComprar(Deal deal) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetalleDealActivity.class);
		intent.putExtra("DEAL", deal);
		final DetalleDealActivity detalle = Robolectric.buildActivity(DetalleDealActivity.class, intent).setup().get();
		// The buy button exists only once the detail has loaded its data, so the test waits for it
		// rather than reading it right after setup.
		Pruebas.esperar(() -> detalle.findViewById(R.id.dealDetalleComprarBtn) != null);
		detalle.findViewById(R.id.dealDetalleComprarBtn).performClick();
		return detalle;
	}

	static ComprarActivity comprar(Deal deal) {
		// Returns as soon as ComprarActivity starts, before its form is built; tests that only
		// follow the redirect to login or registration use this, the others use formulario.
		return siguiente(tocarComprar(deal), ComprarActivity.class);
	}

	/** El formulario de compra, armado cuando vuelve el balance. */
	static ComprarActivity formulario(Deal deal) {
		final ComprarActivity compra = comprar(deal);
		Pruebas.esperar(() -> compra.findViewById(R.id.aceptarCompraBtn) != null);
		return compra;
	}



	static void elegir(Spinner spinner, String texto) {
		// Selects the last item whose text matches; the assert fails unless the text was found or
		// was already selected, since a miss leaves the selection where it was.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(texto))
				spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(texto, spinner.getSelectedItem().toString());
	}


	static void llenarTarjeta(TDCActivity tdc, String numero) {
		tdc.numeroTDC.setText(numero);
		tdc.codigoTDC.setText("123");
		tdc.nombreCliente.setText("Carla");
		tdc.apellidoCliente.setText("Mendoza");
		tdc.ciCliente.setText("60000600");
	}

	/** Espera el resultado de una compra con tarjeta y devuelve las lineas del comprobante. */
	static String comprobante(final CompraResultadoActivity resultado, int mensaje) {
		Pruebas.esperar(() -> resultado.findViewById(R.id.successTDCText) != null);
		// Checks the top message is the expected string resource, then returns the voucher text
		// for the caller to search line by line.
		assertEquals(resultado.getString(mensaje), texto(resultado, R.id.successTDCText));
		return texto(resultado, R.id.TDCVoucher);
	}

	static void responder(CuestionarioActivity cuestionario, String[] correctas, boolean bien) {
		for (int i = 0; i < correctas.length; i++) {
			Spinner s = cuestionario.posiblesRespuestas.get(i);
			// Entry 0 is the unanswered one, so the search starts at 1. Each expected value has
			// the form "orden:id", so a match needs the spinner items' ids in that same form. For
			// a wrong answer it picks 2 when the right one is at 1 and 1 otherwise, so the choice
			// always differs from the right one and never falls back to unanswered.
			for (int j = 1; j < s.getCount(); j++)
				if (((ObjetoClase) s.getItemAtPosition(j)).getId().equals(correctas[i]))
					s.setSelection(bien ? j : j == 1 ? 2 : 1);
		}
	}

	@Test
	public void comprarPideSesionYLaCedulaAntesDelFormulario() throws Exception {
		Deal deal = oferta(2, "1");
		// Without a session the buy button leads to login, carrying the deal along so the purchase
		// can resume.
		NoLoginActivity noLogin = siguiente(comprar(deal), NoLoginActivity.class);
		assertEquals(2, ((Deal) noLogin.getIntent().getSerializableExtra("DEAL")).getId());

		Pruebas.sesion("sincedula@compra.example", "clave123");
		ActualizarActivity actualizar = siguiente(comprar(deal), ActualizarActivity.class);
		assertEquals("Para realizar tu compra debes completar tu registro", ShadowToast.getTextOfLatestToast());
		actualizar.cedulaEditText.setText("60000603");
		actualizar.sendFormBtn.performClick();

		// Con la cedula guardada vuelve al detalle, que sigue de una vez a la compra.
		DetalleDealActivity detalle = siguiente(actualizar, DetalleDealActivity.class);
		// FROMDETALLE marks the return from registration, so the detail goes on to the purchase
		// without another tap.
		assertTrue(detalle.getIntent().getBooleanExtra("FROMDETALLE", false));
		final ComprarActivity compra = siguiente(detalle, ComprarActivity.class);
		Pruebas.esperar(() -> compra.findViewById(R.id.aceptarCompraBtn) != null);
		assertEquals("60000603", ManejoSesion.getInstancia().getUserCi());
		assertEquals("Bs.90", compra.subTotalText.getText().toString());
	}

	@Test
	public void conSesionYCedulaElFormularioSeArmaTrasElBalance() throws Exception {
		Deal deal = oferta(19, "7");
		Pruebas.sesion("ana@example.com", "clave123");
		ComprarActivity compra = formulario(deal);
		assertEquals("Combo cumpleaños infantil para 10 niños", compra.tituloDealText.getText().toString());
		assertEquals("Bs.1200", compra.subTotalText.getText().toString());
		assertEquals(2, compra.spinnerCantidad.getCount());
		// The card comes first in the list, which is why accepting without choosing a method leads
		// to the card screen in the other tests.
		assertEquals(Arrays.asList("Tarjeta de Crédito", "Deposito o Transferencia"), compra.formasDePagoList);
		assertEquals(compra.formasPagoAdapter, compra.spinnerFormasPago.getAdapter());
		// Two children mean the offer to use the balance is shown; the account without balance
		// gets zero below.
		assertEquals(2, compra.balanceSeccion.getChildCount());
		assertTrue(compra.usarBalanceLabel.getText().toString().contains("Bs.500"));
		// Como regalo la cantidad sale de la lista de regalos (maximo 1 en esta oferta).
		compra.enviarComoRegalo.performClick();
		assertEquals(1, compra.spinnerCantidad.getCount());

		// Sin balance no se ofrece usarlo.
		Pruebas.sesion("sinsaldo@example.com", "clave123");
		compra = formulario(deal);
		assertEquals(0, compra.balanceSeccion.getChildCount());
	}

	@Test
	public void conTarjetaConfiableLaCompraSaleAprobadaConSuComprobante() throws Exception {
		Pruebas.sesion("tarjeta@compra.example", "clave123");
		ComprarActivity compra = formulario(oferta(2, "1"));
		elegir(compra.spinnerFormasPago, "Tarjeta de Crédito");
		compra.aceptarCompraBtn.performClick();

		TDCActivity tdc = siguiente(compra, TDCActivity.class);
		llenarTarjeta(tdc, "4111111111111111");
		tdc.siguienteBtn.performClick();

		// Bs.90 no pide cuestionario: va al resultado, que consulta la compra hasta que se decide.
		String voucher = comprobante(siguiente(tdc, CompraResultadoActivity.class), R.string.mensaje_success_tdc_balance);
		// Only the last four digits show: 16 digits give 12 stars followed by 1111.
		assertTrue(voucher, voucher.contains("Tarjeta: ************1111\n"));
		assertTrue(voucher, voucher.contains("Monto: Bs.90\n"));
		assertTrue(voucher, voucher.contains("Aprobación: "));
	}

	@Test
	public void sobreMilElCuestionarioDecideSiLaCompraSigue() throws Exception {
		Pruebas.sesion("tarjeta@compra.example", "clave123");
		ComprarActivity compra = formulario(oferta(19, "7"));
		// No method is chosen, so the first one, the card, is used.
		compra.aceptarCompraBtn.performClick();
		TDCActivity tdc = siguiente(compra, TDCActivity.class);
		llenarTarjeta(tdc, "4111111111111111");
		tdc.siguienteBtn.performClick();

		final CuestionarioActivity cuestionario = siguiente(tdc, CuestionarioActivity.class);
		// The send button is set only once the questions have loaded, so the test waits for the
		// field instead of reading it as null.
		Pruebas.esperar(() -> cuestionario.enviarCuestionarioBtn != null);
		int n = cuestionario.posiblesRespuestas.size();
		assertEquals(3, n);

		// Sin contestar todas no se envia: ni la primera sola basta.
		cuestionario.posiblesRespuestas.get(0).setSelection(1);
		cuestionario.enviarCuestionarioBtn.performClick();
		assertEquals("Faltan preguntas por contestar", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cuestionario).getNextStartedActivity());

		// Las correctas segun el API para esta cedula, en el formato "orden:idRespuesta".
		JSONArray preguntas = new JSONObject(Pruebas.api("/compras/getDatacreditQuestionList.json", "identifier", "60000600",
				"nationality", "V", "name", "Carla", "last", "Mendoza")).getJSONObject("Result").getJSONObject("Questionary")
				.getJSONArray("preguntas");
		String esperadas = "";
		// Joins "orden:idRespuestaCorrecta" entries with "|": questions ordered 1 and 2 with right
		// answers 7 and 9 would give "1:7|2:9", the exact string the screen must send.
		for (int i = 0; i < n; i++)
			esperadas += (i > 0 ? "|" : "") + preguntas.getJSONObject(i).getString("orden") + ":"
					+ preguntas.getJSONObject(i).getString("idRespuestaCorrecta");
		String[] correctas = esperadas.split("\\|");

		// Respuestas equivocadas: de vuelta al inicio.
		responder(cuestionario, correctas, false);
		cuestionario.enviarCuestionarioBtn.performClick();
		// After a wrong set the flow goes back to MainActivity; the test then answers again on the
		// same screen to reach the right path.
		iniciada(cuestionario, MainActivity.class);

		// Las correctas: al resultado, con la tarjeta.
		responder(cuestionario, correctas, true);
		cuestionario.enviarCuestionarioBtn.performClick();
		Intent resultado = iniciada(cuestionario, CompraResultadoActivity.class);
		// The screen sends exactly what the API lists as correct, in the same order and with the
		// same separator.
		assertEquals(esperadas, cuestionario.respuestasAEnviar);
		assertEquals("4111111111111111", ((TarjetaHabiente) resultado.getSerializableExtra("TH")).getNumeroTarjeta());
	}

	@Test
	public void porDepositoOTransferenciaLaCompraQuedaEnProceso() throws Exception {
		Pruebas.sesion("deposito@compra.example", "clave123");
		ComprarActivity compra = formulario(oferta(3, "1"));
		elegir(compra.spinnerFormasPago, "Deposito o Transferencia");
		compra.aceptarCompraBtn.performClick();

		DepositoTransferenciaActivity cuentas = siguiente(compra, DepositoTransferenciaActivity.class);
		assertTrue(texto(cuentas, R.id.DTCompraInfo).contains("Total: Bs.165"));
		assertTrue(texto(cuentas, R.id.DTCompraBanco1).contains("Mercantil"));
		cuentas.siguienteBtn.performClick();

		RegistrarDepositoTransferenciaActivity registrar = siguiente(cuentas, RegistrarDepositoTransferenciaActivity.class);
		// Accepting with no reference shows a toast and starts nothing.
		registrar.aceptarCompra.performClick();
		assertEquals("Debe colocar la referencia bancaria", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(registrar).getNextStartedActivity());
		// Choosing transfer and a bank lets the purchase go on; the result screen then holds tipo
		// 3 and the chosen account.
		registrar.findViewById(R.id.transferenciaRadio).performClick();
		elegir(registrar.spinnerBancos, "Mercantil");
		registrar.numeroReferencia.setText("778899");
		registrar.aceptarCompra.performClick();

		final CompraResultadoActivity resultado = siguiente(registrar, CompraResultadoActivity.class);
		assertEquals(3, resultado.compraEnviada.getTipo());
		assertEquals("1", resultado.cuentaSeleccionada);
		Pruebas.esperar(() -> resultado.findViewById(R.id.successText) != null);
		assertEquals(resultado.getString(R.string.mensaje_success_dt), texto(resultado, R.id.successText));

		JSONObject compras = new JSONObject(Pruebas.api("/usuarioswebs/getPurchases.json", "userId", "604", "page", "1"))
				.getJSONObject("Result").getJSONObject("Purchases");
		// Reading the purchases back from the API shows this deal stored under key "3", so the
		// purchase really reached the server.
		assertEquals(1, compras.getJSONArray("3").length());
		assertEquals("3", compras.getJSONArray("3").getJSONObject(0).getJSONObject("Deal").getString("id"));
	}

	@Test
	public void elBalancePagaTodoOParteYElResultadoTraeElNuevo() throws Exception {
		// saldo@compra.example tiene Bs.100; la oferta 2 cuesta Bs.90.
		Pruebas.sesion("saldo@compra.example", "clave123");
		Deal deal = oferta(2, "1");
		ComprarActivity compra = formulario(deal);
		compra.usarBalanceCheck.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Bs.100 covers Bs.90, so nothing is left to pay and the method switches to balance by
		// itself.
		assertEquals("Bs.0", compra.subTotalText.getText().toString());
		assertEquals("Pago con Balance", compra.spinnerFormasPago.getSelectedItem().toString());
		compra.aceptarCompraBtn.performClick();
		final CompraResultadoActivity resultado = siguiente(compra, CompraResultadoActivity.class);
		Pruebas.esperar(() -> resultado.findViewById(R.id.successText) != null);
		assertEquals(resultado.getString(R.string.mensaje_success_tdc_balance), texto(resultado, R.id.successText));
		// The session balance is refreshed in the background, so the test polls until 100 minus 90
		// leaves 10.
		Pruebas.esperar(() -> ManejoSesion.getInstancia().getUserBalance() == 10);

		// Quedan Bs.10: el resto (Bs.80) se paga por deposito.
		compra = formulario(deal);
		compra.usarBalanceCheck.performClick();
		// The remaining Bs.10 is applied against Bs.90, leaving Bs.80 for the deposit.
		assertEquals("Bs.80", compra.subTotalText.getText().toString());
		elegir(compra.spinnerFormasPago, "Deposito o Transferencia");
		compra.aceptarCompraBtn.performClick();
		DepositoTransferenciaActivity cuentas = siguiente(compra, DepositoTransferenciaActivity.class);
		assertTrue(texto(cuentas, R.id.DTCompraInfo).contains("Total: Bs.80"));
		cuentas.siguienteBtn.performClick();
		RegistrarDepositoTransferenciaActivity registrar = siguiente(cuentas, RegistrarDepositoTransferenciaActivity.class);
		registrar.numeroReferencia.setText("445566");
		registrar.aceptarCompra.performClick();
		final CompraResultadoActivity resultado2 = siguiente(registrar, CompraResultadoActivity.class);
		Pruebas.esperar(() -> resultado2.findViewById(R.id.successText) != null);
		// After the partial payment the whole Bs.10 is used, so the balance drops to 0.
		Pruebas.esperar(() -> ManejoSesion.getInstancia().getUserBalance() == 0);
	}

	@Test
	public void comoRegaloPideNombreYCorreoPorCuponYLosEnviaConLaCompra() throws Exception {
		Pruebas.sesion("tarjeta@compra.example", "clave123");
		ComprarActivity compra = formulario(oferta(2, "1"));
		compra.enviarComoRegalo.performClick();
		// As a gift, two units ask for two pairs of name and email, one per coupon.
		elegir(compra.spinnerCantidad, "2");
		compra.aceptarCompraBtn.performClick();

		DatosRegaloActivity regalo = siguiente(compra, DatosRegaloActivity.class);
		assertEquals(2, regalo.nombresInput.size());
		regalo.siguienteBtn.performClick();
		// Validation stops at the first bad field and names the coupon by its number counted from
		// 1.
		assertEquals("El nombre del cupón 1 no puede estar vacío", ShadowToast.getTextOfLatestToast());
		regalo.nombresInput.get(0).setText("Ana");
		regalo.correosInput.get(0).setText("ana@correo");
		regalo.siguienteBtn.performClick();
		assertEquals("El correo del cupón 1 no es válido. Ej: nombre@correo.com", ShadowToast.getTextOfLatestToast());
		regalo.correosInput.get(0).setText("ana@correo.com");
		regalo.nombresInput.get(1).setText("Luis Pérez");
		regalo.siguienteBtn.performClick();
		assertEquals("El correo del cupón 2 no puede estar vacío", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(regalo).getNextStartedActivity());
		regalo.correosInput.get(1).setText("luis@correo.com");
		regalo.siguienteBtn.performClick();

		TDCActivity tdc = siguiente(regalo, TDCActivity.class);
		llenarTarjeta(tdc, "4111111111111111");
		tdc.siguienteBtn.performClick();
		CompraResultadoActivity resultado = siguiente(tdc, CompraResultadoActivity.class);
		Compra enviada = resultado.compraEnviada;
		assertEquals(1, enviada.getIsGift());
		assertEquals(2, enviada.getCantidad());
		// The result joins the names and emails with "|" in coupon order.
		assertEquals("Ana|Luis Pérez", resultado.nameFriends);
		assertEquals("ana@correo.com|luis@correo.com", resultado.emailFriends);
		// El API rechaza un regalo sin un nombre y un correo por cupon: si aprueba, los recibio.
		comprobante(resultado, R.string.mensaje_success_tdc_balance);
	}
}
