/*
 * Collects a new user's data from five text fields, two spinners and a terms checkbox. It checks
 * everything locally in a fixed order, and only when every check passes posts it to the register
 * endpoint under the label registrarUsuario. The spinner listeners keep ciudadRegistro and
 * generoRegistro in step with the selection. Both lists start with a prompt entry whose id the
 * validation rejects. redirect, given 1, logs a registration event with the user id from the
 * shared session and continues through IngresarActivity.siguiente.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.ObjetoClase;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registro de un usuario nuevo: nombre, apellido, correo, contraseña y su confirmacion, ciudad,
 * genero y los terminos de uso aceptados. Registrado, sigue a la oferta recibida (DEAL, DEALPADRE)
 * o a MainActivity, como ActualizarActivity.redirect.
 */
public class RegistroActivity extends SherlockActivity implements View.OnClickListener {

	Tracker tracker;// Google Analytics

	public EditText nombreEditText, apellidoEditText, emailEditText,
			passEditText, confirmarPassEditText;

	public Spinner ciudadesList, generosList;

	/**
	 * The text values are copied from the form on each submit; the city and gender values are
	 * written by the spinner listeners instead, whenever the selection changes.
	 */
	public String nombreRegistro = "", apellidoRegistro = "", emailRegistro = "",
			passRegistro = "", confirmarPassRegistro = "", ciudadRegistro = "",
			generoRegistro = "";

	ManejoSesion session;

	public View sendFormBtn;
	public View terminosBtn;

	public CheckBox terminos;

	Deal dealEnviado = null;// Deal recibido en el intent, null si no se envio
							// ninguno.

	Deal dealPadre = null;

