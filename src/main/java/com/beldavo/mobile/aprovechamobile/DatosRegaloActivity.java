/*
 * Builds one numbered name field and one email field per coupon in the purchase. When Next is
 * tapped it validates them coupon by coupon. It then hands the purchase, the balance result and
 * two lists of names and emails to the screen for the chosen payment method. Inputs live in
 * parallel lists, so index i refers to coupon i+1 in both the field lists and the string lists
 * passed on. Nothing is sent to a server here; the next screen gets everything through extras.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;

import java.util.ArrayList;

/**
 * Datos de quienes reciben los cupones de regalo: un nombre y un correo por cupon. Luego sigue por
 * la forma de pago escogida, con NOMBRES y CORREOS en el mismo orden de los cupones.
 */
public class DatosRegaloActivity extends SherlockActivity implements View.OnClickListener {

	Compra compraEnviada;
	String formaDePago;
	/**
	 * Defaults to -1 when the RESBALANCE extra is missing, and is passed on unchanged.
	 */
	int resBalance;

	//datos regalo
	ArrayList<EditText> nombresInput, correosInput;
	/**
	 * Rebuilt on every tap, so only the values from the latest full validation are passed on and
	 * earlier taps never pile up.
	 */
	ArrayList<String> nombreRegalos, emailRegalos;

	View siguienteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos_regalo);

		compraEnviada = (Compra) getIntent().getSerializableExtra("COMPRA");
		resBalance = getIntent().getIntExtra("RESBALANCE", -1);
		formaDePago = getIntent().getStringExtra("FORMAPAGO");

		nombresInput = new ArrayList<EditText>();
		correosInput = new ArrayList<EditText>();

		// Un par de campos por cupon comprado
		LinearLayout areaDinamica = (LinearLayout) findViewById(R.id.areaDinamicaRegalo);
		// With a quantity of 0 no fields are made, and Next goes straight to payment with empty
		// lists. With 3, the area gets Cupón 1 to Cupón 3, each with a title, a name field and an
		// email field.
		for (int i = 0; i < compraEnviada.getCantidad(); i++) {
			TextView numeroCupon = new TextView(this);
			numeroCupon.setTypeface(null, Typeface.BOLD);
			numeroCupon.setText("Cupón " + Integer.toString(i + 1));
			areaDinamica.addView(numeroCupon);

			EditText nombre = new EditText(this);
			nombre.setHint(R.string.nombre_regalo);
			nombre.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			nombresInput.add(nombre);
			areaDinamica.addView(nombre);

			EditText correo = new EditText(this);
			correo.setHint(R.string.email_regalo);
			correo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			correosInput.add(correo);
			areaDinamica.addView(correo);
		}

		siguienteBtn = findViewById(R.id.datosRegaloSiguienteBtn);
		siguienteBtn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.datosRegaloSiguienteBtn:
				nombreRegalos = new ArrayList<String>();
				emailRegalos = new ArrayList<String>();

				// Solo se muestra el primer error encontrado, cupon por cupon.
				for (int i = 0; i < nombresInput.size(); i++) {
					String nombre = nombresInput.get(i).getText().toString().trim();
					String correo = correosInput.get(i).getText().toString().trim();
					String cupon = " del cupón " + Integer.toString(i + 1);

					// matches("") is true only for the empty string, so a name made only of spaces
					// counts as empty once trimmed.
					if (nombre.matches("")) {
						OperacionesBasicas.showToastMessage(this, "El nombre" + cupon + " no puede estar vacío");
						return;
					} else if (!nombre.matches("[a-zA-ZñÑáÁéÉíÍóÓúÚüÜ\\s]+")) {
						// Reached when the name holds anything but letters and spaces: "María
						// José" passes, while "Ana2" and "O'Neil" do not.
						OperacionesBasicas.showToastMessage(this, "El nombre" + cupon + " debe contener sólo letras");
						return;
					} else if (correo.matches("")) {
						OperacionesBasicas.showToastMessage(this, "El correo" + cupon + " no puede estar vacío");
						return;
					} else if (!correo.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}")) {
						OperacionesBasicas.showToastMessage(this, "El correo" + cupon + " no es válido. Ej: nombre@correo.com");
						return;
					}
					// A failing coupon returns before any intent is built, so partial lists are
					// never sent.
					nombreRegalos.add(nombre);
					emailRegalos.add(correo);
				}

				// Igual que la compra sin regalo en ComprarActivity: el tipo ya viene en la compra
				// para tarjeta y balance; el de deposito lo pone RegistrarDepositoTransferenciaActivity.
				Intent myIntent = null;
				// The method is matched by its exact display text; any other text leaves myIntent
				// null, and the tap then does nothing after validation.
				if (formaDePago.equals("Deposito o Transferencia")) {
					myIntent = new Intent(this, DepositoTransferenciaActivity.class);
				} else if (formaDePago.equals("Tarjeta de Crédito")) {
					myIntent = new Intent(this, TDCActivity.class);
				} else if (formaDePago.equals("Pago con Balance")) {
					myIntent = new Intent(this, CompraResultadoActivity.class);
				}

				if (myIntent != null) {
					// Every destination gets the same four extras; NOMBRES and CORREOS are the
					// aligned lists built above.
					myIntent.putExtra("COMPRA", compraEnviada);
					myIntent.putExtra("RESBALANCE", resBalance);
					myIntent.putStringArrayListExtra("NOMBRES", nombreRegalos);
					myIntent.putStringArrayListExtra("CORREOS", emailRegalos);
					startActivity(myIntent);
				}
				break;
		}
	}
}
