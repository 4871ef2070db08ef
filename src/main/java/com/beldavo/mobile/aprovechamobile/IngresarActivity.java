/*
 * Starts a session either with email and password or with a Facebook account, sending each through
 * Servicio under its own label. redirect routes the user onward once it is given the success code
 * 1. The static siguiente picks the next screen from the deal extras and is reused by the
 * registration and Facebook-linking screens, so all three end in the same place. When the Facebook
 * account is not yet linked, checkExisteEnAprovecha forwards the Facebook id saved during the
 * Facebook tap, plus the deals, to ComprobarEmailFbActivity. Analytics screen tracking runs
 * between onStart and onStop.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.facebook.standin.CuentaFacebook;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Inicio de sesion por correo y contraseña o con Facebook. Con la sesion iniciada sigue a la
 * oferta recibida (DEAL, DEALPADRE) o a MainActivity, como ActualizarActivity.redirect.
 */
public class IngresarActivity extends SherlockActivity implements View.OnClickListener {

	Tracker tracker;// Google Analytics

	public EditText emailEditText, passEditText;

	/**
	 * Last values submitted with the email button; both stay empty until the first tap.
	 */
	public String emailIngreso = "", passIngreso = "";

	ManejoSesion session;

	public View ingresarBtn, olvidoBtn, facebookBtn;

	Deal dealEnviado = null;// Deal recibido en el intent, null si no se envio
							// ninguno.

	Deal dealPadre = null;

	// Cuenta de Facebook con la que se intento ingresar, para vincularla si hace falta.
	String facebookId;

	/**
	 * Replaced by a new Servicio for every request.
	 */
	Servicio task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ingresar);

		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");

		// Inicialización de la sesion
		session = ManejoSesion.getInstancia();
		session.setContext(this);

		dealEnviado = (Deal) getIntent().getSerializableExtra("DEAL");
		dealPadre = (Deal) getIntent().getSerializableExtra("DEALPADRE");

		emailEditText = (EditText) findViewById(R.id.emailIngresarInput);
		passEditText = (EditText) findViewById(R.id.passIngresarInput);

		ingresarBtn = findViewById(R.id.aceptarIngresarBtn);
		olvidoBtn = findViewById(R.id.olvidoPassBtn);
		facebookBtn = findViewById(R.id.ingresarFbBtn);

		ingresarBtn.setOnClickListener(this);
		olvidoBtn.setOnClickListener(this);
		facebookBtn.setOnClickListener(this);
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

		// Solo un ingreso exitoso (1) sigue adelante; con otro valor la pantalla queda como esta.
		if (resultado == 1) {
			int idUsuario = session.getUserId();
			// Converted through a string to the Long the event value needs, e.g. 7 becomes 7L.
			Long idLong = Long.parseLong(String.valueOf(idUsuario));
			tracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
					"touch", // Event action (required)
					"user_login", // Event label
					idLong).build()); // Event value

			// The deals received in onCreate are forwarded so the user returns to the offer that
			// required the login.
			startActivity(siguiente(this, dealEnviado, dealPadre));
		}
	}

	/**
	 * A donde sigue el usuario con la sesion iniciada, como en ActualizarActivity.redirect: a la
	 * oferta con la que llego (y de alli a la compra) o a MainActivity.
	 */
	static Intent siguiente(Context context, Deal dealEnviado, Deal dealPadre) {
		Intent myIntent;
		// Without a deal the user goes to MainActivity. On the deal path DEALPADRE is attached
		// only when present, and FROMDETALLE is always true.
		if (dealEnviado == null) {
			myIntent = new Intent(context, MainActivity.class);
		} else {
			myIntent = new Intent(context, DetalleDealActivity.class);
			myIntent.putExtra("DEAL", dealEnviado);
			if (dealPadre != null) {
				myIntent.putExtra("DEALPADRE", dealPadre);
			}
			myIntent.putExtra("FROMDETALLE", true);
		}
		// CLEAR_TOP finishes every activity above an existing instance of the target in the task,
		// so the login screens leave the back stack in that case. NEW_TASK lets the intent be
		// started from whatever Context is passed in.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return myIntent;
	}

	/**
	 * La cuenta de Facebook no esta vinculada (-101): el usuario confirma su cuenta existente en
	 * ComprobarEmailFbActivity, que la vincula e inicia la sesion.
	 */
	public void checkExisteEnAprovecha() {
		Intent myIntent = new Intent(IngresarActivity.this,
				ComprobarEmailFbActivity.class);
		// facebookId is set only by the Facebook button, so this must run after that tap;
		// otherwise the extra is null.
		myIntent.putExtra("FACEBOOKID", facebookId);
		if (dealEnviado != null) {
			myIntent.putExtra("DEAL", dealEnviado);
		}
		if (dealPadre != null) {
			myIntent.putExtra("DEALPADRE", dealPadre);
		}
		startActivity(myIntent);
	}

	@Override
	public void onClick(View view) {
		// Built for every click, but filled and sent only by the two login buttons.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

		switch (view.getId()) {
		case R.id.aceptarIngresarBtn:
			emailIngreso = emailEditText.getText().toString().trim();
			// The email is trimmed; the password is kept exactly as typed.
			passIngreso = passEditText.getText().toString();

			parametros.add(new BasicNameValuePair("email", emailIngreso));
			parametros.add(new BasicNameValuePair("password", passIngreso));

			task = new Servicio(this, "iniciarSesion", parametros);
			task.execute("https://api.shop.example/usuarioswebs/login.json");
			break;
		case R.id.olvidoPassBtn:
			// Opens the reset screen, which finishes and returns here once it gets the result 1.
			Intent myIntent = new Intent(IngresarActivity.this,
					RecuperarPasswordActivity.class);
			startActivity(myIntent);
			break;
		case R.id.ingresarFbBtn:
			// La cuenta con la que el usuario inicio sesion en Facebook.
			CuentaFacebook cuenta = CuentaFacebook.iniciarSesion();
			// Saved in the field before the request so that a later checkExisteEnAprovecha can
			// forward it.
			facebookId = cuenta.getId();

			// The profile data goes along with the id as the form fields facebook_id, email, name
			// and last.
			parametros.add(new BasicNameValuePair("facebook_id", facebookId));
			parametros.add(new BasicNameValuePair("email", cuenta.getEmail()));
			parametros.add(new BasicNameValuePair("name", cuenta.getNombre()));
			parametros.add(new BasicNameValuePair("last", cuenta.getApellido()));

			task = new Servicio(this, "iniciarFb", parametros);
			task.execute("https://api.shop.example/usuarioswebs/loginFacebook.json");
			break;
		default:
			break;
		}
	}
}