	/**
	 * Replaced by a new Servicio on each valid submit.
	 */
	Servicio task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registro);

		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");

		// Inicialización de la sesion
		session = ManejoSesion.getInstancia();
		session.setContext(this);

		dealEnviado = (Deal) getIntent().getSerializableExtra("DEAL");
		dealPadre = (Deal) getIntent().getSerializableExtra("DEALPADRE");

		nombreEditText = (EditText) findViewById(R.id.nombreRegistroInput);
		apellidoEditText = (EditText) findViewById(R.id.apellidoRegistroInput);
		emailEditText = (EditText) findViewById(R.id.emailRegistroInput);
		passEditText = (EditText) findViewById(R.id.passRegistroInput);
		confirmarPassEditText = (EditText) findViewById(R.id.confirmarPassRegistroInput);
		terminos = (CheckBox) findViewById(R.id.terminosRegistroCheck);

		sendFormBtn = findViewById(R.id.aceptarRegistroBtn);
		terminosBtn = findViewById(R.id.terminosRegistroBtn);

		sendFormBtn.setOnClickListener(this);
		terminosBtn.setOnClickListener(this);

		// ---------------------------Cargar lista de
		// ciudades---------------------------//
		ciudadesList = (Spinner) findViewById(R.id.ciudadRegistroSpinner);
		generosList = (Spinner) findViewById(R.id.generoRegistroSpinner);

		LinkedList<ObjetoClase> ciudades = new LinkedList<ObjetoClase>();
		// Id "0" marks the prompt entry; selecting it leaves ciudadRegistro at "0", which submit
		// rejects.
		ciudades.add(new ObjetoClase("0", "--Selecciona tu ciudad--"));
		// The id, not the name, is sent as city. The ids are not consecutive (7 and 10 are
		// absent), so a list position cannot stand in for an id.
		ciudades.add(new ObjetoClase("1", "Caracas Norte"));
		ciudades.add(new ObjetoClase("2", "Valencia"));
		ciudades.add(new ObjetoClase("3", "Maracaibo"));
		ciudades.add(new ObjetoClase("4", "Maracay"));
		ciudades.add(new ObjetoClase("5", "Barquisimeto"));
		ciudades.add(new ObjetoClase("6", "Puerto La Cruz"));
		ciudades.add(new ObjetoClase("8", "Margarita"));
		ciudades.add(new ObjetoClase("9", "Puerto Ordaz"));
		ciudades.add(new ObjetoClase("11", "Caracas Sur"));
		ciudades.add(new ObjetoClase("12", "San Cristóbal"));

		// The closed spinner uses custom_spinner, whose text view nombreItem is recolored below;
		// the open list uses the platform dropdown row.
		ArrayAdapter<ObjetoClase> spinnerAdapterCity = new ArrayAdapter<ObjetoClase>(
				this, R.layout.custom_spinner, ciudades);
		spinnerAdapterCity
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ciudadesList.setAdapter(spinnerAdapterCity);

		ciudadesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Looks up the text view inside the item the spinner itself shows, so the color
				// applies to the closed spinner, not to the dropdown rows.
				TextView nombreCiudad = (TextView) ciudadesList
						.findViewById(R.id.nombreItem);

				// Only the id of the chosen entry is stored. Android also reports the spinner's
				// initial selection, so this normally starts at "0".
				ciudadRegistro = ((ObjetoClase) parent.getItemAtPosition(pos))
						.getId();

				/*
				 * coloca el color gris al hint que inicia en el spinner
				 */
				if (ciudadRegistro.equals("0")) {
					nombreCiudad.setTextColor(getResources().getColor(
							R.color.dark_gray));
				} else {
					nombreCiudad.setTextColor(getResources().getColor(
							R.color.black));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		LinkedList<ObjetoClase> generos = new LinkedList<ObjetoClase>();
		// "-" is the gender prompt; F and M are the values sent as gender.
		generos.add(new ObjetoClase("-", "--Selecciona tu género--"));
		generos.add(new ObjetoClase("F", "Femenino"));
		generos.add(new ObjetoClase("M", "Masculino"));

		ArrayAdapter<ObjetoClase> spinnerAdapterGen = new ArrayAdapter<ObjetoClase>(
				this, R.layout.custom_spinner_genero, generos);
		spinnerAdapterGen
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		generosList.setAdapter(spinnerAdapterGen);

		generosList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// Same gray or black recoloring as the city spinner, using nombreItem from the
				// gender layout.
				TextView nombreGenero = (TextView) generosList
						.findViewById(R.id.nombreItem);

				generoRegistro = ((ObjetoClase) parent.getItemAtPosition(pos))
						.getId();

				/*
				 * coloca el color gris al hint que inicia en el spinner
				 */
				if (generoRegistro.equals("-")) {
					nombreGenero.setTextColor(getResources().getColor(
							R.color.dark_gray));
				} else {
					nombreGenero.setTextColor(getResources().getColor(
							R.color.black));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	// Para las animaciones
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// Para las animaciones
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); // Analytics
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); // Analytics
	}

	public void redirect(int resultado) {

		// Solo un registro exitoso (1) sigue adelante; con otro valor el formulario queda como esta.
		if (resultado == 1) {
			int idUsuario = session.getUserId();
			// Same int-to-Long conversion as the login screens: 15 becomes 15L for the event
			// value.
			Long idLong = Long.parseLong(String.valueOf(idUsuario));
			tracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
					"touch", // Event action (required)
					"user_register", // Event label
					idLong).build()); // Event value

			// Leaves through the same destination logic as login, carrying the deals received in
			// onCreate.
			startActivity(IngresarActivity.siguiente(this, dealEnviado, dealPadre));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.terminosRegistroBtn:
			Intent myIntent = new Intent(RegistroActivity.this,
					TerminosUsoActivity.class);
			// Opens the terms without finishing this form, which stays in the back stack behind
			// them.
			startActivity(myIntent);
			break;
		case R.id.aceptarRegistroBtn:
			boolean success = true;
			String mensajeToast = "";

			// Name and last name are trimmed only for the emptiness tests below; the stored and
			// submitted values are the raw text.
			nombreRegistro = nombreEditText.getText().toString();
			apellidoRegistro = apellidoEditText.getText().toString();
			// Only the email is trimmed; both password fields are kept exactly as typed.
			emailRegistro = emailEditText.getText().toString().trim();
			passRegistro = passEditText.getText().toString();
			confirmarPassRegistro = confirmarPassEditText.getText().toString();

			// Las reglas se revisan en orden y solo la primera que falla muestra su mensaje.
			if (nombreRegistro.trim().matches("")) {
				success = false;
				mensajeToast = "El campo Nombre no puede estar vacio";

			} else if (apellidoRegistro.trim().matches("")) {
				success = false;
				mensajeToast = "El campo Apellido no puede estar vacio";

			} else if (!emailRegistro.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				success = false;
				mensajeToast = "Ingrese un correo válido. Ej: nombre@correo.com";

			} else if (passRegistro.matches("")) {
				// Only an empty password fails; any password of one or more characters is
				// accepted.
				success = false;
				mensajeToast = "El campo Contraseña no puede estar vacio";

			} else if (!passRegistro.equals(confirmarPassRegistro)) {
				// Compared exactly and without trimming, so "abc" and "abc " count as a mismatch.
				success = false;
				mensajeToast = "Las contraseñas no coinciden";

			} else if (ciudadRegistro.equals("0")) {
				// Still "0" while the prompt entry is selected.
				success = false;
				mensajeToast = "Debes seleccionar una ciudad";

			} else if (generoRegistro.equals("-")) {
				success = false;
				mensajeToast = "Debes seleccionar tu género";

			} else if (!terminos.isChecked()) {
				// The terms are checked last, so their message shows only when every field above
				// is valid.
				success = false;
				mensajeToast = "Debes aceptar los términos de uso";
			}

			// success and mensajeToast are always set together, so a failure always has a message
			// to show.
			if (success) {
				ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
				parametros.add(new BasicNameValuePair("name", nombreRegistro));
				parametros.add(new BasicNameValuePair("last", apellidoRegistro));
				parametros.add(new BasicNameValuePair("email", emailRegistro));
				parametros.add(new BasicNameValuePair("password", passRegistro));
				parametros.add(new BasicNameValuePair("city", ciudadRegistro));
				parametros.add(new BasicNameValuePair("gender", generoRegistro));

				String id = "registrarUsuario";
				String URL = "https://api.shop.example/usuarioswebs/registerUser.json";

				task = new Servicio(this, id, parametros);
				// Servicio gets this activity, the label and the parameters; the URL is given to
				// execute.
				task.execute(URL);
			} else {
				OperacionesBasicas.showToastMessage(this, mensajeToast);
			}
			break;
		default:
			break;
		}
	}
}
