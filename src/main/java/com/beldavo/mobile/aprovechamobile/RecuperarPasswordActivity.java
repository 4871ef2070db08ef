/*
 * Sends the trimmed email to the password reset endpoint under the label recuperarPass and waits
 * for redirect to be called with the result. Only a result of 1 closes the screen; any other value
 * keeps it open so the user can correct the address and try again.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Contraseña olvidada: pide el reinicio para el correo dado. El API responde con su mensaje y, si
 * el correo esta registrado, se vuelve a IngresarActivity.
 */
public class RecuperarPasswordActivity extends SherlockActivity implements View.OnClickListener {

	public EditText emailEditText;

	public View enviarBtn;

	Servicio task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recuperar_password);

		emailEditText = (EditText) findViewById(R.id.emailRecuperarInput);
		enviarBtn = findViewById(R.id.enviarRecuperarBtn);
		enviarBtn.setOnClickListener(this);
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

	public void redirect(int resultado) {
		// El mensaje del API ya se mostro; con el correo enviado se vuelve a la pantalla anterior.
		if (resultado == 1) {
			// finish also plays the closing slide set in the override below.
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.enviarRecuperarBtn) {
			ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
			// Trimmed so stray spaces around the address do not change the email that is sent.
			parametros.add(new BasicNameValuePair("email", emailEditText.getText()
					.toString().trim()));

			// A new Servicio is made for each tap, and the URL is given to execute.
			task = new Servicio(this, "recuperarPass", parametros);
			task.execute("https://api.shop.example/usuarioswebs/resetPassword.json");
		}
	}
}
