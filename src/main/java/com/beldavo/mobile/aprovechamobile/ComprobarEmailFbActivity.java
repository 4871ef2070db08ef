/*
 * Links a Facebook account to an existing shop account. onClick posts the typed email and password
 * to the login endpoint under the label iniciarSesionViaFb. callServiceMerge then posts that user
 * id together with the Facebook id under iniciarComprobar. redirect moves on only when given 1.
 * The Facebook id and the deals to return to arrive as intent extras and are read only in
 * onCreate, so the screen must be started with FACEBOOKID set.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * La cuenta de Facebook (FACEBOOKID) aun no esta vinculada: el usuario confirma su cuenta
 * existente con correo y contraseña ("iniciarSesionViaFb" da su id), callServiceMerge vincula las
 * dos ("iniciarComprobar") e inicia la sesion.
 */
public class ComprobarEmailFbActivity extends SherlockActivity implements View.OnClickListener {

	Tracker tracker;// Google Analytics

	public EditText emailEditText, passEditText;

	ManejoSesion session;

	public View aceptarBtn;

	/**
	 * Read once from the FACEBOOKID extra and sent only by callServiceMerge, so it must be present
	 * before the linking step runs.
	 */
	String facebookId;

	Deal dealEnviado = null;// Deal recibido en el intent, null si no se envio
							// ninguno.

	Deal dealPadre = null;

	/**
	 * Holds the latest request; every tap creates a new Servicio instead of reusing this one.
	 */
	Servicio task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comprobar_email_fb);

		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");

		session = ManejoSesion.getInstancia();
		session.setContext(this);

		// Extras missing from the intent come back as null, which IngresarActivity.siguiente
		// treats as having no deal to return to.
		facebookId = getIntent().getStringExtra("FACEBOOKID");
		dealEnviado = (Deal) getIntent().getSerializableExtra("DEAL");
		dealPadre = (Deal) getIntent().getSerializableExtra("DEALPADRE");

		emailEditText = (EditText) findViewById(R.id.emailComprobarInput);
		passEditText = (EditText) findViewById(R.id.passComprobarInput);
		aceptarBtn = findViewById(R.id.aceptarComprobarBtn);
		aceptarBtn.setOnClickListener(this);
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

	/**
	 * Vincula la cuenta de Facebook al usuario confirmado; la respuesta inicia la sesion.
	 */
	public void callServiceMerge(String userId) {
		// userId is the account confirmed by the login step; both ids travel as the form fields
		// user_id and facebook_id.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("user_id", userId));
		parametros.add(new BasicNameValuePair("facebook_id", facebookId));

		task = new Servicio(this, "iniciarComprobar", parametros);
		task.execute("https://api.shop.example/usuarioswebs/linkFacebook.json");
	}

	public void redirect(int resultado) {

		// Solo con la cuenta vinculada (1) se sigue adelante.
		if (resultado == 1) {
			// The user id comes from the shared session, not from anything typed on this screen.
			int idUsuario = session.getUserId();
			// The int goes through a string to become the Long the event value needs, e.g. 42
			// becomes "42" and then 42L.
			Long idLong = Long.parseLong(String.valueOf(idUsuario));
			tracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
					"touch", // Event action (required)
					"user_login_fb", // Event label
					idLong).build()); // Event value

			// Uses the same destination logic as the login screen, so a deal received here is
			// resumed after linking.
			startActivity(IngresarActivity.siguiente(this, dealEnviado, dealPadre));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.aceptarComprobarBtn) {
			ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
			// The email is trimmed but the password is sent exactly as typed, because spaces can
			// be part of a password.
			parametros.add(new BasicNameValuePair("email", emailEditText.getText()
					.toString().trim()));
			parametros.add(new BasicNameValuePair("password", passEditText.getText()
					.toString()));

			task = new Servicio(this, "iniciarSesionViaFb", parametros);
			task.execute("https://api.shop.example/usuarioswebs/login.json");
		}
	}
}
