/*
 * Drives the account screens end to end against the test API: registration, login, password
 * recovery, Facebook login and linking, the account editor, logout and the options menu. Each test
 * builds one activity with Robolectric, fills its public fields, clicks, then collects the Intent
 * it started and builds the next activity from that Intent. This is how the DEAL, DEALPADRE and
 * FACEBOOKID extras are checked as they travel from screen to screen. Results are read from the
 * ManejoSesion singleton and the latest toast. The esperar* helpers poll through Pruebas.esperar
 * because the requests finish off the main thread.
 */
package com.beldavo.mobile.aprovechamobile;

import static com.beldavo.mobile.aprovechamobile.Pruebas.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.ObjetoClase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cuenta del usuario: registro, ingreso y contraseña olvidada, Facebook, mi cuenta, cerrar sesion
 * y el menu Opciones, contra el API de prueba.
 */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

	/** Quita la cuenta de Facebook que fija cuentaFacebook. */
	@After
	public void limpiarPropiedades() {
		// System properties are global to the JVM, so the Facebook account set by cuentaFacebook
		// would otherwise leak into whichever test runs next.
		for (String p : new String[] { "facebook.id", "facebook.email", "facebook.name", "facebook.last" })
			System.clearProperty(p);
	}

	// ---- Registro e ingreso desde NoLoginActivity, con la oferta, y de vuelta a ella ----

	@Test
	public void registroDesdeNoLoginConTerminosVuelveALaOferta() {
		// Offer 8 with no parent, so the test can check later that the same offer id comes back
		// after registering.
		NoLoginActivity noLogin = noLogin(oferta(8), null);
		noLogin.findViewById(R.id.noLoginRegistrateBtn).performClick();
		RegistroActivity registro = siguiente(noLogin, RegistroActivity.class);

		registro.terminosBtn.performClick();
		TerminosUsoActivity terminos = siguiente(registro, TerminosUsoActivity.class);
		// The terms text is taken from the first child of the first child of the content root,
		// which ties this assertion to that layout nesting.
		TextView texto = (TextView) ((ViewGroup) ((ViewGroup) terminos.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		assertEquals(terminos.getString(R.string.terminos_uso_text), texto.getText().toString());

		llenarRegistro(registro, "nueva@cuenta.example");
		registro.sendFormBtn.performClick();

		// Registration returns to DetalleDealActivity rather than to NoLoginActivity, carrying
		// offer 8 and FROMDETALLE=true.
		Intent alDeal = esperarSiguiente(registro);
		assertEquals(DetalleDealActivity.class.getName(), alDeal.getComponent().getClassName());
		assertEquals(8, ((Deal) alDeal.getSerializableExtra("DEAL")).getId());
		assertTrue(alDeal.getBooleanExtra("FROMDETALLE", false));
		assertEquals("Se ha registrado con éxito", ShadowToast.getTextOfLatestToast());
		assertTrue(sesion().isLogin());
		assertEquals("nueva@cuenta.example", sesion().getUserEmail());
		// City 5 and gender "F" come from the spinner positions 5 and 1 chosen in llenarRegistro,
		// as the API echoes them back.
		assertEquals(5, sesion().getUserCity());
		assertEquals("F", sesion().getUserGender());
	}

	@Test
	public void ingresoDesdeNoLoginVuelveALaOfertaConSuPadre() {
		// Offer 31 with parent 30; both must survive the login round trip as DEAL and DEALPADRE.
		NoLoginActivity noLogin = noLogin(oferta(31), oferta(30));
		noLogin.findViewById(R.id.noLoginIngresarBtn).performClick();
		IngresarActivity ingresar = siguiente(noLogin, IngresarActivity.class);

		ingresar.emailEditText.setText("ana@example.com");
		ingresar.passEditText.setText("clave123");
		ingresar.ingresarBtn.performClick();

		Intent alDeal = esperarSiguiente(ingresar);
		assertEquals(DetalleDealActivity.class.getName(), alDeal.getComponent().getClassName());
		assertEquals(31, ((Deal) alDeal.getSerializableExtra("DEAL")).getId());
		assertEquals(30, ((Deal) alDeal.getSerializableExtra("DEALPADRE")).getId());
		assertTrue(alDeal.getBooleanExtra("FROMDETALLE", false));
		assertEquals("Bienvenido", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sesion().getUserId());
		assertEquals("12345678", sesion().getUserCi());
	}

	@Test
	public void recuperarPasswordRechazaUnCorreoDesconocidoYVuelveConUnoRegistrado() {
		// Built with no Intent, so there is no offer to return to.
		IngresarActivity ingresar = Robolectric.buildActivity(IngresarActivity.class).setup().get();
		ingresar.olvidoBtn.performClick();
		RecuperarPasswordActivity recuperar = siguiente(ingresar, RecuperarPasswordActivity.class);

		recuperar.emailEditText.setText("nadie@cuenta.example");
		recuperar.enviarBtn.performClick();
		esperarToast("El correo no está registrado");
		// An unknown email leaves the screen open so the user can retry; only a registered one
		// finishes it.
		assertFalse(recuperar.isFinishing());

		recuperar.emailEditText.setText("luis@example.com");
		recuperar.enviarBtn.performClick();
		esperarToast("Te hemos enviado un correo para reiniciar tu contraseña");
		assertTrue(recuperar.isFinishing());
	}

	// ---- Facebook ----

	@Test
	public void facebookSinVincularSeVinculaALaCuentaYLuegoEntraDirecto() {
		// fb-401 is not yet linked, so the first press must route through
		// ComprobarEmailFbActivity.
		cuentaFacebook("fb-401", "pedro.fb@correo.example", "Pedro", "Díaz");
		MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.iniciar_sesion);
		IngresarActivity ingresar = siguiente(main, IngresarActivity.class);

		ingresar.facebookBtn.performClick();
		Intent alComprobar = esperarSiguiente(ingresar);
		assertEquals("fb-401", alComprobar.getStringExtra("FACEBOOKID"));
		// The comprobar screen is built from the exact Intent login started, so FACEBOOKID reaches
		// it unchanged.
		ComprobarEmailFbActivity comprobar = Robolectric.buildActivity(ComprobarEmailFbActivity.class, alComprobar)
				.setup().get();
		comprobar.emailEditText.setText("vincular@cuenta.example");
		comprobar.passEditText.setText("clave123");
		comprobar.aceptarBtn.performClick();

		Intent alMain = esperarSiguiente(comprobar);
		assertEquals(MainActivity.class.getName(), alMain.getComponent().getClassName());
		assertEquals("Bienvenido", ShadowToast.getTextOfLatestToast());
		// After linking, the session belongs to user 401.
		assertEquals(401, sesion().getUserId());

		// La proxima vez la misma cuenta de Facebook entra sin mas.
		sesion().removeUserInfo();
		ingresar = Robolectric.buildActivity(IngresarActivity.class).setup().get();
		ingresar.facebookBtn.performClick();
		// The second press goes straight to MainActivity with no linking step, which shows the
		// link from the first half was kept.
		alMain = esperarSiguiente(ingresar);
		assertEquals(MainActivity.class.getName(), alMain.getComponent().getClassName());
		assertEquals(401, sesion().getUserId());
	}

	@Test
	public void facebookVinculadaEntraSinVincularPideLaCuentaYSinCuentaSeRechaza() {
		Intent conOferta = new Intent(RuntimeEnvironment.getApplication(), IngresarActivity.class)
				.putExtra("DEAL", oferta(8));
		// The single IngresarActivity is reused for all three Facebook cases, so the DEAL extra on
		// its Intent applies to each.
		IngresarActivity ingresar = Robolectric.buildActivity(IngresarActivity.class, conOferta).setup().get();

		// "1": vinculada a ana (fb-100), entra y vuelve a la oferta.
		cuentaFacebook("fb-100", "ana@example.com", "Ana", "Pérez");
		ingresar.facebookBtn.performClick();
		Intent alDeal = esperarSiguiente(ingresar);
		assertEquals(DetalleDealActivity.class.getName(), alDeal.getComponent().getClassName());
		assertTrue(alDeal.getBooleanExtra("FROMDETALLE", false));
		assertEquals(1, sesion().getUserId());
		// Clears the session so that the later isLogin checks reflect only the following attempts.
		sesion().removeUserInfo();

		// "-101": sin vincular, se pide la cuenta existente; la oferta sigue con el usuario.
		cuentaFacebook("fb-402", "otra.fb@correo.example", "Otra", "Persona");
		ingresar.facebookBtn.performClick();
		Intent alComprobar = esperarSiguiente(ingresar);
		assertEquals(ComprobarEmailFbActivity.class.getName(), alComprobar.getComponent().getClassName());
		assertEquals("fb-402", alComprobar.getStringExtra("FACEBOOKID"));
		// Offer 8 is forwarded to the linking screen so it can still be returned to after linking.
		assertEquals(8, ((Deal) alComprobar.getSerializableExtra("DEAL")).getId());

		// Credenciales erradas: el mensaje del API, y nada se vincula.
		ComprobarEmailFbActivity comprobar = Robolectric.buildActivity(ComprobarEmailFbActivity.class, alComprobar)
				.setup().get();
		comprobar.emailEditText.setText("ana@example.com");
		comprobar.passEditText.setText("otra");
		comprobar.aceptarBtn.performClick();
		esperarToast("Correo o contraseña incorrectos");
		// Waits for the loading dialog to close before asserting that nothing was started, because
		// the toast can show before the request is fully done.
		esperarFinDelServicio();
		assertNull(shadowOf(comprobar).getNextStartedActivity());
		assertFalse(sesion().isLogin());
		// Queries the API directly to confirm that the failed credential check did not link
		// fb-402; it still answers "-101".
		assertTrue(Pruebas.api("/usuarioswebs/loginFacebook.json", "facebook_id", "fb-402")
				.contains("\"-101\""));

		// "0": Facebook no dio cuenta: el mensaje del API, y se queda.
		cuentaFacebook("", "", "", "");
		ingresar.facebookBtn.performClick();
		esperarToast("No se pudo iniciar sesión con Facebook");
		esperarFinDelServicio();
		assertNull(shadowOf(ingresar).getNextStartedActivity());
		assertFalse(sesion().isLogin());
	}

	// ---- Mi cuenta, cerrar sesion y el menu Opciones ----

	@Test
	public void miCuentaMuestraLosDatosDeLaSesionYLosActualiza() {
		// Logs in through Pruebas so the account screen loads this user's stored data.
		Pruebas.sesion("cuenta@cuenta.example", "clave123");
		MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.mi_cuenta);
		ActualizarActivity cuenta = siguiente(main, ActualizarActivity.class);

		assertEquals("Carla", cuenta.nombreEditText.getText().toString());
		assertEquals("Suárez", cuenta.apellidoEditText.getText().toString());
		assertEquals("cuenta@cuenta.example", cuenta.emailEditText.getText().toString());
		assertEquals("40000400", cuenta.cedulaEditText.getText().toString());
		// The test expects the cédula field to have no key listener here, so it cannot be typed
		// into.
		assertNull(cuenta.cedulaEditText.getKeyListener());
		// nacimientoEditText is static and read through the class, not through this activity
		// instance.
		assertEquals("15/3/1992", ActualizarActivity.nacimientoEditText.getText().toString());
		assertEquals("02125550400", cuenta.telefonoEditText.getText().toString());
		assertEquals("8", ((ObjetoClase) cuenta.ciudadesList.getSelectedItem()).getId());
		assertEquals("F", ((ObjetoClase) cuenta.generosList.getSelectedItem()).getId());

		cuenta.birthDate.performClick();
		// Runs the posted click handling so the date dialog exists before getLatestDialog reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog: (1993, 3, 20) is 20 April, shown as 20/4/1993
		// and saved as 1993-04-20.
		picker.updateDate(1993, 3, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20/4/1993", ActualizarActivity.nacimientoEditText.getText().toString());
		cuenta.celularEditText.setText("04125550401");
		cuenta.sendFormBtn.performClick();
		Intent alMain = esperarSiguiente(cuenta);
		assertEquals(MainActivity.class.getName(), alMain.getComponent().getClassName());
		assertEquals("Tus datos han sido actualizados", ShadowToast.getTextOfLatestToast());
		assertEquals("04125550401", sesion().getUserCellphone());
		// The session stores the birth date as ISO yyyy-MM-dd, while the field shows d/M/yyyy
		// without padding.
		assertEquals("1993-04-20", sesion().getUserBirth());
	}

	@Test
	public void miCuentaDeUnUsuarioSinFechaNoGuardaLaDelUsuarioAnterior() {
		Pruebas.sesion("cuenta@cuenta.example", "clave123");
		MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.mi_cuenta);
		// Opens the editor once for the first user so that the static date field gets filled with
		// that user's date.
		siguiente(main, ActualizarActivity.class);
		shadowOf(main).clickMenuItem(R.id.cerrar_sesion);
		// Consumes the Intent started by logout, so the next siguiente call reads the mi_cuenta
		// Intent instead.
		shadowOf(main).getNextStartedActivity();

		Pruebas.sesion("sinfecha@cuenta.example", "clave123");
		shadowOf(main).clickMenuItem(R.id.mi_cuenta);
		ActualizarActivity cuenta = siguiente(main, ActualizarActivity.class);
		// Because the date field is static, it would still hold the first user's date unless the
		// editor clears it for a user with no birth date.
		assertEquals("", ActualizarActivity.nacimientoEditText.getText().toString());
		cuenta.cedulaEditText.setText("40000402");
		cuenta.sendFormBtn.performClick();
		esperarSiguiente(cuenta);
		assertEquals("40000402", sesion().getUserCi());
		// Saving must not write the previous user's date; the birth date stays empty.
		assertEquals("", sesion().getUserBirth());
	}

	@Test
	public void cerrarSesionLimpiaLaSesionYVuelveAlInicio() {
		Pruebas.sesion("ana@example.com", "clave123");
		MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.cerrar_sesion);

		assertFalse(sesion().isLogin());
		// After logout the session reports user id -1 and a null email.
		assertEquals(-1, sesion().getUserId());
		assertNull(sesion().getUserEmail());
		assertEquals(MainActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void elMenuOpcionesMuestraLoQueCorrespondeAlEstadoDeLaSesion() {
		MainActivity main = principal();
		shadowOf(main).clickMenuItem(R.id.menu_opciones);
		// With no session, currentMenu must show login and register and hide the account items.
		assertOpciones(main.currentMenu, false);

		Pruebas.sesion("cuenta@cuenta.example", "clave123");
		shadowOf(main).clickMenuItem(R.id.menu_opciones);
		assertOpciones(main.currentMenu, true);

		ListarComprasActivity compras = Robolectric.buildActivity(ListarComprasActivity.class).setup().get();
		// Each list screen starts a service request; waiting for its loading dialog to close keeps
		// the menu click from racing that request.
		esperarFinDelServicio();
		shadowOf(compras).clickMenuItem(R.id.menu_opciones);
		assertOpciones(compras.currentMenu, true);

		ListarCuponesActivity cupones = Robolectric.buildActivity(ListarCuponesActivity.class).setup().get();
		esperarFinDelServicio();
		shadowOf(cupones).clickMenuItem(R.id.menu_opciones);
		assertOpciones(cupones.currentMenu, true);

		ListarBalancesActivity balances = Robolectric.buildActivity(ListarBalancesActivity.class).setup().get();
		esperarFinDelServicio();
		shadowOf(balances).clickMenuItem(R.id.menu_opciones);
		assertOpciones(balances.currentMenu, true);
	}

	// ---- Reglas y rechazos ----

	@Test
	public void elRegistroRechazaCadaDatoQueFaltaYUnCorreoYaRegistrado() {
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		// Each rechaza call fills in one more field, so the order of messages pins the order of
		// checks: the first check that fails decides the toast.
		rechaza(registro, "El campo Nombre no puede estar vacio");
		registro.nombreEditText.setText("Eva");
		rechaza(registro, "El campo Apellido no puede estar vacio");
		registro.apellidoEditText.setText("Luna");
		registro.emailEditText.setText("eva@cuenta");
		rechaza(registro, "Ingrese un correo válido. Ej: nombre@correo.com");
		registro.emailEditText.setText("ana@example.com");
		rechaza(registro, "El campo Contraseña no puede estar vacio");
		registro.passEditText.setText("clave123");
		registro.confirmarPassEditText.setText("clave124");
		rechaza(registro, "Las contraseñas no coinciden");
		registro.confirmarPassEditText.setText("clave123");
		rechaza(registro, "Debes seleccionar una ciudad");
		// Position 0 counts as no city, as the editor test at 340 shows, so any later position
		// passes.
		seleccionar(registro.ciudadesList, 2);
		rechaza(registro, "Debes seleccionar tu género");
		seleccionar(registro.generosList, 1);
		rechaza(registro, "Debes aceptar los términos de uso");

		registro.terminos.setChecked(true);
		registro.sendFormBtn.performClick();
		esperarToast("El correo ya está registrado");
		esperarFinDelServicio();
		// No activity is started and no session is created when the API refuses.
		assertNull(shadowOf(registro).getNextStartedActivity());
		assertFalse(sesion().isLogin());
	}

	@Test
	public void elIngresoConClaveErradaSeRechazaConElMensajeDelApi() {
		IngresarActivity ingresar = Robolectric.buildActivity(IngresarActivity.class).setup().get();
		ingresar.emailEditText.setText("ana@example.com");
		ingresar.passEditText.setText("clave999");
		ingresar.ingresarBtn.performClick();

		// The toast text comes from the API response, not from a local check.
		esperarToast("Correo o contraseña incorrectos");
		esperarFinDelServicio();
		assertNull(shadowOf(ingresar).getNextStartedActivity());
		assertFalse(sesion().isLogin());
	}

	@Test
	public void miCuentaRechazaCedulaCiudadTelefonoYCelularInvalidos() {
		Pruebas.sesion("luis@example.com", "clave123");
		ActualizarActivity cuenta = Robolectric.buildActivity(ActualizarActivity.class).setup().get();
		// This user has no stored cédula, so the first click fails on the empty field.
		assertEquals("", cuenta.cedulaEditText.getText().toString());

		rechaza(cuenta, "El campo Cédula no puede estar vacio");
		cuenta.cedulaEditText.setText("12a45");
		// "12a45" fails because it contains a letter; "123456789" fails at nine digits; "7654321",
		// with seven digits, passes, since the next message concerns the city.
		rechaza(cuenta, "Ingrese una cédula válida. Ej:12345678");
		cuenta.cedulaEditText.setText("123456789");
		rechaza(cuenta, "Ingrese una cédula válida. Ej:12345678");
		cuenta.cedulaEditText.setText("7654321");
		seleccionar(cuenta.ciudadesList, 0);
		rechaza(cuenta, "Debes seleccionar una ciudad");
		seleccionar(cuenta.ciudadesList, 1);
		// "02121" is rejected as too short; "02129931234" passes, since the next message concerns
		// the cellphone, and "04001234567" is then rejected.
		cuenta.telefonoEditText.setText("02121");
		rechaza(cuenta, "Coloque un número teléfono válido. Ej: 0212123456.");
		cuenta.telefonoEditText.setText("02129931234");
		cuenta.celularEditText.setText("04001234567");
		rechaza(cuenta, "Coloque un número célular válido.Ej: 0412123456");
	}

	// ---- Ayudas ----

	static ManejoSesion sesion() {
		// A singleton, so every test reads the same session and each test must log in or out as it
		// needs.
		return ManejoSesion.getInstancia();
	}

	static Deal oferta(int id) {
		// Only the id is set, which is enough for the id checks on returned Intents.
		Deal deal = new Deal();
		deal.setId(id);
		return deal;
	}

	static NoLoginActivity noLogin(Deal deal, Deal padre) {
		// DEALPADRE is added only when a parent is given, so tests can tell "no parent" from
		// "parent present".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoLoginActivity.class).putExtra("DEAL", deal);
		if (padre != null)
			intent.putExtra("DEALPADRE", padre);
		// setup() runs the full create, start and resume sequence before the activity is returned.
		return Robolectric.buildActivity(NoLoginActivity.class, intent).setup().get();
	}


	/**
	 * The account comes from system properties; limpiarPropiedades clears them after each test.
	 */
	static void cuentaFacebook(String id, String email, String nombre, String apellido) {
		System.setProperty("facebook.id", id);
		System.setProperty("facebook.email", email);
		System.setProperty("facebook.name", nombre);
		System.setProperty("facebook.last", apellido);
	}

	static void llenarRegistro(RegistroActivity registro, String email) {
		registro.nombreEditText.setText("Nueva");
		registro.apellidoEditText.setText("Usuaria");
		registro.emailEditText.setText(email);
		registro.passEditText.setText("clave123");
		registro.confirmarPassEditText.setText("clave123");
		// Position 5 gives city id 5, and generos position 1 gives "F", as asserted in the first
		// registration test.
		seleccionar(registro.ciudadesList, 5);
		seleccionar(registro.generosList, 1);
		registro.terminos.setChecked(true);
	}

	static void seleccionar(Spinner spinner, int posicion) {
		spinner.setSelection(posicion);
		// Idles the main looper so that selection callbacks posted by setSelection run before the
		// form is read.
		shadowOf(Looper.getMainLooper()).idle();
	}


	static Intent esperarSiguiente(final Activity desde) {
		// Peek does not remove the Intent, so the condition can poll it repeatedly; the get on the
		// next line then consumes it.
		Pruebas.esperar(() -> shadowOf(desde).peekNextStartedActivity() != null);
		return shadowOf(desde).getNextStartedActivity();
	}

	static void esperarToast(final String texto) {
		// Matches the exact latest toast text, so an earlier toast with other text does not end
		// the wait.
		Pruebas.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Espera a que se cierre el dialogo "Cargando" de la ultima peticion de Servicio. */
	static void esperarFinDelServicio() {
		// Also ends when no dialog was ever shown, so it does not stall on screens that never
		// opened one.
		Pruebas.esperar(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Un clic en aceptar que se rechaza con el mensaje, sin enviar nada. */
	static void rechaza(Activity activity, String mensaje) {
		// Any activity other than RegistroActivity is treated as the account editor and uses its
		// accept button.
		activity.findViewById(activity instanceof RegistroActivity ? R.id.aceptarRegistroBtn : R.id.aceptarActualizarBtn)
				.performClick();
		assertEquals(mensaje, ShadowToast.getTextOfLatestToast());
		// No dialog means the loading dialog never opened, so the rejection happened before any
		// request was made.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static void assertOpciones(Menu menu, boolean conSesion) {
		// Login and register items show exactly when there is no session, and the account items
		// exactly when there is one.
		assertEquals(!conSesion, menu.findItem(R.id.iniciar_sesion).isVisible());
		assertEquals(!conSesion, menu.findItem(R.id.registrar_usuario).isVisible());
		assertEquals(conSesion, menu.findItem(R.id.mi_cuenta).isVisible());
		assertEquals(conSesion, menu.findItem(R.id.cerrar_sesion).isVisible());
	}
}
