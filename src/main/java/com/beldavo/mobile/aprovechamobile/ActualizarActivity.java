/*
 * Shows a profile-edit form filled from the ManejoSesion singleton, sends the edited fields to the
 * server, and then moves on to the main screen or back to a deal detail. Name, surname and email
 * are read-only, and the ID number is locked only when the session already has one. Birth date
 * goes through the static DatePickerFragment, which writes the shared static nacimientoEditText
 * and yearSend/monthSend/daySend fields, while the spinner listeners keep ciudadRegistro and
 * generoRegistro in step with the selection. On the accept button, onClick checks the fields in
 * order and then starts a Servicio task with the id "actualizarUsuario". The public redirect(int)
 * acts only on a result of 1.
 */
package com.beldavo.mobile.aprovechamobile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActualizarActivity extends FragmentActivity implements View.OnClickListener {

	Tracker tracker;// Google Analytics
	
	public EditText nombreEditText, apellidoEditText, emailEditText,
			cedulaEditText, telefonoEditText, celularEditText;
	/**
	 * Static so that the static DatePickerFragment can write the chosen date into it; it points at
	 * the view of the instance whose onCreate ran last.
	 */
	public static EditText nacimientoEditText;

	public Spinner ciudadesList, generosList;

	/**
	 * ciudadRegistro and generoRegistro are filled by the spinner listeners, while the text-field
	 * values are copied in only when the send button is pressed.
	 */
	public String nombreRegistro = "", apellidoRegistro = "", emailRegistro = "",
			passRegistro = "", confirmarPassRegistro = "", ciudadRegistro = "",
			generoRegistro = "", cedulaRegistro = "", nacimientoRegistro = "",
			telefonoRegistro = "", celularRegistro = "";

	/**
	 * Static because the static DatePickerFragment writes them. Set from the session's birth date,
	 * or to 0 when it has none, so that "0-0-0" (no date) is sent unless the picker sets them.
	 */
	public static int yearSend, monthSend, daySend;

	/**
	 * Assigned in onCreate, which gives it this activity as context before any getter is read.
	 */
	static ManejoSesion session;

	public Toast mensaje;
	public TextView mensajeText;

	public View sendFormBtn;
	public View birthDate;

	public CheckBox terminos;

	Deal dealEnviado = null;// Deal recibido en el intent, null si no se envio
							// ninguno.
	
	Deal dealPadre = null;
	
	/**
	 * Read from the "FROMDETALLE" extra, defaulting to false; onBackPressed uses it to decide
	 * whether to rebuild the deal detail screen.
	 */
	boolean fromDetalle;

	Servicio task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actualizar);

		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");

		// Inicialización de la sesion
		session = ManejoSesion.getInstancia();
		// The context must be set before the session getters below are called.
		session.setContext(this);

		// Both deal extras are optional and stay null when the caller did not put them.
		dealEnviado = (Deal) getIntent().getSerializableExtra("DEAL");
		dealPadre = (Deal) getIntent().getSerializableExtra("DEALPADRE");
		fromDetalle = getIntent().getBooleanExtra("FROMDETALLE", false);

		// datos para el registro SPINNER OBLIGATORIO

		nombreEditText = (EditText) findViewById(R.id.nombreEditarCuentaInput);
		apellidoEditText = (EditText) findViewById(R.id.apellidoEditarCuentaInput);
		emailEditText = (EditText) findViewById(R.id.emailEditarCuentaInput);
		cedulaEditText = (EditText) findViewById(R.id.ciEditarCuentaInput);
		telefonoEditText = (EditText) findViewById(R.id.telefonoEditarCuentaInput);
		celularEditText = (EditText) findViewById(R.id.celularEditarCuentaInput);
		nacimientoEditText = (EditText) findViewById(R.id.nacimientoEditarCuentaInput);
		// With no key listener the field cannot be typed into, so the date only changes through
		// the picker.
		nacimientoEditText.setKeyListener(null);

		sendFormBtn = findViewById(R.id.aceptarActualizarBtn);
		birthDate = findViewById(R.id.mostrarPickerActualizar);

		sendFormBtn.setOnClickListener(this);
		birthDate.setOnClickListener(this);

		// ---------------------------Cargar los datos personales guardados en
		// la sesion---------------------------//

		// Obtenemos los valores preguardados y los colocamos en el formulario

		nombreEditText.setText(session.getUserName());
		// Name, surname and email are shown but cannot be edited.
		nombreEditText.setKeyListener(null);

		apellidoEditText.setText(session.getUserLast());
		apellidoEditText.setKeyListener(null);

		emailEditText.setText(session.getUserEmail());
		emailEditText.setKeyListener(null);

		// The ID number is locked only when the session already holds one; otherwise the user must
		// type it, because onClick rejects an empty value.
		if (OperacionesBasicas.isNotEmptyString(session.getUserCi())) {
			cedulaEditText.setText(session.getUserCi());
			cedulaEditText.setKeyListener(null);
		}

		if (OperacionesBasicas.isNotEmptyString(session.getUserBirth())) {
			// The stored date is read as year-month-day split on dashes. For example "1990-5-7"
			// gives yearSend 1990, monthSend 5, daySend 7, and the field shows "7/5/1990"; a value
			// with fewer than three numeric parts throws here.
			String[] fechaNacimiento = session.getUserBirth().split("-");

			yearSend = Integer.parseInt(fechaNacimiento[0]);
			monthSend = Integer.parseInt(fechaNacimiento[1]);
			daySend = Integer.parseInt(fechaNacimiento[2]);

			nacimientoEditText.setText(Integer.toString(daySend) + "/"
					+ Integer.toString(monthSend) + "/"
					+ Integer.toString(yearSend));
		} else {
			yearSend = monthSend = daySend = 0;
		}

		if (OperacionesBasicas.isNotEmptyString(session.getUserPhone())) {
			telefonoEditText.setText(session.getUserPhone());
		}

		if (OperacionesBasicas.isNotEmptyString(session.getUserCellphone())) {
			celularEditText.setText(session.getUserCellphone());
		}

		// ---------------------------Cargar lista de
		// ciudades---------------------------//
		ciudadesList = (Spinner) findViewById(R.id.ciudadEditarCuentaSpinner);
		generosList = (Spinner) findViewById(R.id.generoEditarCuentaSpinner);

		// Ids are the codes sent as "city", and id "0" is the placeholder that onClick rejects.
		// Ids 7 and 10 are absent, so after position 6 the position no longer equals the id.
		LinkedList<ObjetoClase> ciudades = new LinkedList<ObjetoClase>();
		ciudades.add(new ObjetoClase("0", "--Selecciona tu ciudad--"));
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

		ArrayAdapter<ObjetoClase> spinnerAdapterCity = new ArrayAdapter<ObjetoClase>(
				this, R.layout.custom_spinner, ciudades);
		spinnerAdapterCity
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ciudadesList.setAdapter(spinnerAdapterCity);

		ciudadesList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Finds the item text inside the view the spinner currently shows, so the
				// placeholder can be greyed out.
				TextView nombreCiudad = (TextView) ciudadesList
						.findViewById(R.id.nombreItem);

				// Android also reports the first selection once layout is done, so ciudadRegistro
				// gets a value even if the user never touches the spinner.
				ciudadRegistro = ((ObjetoClase) parent.getItemAtPosition(pos))
						.getId();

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

		// Maps the session city id to a list position. Ids 1 to 6 match their positions, then 8→7,
		// 9→8, 11→9 and 12→10; any other id leaves position 0, the placeholder, which blocks
		// sending.
		switch (session.getUserCity()) {
		case 1:
			ciudadesList.setSelection(1);
			break;
		case 2:
			ciudadesList.setSelection(2);
			break;
		case 3:
			ciudadesList.setSelection(3);
			break;
		case 4:
			ciudadesList.setSelection(4);
			break;
		case 5:
			ciudadesList.setSelection(5);
			break;
		case 6:
			ciudadesList.setSelection(6);
			break;
		case 8:
			ciudadesList.setSelection(7);
			break;
		case 9:
			ciudadesList.setSelection(8);
			break;
		case 11:
			ciudadesList.setSelection(9);
			break;
		case 12:
			ciudadesList.setSelection(10);
			break;
		default:
			break;
		}

		// "-" is the placeholder id. onClick does not check gender, so whatever id is selected is
		// sent as is.
		LinkedList<ObjetoClase> generos = new LinkedList<ObjetoClase>();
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

		// "F" selects Femenino; any other stored gender, including an empty one, selects
		// Masculino, so the placeholder is never the starting choice.
		if (session.getUserGender().equals("F")) {
			generosList.setSelection(1);
		} else {
			generosList.setSelection(2);
		}
	}

	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Static nested fragment, so it has no reference to the activity and passes the date back
	 * through the static fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog opens at today's date, not at the stored birth date.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					year, month, day);

			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are zero-based, hence the +1. Picking 5 March 2000 gives month 2,
			// shows "5/3/2000" and sets monthSend to 3.
			nacimientoEditText.setText(day + "/" + (month + 1) + "/" + year);

			yearSend = year;
			monthSend = month + 1;
			daySend = day;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actualizar, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// cedulaRegistro is filled only by a send attempt, so this branch runs when a deal was
		// passed and no send was tried, or the last try had an empty ID.
		if (this.cedulaRegistro.trim().matches("") && (dealEnviado != null)) {
			if (this.fromDetalle) {
				Intent myIntent = new Intent(ActualizarActivity.this,
						DetalleDealActivity.class);				
				
				// The parent deal, when present, takes priority as the detail screen's "DEAL".
				if (dealPadre != null) {
					myIntent.putExtra("DEAL", dealPadre);
				} else {
					myIntent.putExtra("DEAL", dealEnviado);
				}
				// CLEAR_TOP brings back an existing detail activity in the task and drops the
				// activities above it.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					  	Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				overridePendingTransition(R.anim.push_left, R.anim.push_right);
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	// Para las animaciones
	@Override
	public void startActivity(Intent intent) {
		// Applies the slide-in animation to every activity start made here, including those in
		// redirect and onBackPressed.
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// Para las animaciones
	@Override
	public void finish() {
		// Matching slide-out animation whenever this activity closes.
		super.finish();
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so Analytics counts this screen's visible time.
		EasyTracker.getInstance(this).activityStart(this); // Analytics
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); // Analytics
	}

	/**
	 * Any result other than 1 does nothing, leaving the user on the form.
	 */
	public void redirect(int resultado) {
		
		if (resultado == 1) {
			int idUsuario = session.getUserId();
			// The int user id is converted to Long because the event value parameter takes a Long.
			Long idLong = Long.parseLong(String.valueOf(idUsuario));
			tracker.send(MapBuilder.createEvent("ui_action", // Event category
																// (required)
					"touch", // Event action (required)
					"user_update", // Event label
					idLong).build()); // Event value

			// With no deal, the user goes to MainActivity. Otherwise the detail screen reopens
			// with the same deal and parent extras this activity received, plus FROMDETALLE set to
			// true.
			if (dealEnviado == null) {
				Intent myIntent = new Intent(ActualizarActivity.this,
						MainActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			} else {
				Intent myIntent = new Intent(ActualizarActivity.this,
						DetalleDealActivity.class);
				myIntent.putExtra("DEAL", dealEnviado);
				if (dealPadre != null) {
					myIntent.putExtra("DEALPADRE", dealPadre);
				}
				myIntent.putExtra("FROMDETALLE", true);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mostrarPickerActualizar:
			showDatePickerDialog(view);
			break;
		case R.id.aceptarActualizarBtn:
			// success starts true and is cleared by the first failing check, which also sets the
			// toast text.
			boolean success = true;
			String mensajeToast = "";

			try {

				nombreRegistro = nombreEditText.getText().toString();
				apellidoRegistro = apellidoEditText.getText().toString();
				cedulaRegistro = cedulaEditText.getText().toString();
				emailRegistro = emailEditText.getText().toString();
				telefonoRegistro = telefonoEditText.getText().toString();
				celularRegistro = celularEditText.getText().toString();
				nacimientoRegistro = nacimientoEditText.getText().toString();

				// Checks run in this order and stop at the first failure: ID not empty, ID of 4 to
				// 8 digits, city not the placeholder, then phone and cellphone, which are checked
				// only when non-empty.
				if (cedulaRegistro.trim().matches("")) {
					success = false;
					mensajeToast = "El campo Cédula no puede estar vacio";

					OperacionesBasicas
							.showToastMessage(this, mensajeToast);

				} else if (!cedulaRegistro.matches("[0-9]{4,8}")) {
					success = false;
					mensajeToast = "Ingrese una cédula válida. Ej:12345678";
					OperacionesBasicas
							.showToastMessage(this, mensajeToast);

				} else if (ciudadRegistro.equals("0")) {
					success = false;
					mensajeToast = "Debes seleccionar una ciudad";
					OperacionesBasicas
							.showToastMessage(this, mensajeToast);

				} else if (!telefonoRegistro.trim().matches("")
						&& !telefonoRegistro
								.matches("[0-9]{3,4}[0-9]{3}[0-9]{2}[0-9]{2}")) {
					// The phone pattern is three or four digits followed by seven, so 10 or 11
					// digits in all; "0212123456" passes as 3+7.
					success = false;
					mensajeToast = "Coloque un número teléfono válido. Ej: 0212123456.";
					OperacionesBasicas
							.showToastMessage(this, mensajeToast);

				} else if (!celularRegistro.trim().matches("")
						&& !celularRegistro
								.matches("(0414|0416|0412|0424|0426|414|416|412|424|426)[0-9]{3}[0-9]{2}[0-9]{2}")) {
					// The cellphone must start with one of the listed operator prefixes, with or
					// without a leading 0, and be followed by exactly seven digits, for example
					// "04161234567" or "4161234567".
					success = false;
					mensajeToast = "Coloque un número célular válido.Ej: 0412123456";
					OperacionesBasicas
							.showToastMessage(this, mensajeToast);

				}

				// Parameters are built only when every check passed.
				if (success) {
					ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
					parametros.add(new BasicNameValuePair("userId", Integer
							.toString(session.getUserId())));
					parametros.add(new BasicNameValuePair("city",
							ciudadRegistro));
					parametros
							.add(new BasicNameValuePair("gender", generoRegistro));

					// The birth date comes from the static ints, not from the text field, and has
					// no zero padding: 1990, 5, 7 gives "1990-5-7".
					nacimientoRegistro = Integer.toString(yearSend) + "-"
							+ Integer.toString(monthSend) + "-"
							+ Integer.toString(daySend);

					parametros.add(new BasicNameValuePair("birthdate",
							nacimientoRegistro));
					parametros
							.add(new BasicNameValuePair("phone", telefonoRegistro));
					parametros.add(new BasicNameValuePair("cellphone",
							celularRegistro));

					parametros.add(new BasicNameValuePair("identifier",
							cedulaRegistro));

					String id = "actualizarUsuario";
					String URL = "https://api.shop.example/usuarioswebs/updateUser.json";

					// The task gets this activity, the operation id and the parameters, and is
					// started with the endpoint URL.
					task = new Servicio(this, id, parametros);
					task.execute(URL);
				}

			} catch (Exception e) {
				mensajeText.setText("Ha ocurrido un error");
				mensaje.show();
			}
			break;
		default:
			break;
		}

	}
}
