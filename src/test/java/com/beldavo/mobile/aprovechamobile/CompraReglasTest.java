/*
 * Checks the purchase rules and error paths under Robolectric: the card form's validation, card
 * refusals, an API refusal, how the balance option changes the amount and the next screen, gift
 * quantities, deals with children and where gift data goes next. Most tests start a screen
 * directly with a hand-built Compra through con, not by walking from the deal detail, and reuse
 * helpers from CompraTest and Pruebas. Tests that reach the test API first sign in with
 * Pruebas.sesion, because the accounts there are set up with specific balances.
 */
package com.beldavo.mobile.aprovechamobile;

import static com.beldavo.mobile.aprovechamobile.CompraTest.formulario;
import static com.beldavo.mobile.aprovechamobile.Pruebas.iniciada;
import static com.beldavo.mobile.aprovechamobile.CompraTest.oferta;
import static com.beldavo.mobile.aprovechamobile.Pruebas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Las reglas y caminos de error en que se apoya la compra. */
@RunWith(RobolectricTestRunner.class)
public class CompraReglasTest {

	/** Una compra de una unidad de la oferta 2 (Bs.90) para tarjeta@compra.example (id 600). */
	static Compra compra(int tipo) throws Exception {
		// Builds the purchase without the form, priced at one unit of the deal. tipo is left to
		// each test: the card tests pass 1, the balance test passes 4 with conBalance set, and the
		// gift test passes 0 because only the gift screen's next step is checked.
		Compra compra = new Compra();
		compra.setDeal(oferta(2, "1"));
		compra.setIdUsuario(600);
		compra.setCantidad(1);
		compra.setMontoTotal(90);
		compra.setTipo(tipo);
		return compra;
	}

	/**
	 * Starts the activity with the purchase under "COMPRA" plus extras given as alternating key
	 * and value, so con(X, c, "FORMAPAGO", "Pago con Balance") adds one extra; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static <T extends Activity> T con(Class<T> cls, Compra compra, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("COMPRA", compra);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		T t = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling the main looper runs work posted during setup, so the screen is filled in before
		// the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	@Test
	public void laTarjetaRechazaCadaCampoMalConSuMensaje() throws Exception {
		TDCActivity tdc = con(TDCActivity.class, compra(1));
		// Each row is number, security code, names, surname, id number and the expected toast.
		// Only one field is wrong per row, so each message checks a single rule, and the 15-digit
		// number shows that the code length depends on the card length.
		String[][] casos = {
				{ "", "123", "Carla", "Mendoza", "60000600", "El campo Número de Tarjeta no puede estar vacío" },
				{ "41111111111111", "123", "Carla", "Mendoza", "60000600", "El campo Número de Tarjeta no cumple con el formato" },
				{ "4111111111111111", " ", "Carla", "Mendoza", "60000600", "El campo Código de Seguridad no puede estar vacío" },
				{ "4111111111111111", "12", "Carla", "Mendoza", "60000600", "El Código de Seguridad debe contener 3 números" },
				{ "378282246310005", "123", "Carla", "Mendoza", "60000600", "El Código de Seguridad debe contener 4 números" },
				{ "4111111111111111", "123", "", "Mendoza", "60000600", "El campo Nombres no puede estar vacío" },
				{ "4111111111111111", "123", "Carla2", "Mendoza", "60000600", "El campo Nombre debe contener sólo letras" },
				{ "4111111111111111", "123", "Carla", "", "60000600", "El campo Primer no puede estar vacío" },
				{ "4111111111111111", "123", "Carla", "Mendoza!", "60000600", "El campo Apellido debe contener sólo letras" },
				{ "4111111111111111", "123", "Carla", "Mendoza", "", "El campo Cédula de Identidad no puede estar vacío" },
				{ "4111111111111111", "123", "Carla", "Mendoza", "123", "Ingrese una cédula válida. Ej:12345678" } };
		for (String[] c : casos) {
			tdc.numeroTDC.setText(c[0]);
			tdc.codigoTDC.setText(c[1]);
			tdc.nombreCliente.setText(c[2]);
			tdc.apellidoCliente.setText(c[3]);
			tdc.ciCliente.setText(c[4]);
			tdc.siguienteBtn.performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			// th still null shows the form stopped before building the cardholder object, whatever
			// field failed.
			assertNull(tdc.th);
		}
	}

	@Test
	public void unaTarjetaQueFallaLuhnTerminaRechazadaConElMotivo() throws Exception {
		Pruebas.sesion("tarjeta@compra.example", "clave123");
		TDCActivity tdc = con(TDCActivity.class, compra(1));
		// The number differs from the accepted one only in its last digit, so it passes the length
		// check on this screen and is refused later, on the result screen's voucher.
		CompraTest.llenarTarjeta(tdc, "4111111111111112");
		tdc.siguienteBtn.performClick();
		CompraResultadoActivity resultado = siguiente(tdc, CompraResultadoActivity.class);
		String voucher = CompraTest.comprobante(resultado, R.string.error_compra);
		assertTrue(voucher, voucher.contains("Operación rechazada: Número de tarjeta inválido\n"));
	}

	@Test
	public void unaTarjetaDe15DigitosPagaConSuCodigoDe4() throws Exception {
		Pruebas.sesion("tarjeta@compra.example", "clave123");
		TDCActivity tdc = con(TDCActivity.class, compra(1));
		CompraTest.llenarTarjeta(tdc, "378282246310005");
		tdc.codigoTDC.setText("1234");
		tdc.siguienteBtn.performClick();
		String voucher = CompraTest.comprobante(siguiente(tdc, CompraResultadoActivity.class), R.string.mensaje_success_tdc_balance);
		// The mask keeps the last four digits and stars the rest: 15 digits give 11 stars, while
		// the 16-digit card in CompraTest gives 12.
		assertTrue(voucher, voucher.contains("Tarjeta: ***********0005\n"));
	}

	@Test
	public void unaCompraQueElApiRechazaVuelveAlInicio() throws Exception {
		// tarjeta@compra.example no tiene balance: el API rechaza pagar con el.
		Pruebas.sesion("tarjeta@compra.example", "clave123");
		Compra compra = compra(4);
		// conBalance 1 with tipo 4 asks to pay with balance alone, which this account cannot do;
		// the result screen returns to MainActivity and shows the API's message as a toast.
		compra.setConBalance(1);
		CompraResultadoActivity resultado = con(CompraResultadoActivity.class, compra);
		iniciada(resultado, MainActivity.class);
		assertEquals("No tienes saldo disponible", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void losModosDelBalanceFijanElMontoYElBalanceQueQueda() throws Exception {
		// modos@compra.example tiene Bs.240 y nunca compra; la oferta 10 cuesta Bs.120.
		Pruebas.sesion("modos@compra.example", "clave123");
		ComprarActivity compra = formulario(oferta(10, "7"));
		// With Bs.240 of balance and Bs.120 a unit: one unit leaves 120 and pays 0, two units use
		// all 240 and pay 0, three units cost 360, use 240 and leave 120 for the card.
		int[][] casos = { // cantidad, modo, balance que queda, monto a pagar aparte
				{ 1, 1, 120, 0 }, { 2, 2, 0, 0 }, { 3, 3, 0, 120 } };
		for (int[] c : casos) {
			CompraTest.elegir(compra.spinnerCantidad, Integer.toString(c[0]));
			// Unchecking first makes each round start from the same state, so the next click
			// always turns the balance on and recomputes the mode for the new quantity.
			if (compra.usarBalanceCheck.isChecked())
				compra.usarBalanceCheck.performClick();
			compra.usarBalanceCheck.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[1], compra.comoUsoBalance);
			assertEquals("Bs." + c[3], compra.subTotalText.getText().toString());
			compra.aceptarCompraBtn.performClick();
			// Mode 3 still needs a card for the rest, so it leads to TDCActivity with tipo 1;
			// modes 1 and 2 need no card and lead straight to the result with tipo 4.
			Intent intent = iniciada(compra, c[1] == 3 ? TDCActivity.class : CompraResultadoActivity.class);
			Compra enviada = (Compra) intent.getSerializableExtra("COMPRA");
			assertEquals(1, enviada.getConBalance());
			assertEquals(c[1] == 3 ? 1 : 4, enviada.getTipo());
			assertEquals(c[3], enviada.getMontoTotal());
			assertEquals(c[2], intent.getIntExtra("RESBALANCE", -1));
		}
		// Con la casilla marcada el modo sigue a la cantidad: de 3 a 1 paga el balance, de 1 a 3 la tarjeta.
		CompraTest.elegir(compra.spinnerCantidad, "1");
		assertEquals(1, compra.comoUsoBalance);
		assertEquals("Pago con Balance", compra.spinnerFormasPago.getSelectedItem().toString());
		CompraTest.elegir(compra.spinnerCantidad, "3");
		compra.aceptarCompraBtn.performClick();
		Intent intent = iniciada(compra, TDCActivity.class);
		assertEquals(120, ((Compra) intent.getSerializableExtra("COMPRA")).getMontoTotal());
		assertEquals(0, intent.getIntExtra("RESBALANCE", -1));

		// Sin usar el balance se paga todo y no queda resto.
		compra.usarBalanceCheck.performClick();
		compra.aceptarCompraBtn.performClick();
		intent = iniciada(compra, TDCActivity.class);
		assertEquals(0, ((Compra) intent.getSerializableExtra("COMPRA")).getConBalance());
		// Unchecked, all three units are charged: 3 times Bs.120 is Bs.360, with conBalance back
		// to 0.
		assertEquals(360, ((Compra) intent.getSerializableExtra("COMPRA")).getMontoTotal());
	}

	@Test
	public void sinRegalosPosiblesMarcarYDesmarcarElRegaloDevuelveLaCantidad() throws Exception {
		// La oferta 16 no admite regalos
		Pruebas.sesion("ana@example.com", "clave123");
		ComprarActivity compra = formulario(oferta(16, "10"));
		CompraTest.elegir(compra.spinnerCantidad, "2");
		compra.enviarComoRegalo.performClick();
		// While the gift box is checked the quantity comes from a separate gift list, which is
		// empty for this deal, so the spinner has no items.
		assertEquals(0, compra.spinnerCantidad.getCount());
		compra.enviarComoRegalo.performClick();
		// Unchecking restores the normal list and reselects the earlier quantity; idling lets the
		// spinner apply that selection before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", compra.spinnerCantidad.getSelectedItem().toString());
	}

	@Test
	public void unaOfertaConHijosSeCompraPorElHijoEscogido() throws Exception {
		Pruebas.sesion("ana@example.com", "clave123");
		DetalleDealActivity detalle = CompraTest.tocarComprar(oferta(12, "1"));
		// Nothing starts yet: a deal with children first asks, in a dialog, which child to buy.
		assertNull(shadowOf(detalle).getNextStartedActivity());

		Dialog hijos = ShadowDialog.getLatestDialog();
		ListView lista = (ListView) hijos.findViewById(R.id.listaModal);
		assertEquals(3, lista.getCount());
		// Position 1 is the second child; the form then receives that child as "DEAL" and the
		// parent as "DEALPADRE".
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
		Intent compra = iniciada(detalle, ComprarActivity.class);
		assertEquals(14, ((Deal) compra.getSerializableExtra("DEAL")).getId());
		assertEquals(12, ((Deal) compra.getSerializableExtra("DEALPADRE")).getId());
	}

	@Test
	public void losDatosDelRegaloSiguenPorLaFormaDePagoEscogida() throws Exception {
		Compra compra = compra(0);
		compra.setIsGift(1);
		// The same gift screen runs once per payment method, showing that the "FORMAPAGO" extra
		// alone decides which screen comes next.
		for (String[] caso : new String[][] { { "Deposito o Transferencia", DepositoTransferenciaActivity.class.getName() },
				{ "Pago con Balance", CompraResultadoActivity.class.getName() } }) {
			DatosRegaloActivity regalo = con(DatosRegaloActivity.class, compra, "FORMAPAGO", caso[0]);
			// A digit in the name is refused with the coupon's number and nothing starts; a
			// letters-only name then passes.
			regalo.nombresInput.get(0).setText("Ana 2");
			regalo.correosInput.get(0).setText("ana@correo.com");
			regalo.siguienteBtn.performClick();
			assertEquals("El nombre del cupón 1 debe contener sólo letras", ShadowToast.getTextOfLatestToast());
			regalo.nombresInput.get(0).setText("Ana");
			regalo.siguienteBtn.performClick();
			Intent intent = shadowOf(regalo).getNextStartedActivity();
			assertEquals(caso[1], intent.getComponent().getClassName());
			// Names and emails go on as lists with one entry per coupon, and the gift flag stays
			// set on the purchase.
			assertEquals(Arrays.asList("Ana"), intent.getStringArrayListExtra("NOMBRES"));
			assertEquals(Arrays.asList("ana@correo.com"), intent.getStringArrayListExtra("CORREOS"));
			assertEquals(1, ((Compra) intent.getSerializableExtra("COMPRA")).getIsGift());
		}
	}
}
