package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.Pago;
import com.beldavo.mobile.aprovechamobile.entidades.TarjetaHabiente;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CompraResultadoActivity extends MyActivity implements View.OnClickListener {

	// Usuario data
	Compra compraEnviada;
	Deal dealEnviado;
	TarjetaHabiente th;
	String cuentaSeleccionada;

	// Operation control
	int resBalance;
	Servicio task;
	Tracker tracker;

	// Activity views
	TextView textView1;
	ManejoSesion session;

	View siguienteBtn;

	// Regalar
	String nameFriends = "";
	String emailFriends = "";
	ArrayList<String> nombreRegalos;
	ArrayList<String> emailRegalos;

	String numeroReferencia;

	// Other variables
	int statusCompra;
	int idCompra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_null_deal);

		this.tracker = GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");

		session = ManejoSesion.getInstancia();
		// The session is a shared instance and is re-bound to this activity's context.
		session.setContext(this);
		
		// Getting general data
		this.compraEnviada = (Compra) getIntent().getSerializableExtra("COMPRA");
		this.dealEnviado = compraEnviada.getDeal();
		this.textView1 = (TextView) findViewById(R.id.textView1);
		this.resBalance = -1;
		// Starts at 3, the same "still in process" value setStatusCompra polls on, until the
		// server reports a real status.
		this.statusCompra = 3;

		// Types 2 and 3 carry an account and reference, and type 1 carries card holder data. Type
		// 4 reads neither.
		if (compraEnviada.getTipo() == 2 || compraEnviada.getTipo() == 3) { // Data
			this.cuentaSeleccionada = getIntent().getStringExtra("CUENTA");
			this.numeroReferencia = getIntent().getStringExtra("REFERENCIA");
		} else if (compraEnviada.getTipo() == 1) { // Data TDC

			this.th = (TarjetaHabiente) getIntent().getSerializableExtra("TH");

		}

		// If has balance (balance)
		if (compraEnviada.getConBalance() == 1) {
			// Defaults to -1 when the extra is missing, the same value set when no balance is
			// used.
			this.resBalance = getIntent().getIntExtra("RESBALANCE", -1);
		}

		// If its a gift. Take friends data.
		if (compraEnviada.getIsGift() == 1) {
			nombreRegalos = getIntent().getStringArrayListExtra("NOMBRES");
			emailRegalos = getIntent().getStringArrayListExtra("CORREOS");
			armarRegalos();
		}

		callService();

	}

	/**
	 * Creates the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compra_resultado, menu);
		return true;
	}

	public void setFail() {

		String tipoPago;
		if (this.compraEnviada.getTipo() == 1) {
			tipoPago = "deal_payment_fail_tdc";
		} else if (this.compraEnviada.getTipo() == 2) {
			tipoPago = "deal_payment_fail_deposito";
		} else if (this.compraEnviada.getTipo() == 3) {
			tipoPago = "deal_payment_fail_transferencia";
		} else {
			tipoPago = "deal_payment_fail_balance";
		}

		int idDeal = this.dealEnviado.getId();

		// send tag message
		Long idLong = Long.parseLong(String.valueOf(idDeal));
		tracker.send(MapBuilder.createEvent("ui_action", "touch", tipoPago, idLong).build());

		Intent myIntent = new Intent(this, MainActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
		this.startActivity(myIntent);
	}

	/**
	 * Call get balance service.
	 */
	public void callBalance() {

		String id = "callBalanceCompraResultado";

		// Creando los pares de valores.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

		// UserID to check balance
		parametros.add(new BasicNameValuePair("userId", Integer.toString(session.getUserId())));

		// Creates a new task
		this.task = new Servicio(this, id, parametros);

		// Execute the task and sends the nameValuePairs
		this.task.execute("https://api.deals.example/usuarioswebs/getCurrentBalance.json");

	}

	/**
	 * Set user new balance.
	 */
	public void setBalance(int balance) {
		session.setUserBalance(balance);
	}

	/**
	 * Call the purchase service.
	 */
	public void callService() {

		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

		// Normal purchase parameters
		parametros.add(new BasicNameValuePair("payment_type_id", Integer.toString(this.compraEnviada.getTipo())));
		parametros.add(new BasicNameValuePair("user_id", Integer.toString(this.compraEnviada.getIdUsuario())));
		parametros.add(new BasicNameValuePair("deal_id", Integer.toString(this.dealEnviado.getId())));
		parametros.add(new BasicNameValuePair("amount", Integer.toString(this.compraEnviada.getCantidad())));
		parametros.add(new BasicNameValuePair("pay_with_balance", Integer.toString(this.compraEnviada.getConBalance())));
		parametros.add(new BasicNameValuePair("is_gift", Integer.toString(this.compraEnviada.getIsGift())));

		if (this.compraEnviada.getIsGift() == 1) {

			parametros.add(new BasicNameValuePair("gift_names", this.nameFriends));
			parametros.add(new BasicNameValuePair("gift_mails", this.emailFriends));

		}

		if (this.compraEnviada.getTipo() == 2 || this.compraEnviada.getTipo() == 3) {
			parametros.add(new BasicNameValuePair("account_id", this.cuentaSeleccionada));
			parametros.add(new BasicNameValuePair("account_reference", this.numeroReferencia));

		} else if (this.compraEnviada.getTipo() == 1) { // Si es Tarjeta de Crédito
			parametros.add(new BasicNameValuePair("tdc_number", this.th.getNumeroTarjeta()));
			parametros.add(new BasicNameValuePair("tdc_cvv", this.th.getCodigoSeguridad()));
			parametros.add(new BasicNameValuePair("tdc_exp_date", this.th.getFechaVencimientoTarjeta()));
			// First name and surname are joined with a single space.
			parametros.add(new BasicNameValuePair("tdc_user_name", this.th.getNombre() + " " + this.th.getApellido()));
			// The nationality value goes directly in front of the ID number with no separator.
			parametros.add(new BasicNameValuePair("tdc_user_id", this.th.getNacionalidad() + this.th.getCedula()));

		}

		String id;

		// Every type other than 1, including 4 (balance) and any unknown value, is sent under the
		// "enviarCompra" task id; only card purchases use "enviarCompraTdc".
		if (this.compraEnviada.getTipo() != 1) { // if it is not a credit card purchase
			id = "enviarCompra";
		} else { // It is a credit card purchase
			id = "enviarCompraTdc";
		}

		// Create a new task
		this.task = new Servicio(this, id, parametros);
		// Execute the task and sends the nameValuePairs
		this.task.execute("https://api.deals.example/compras/setPurchase.json");
	}

	/**
	 * Call check status purchase service
	 */
	public void callServiceCheckStatus() {

		String id = "checkCompra";

		// Creando los pares de valores.
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

		// idCompra stays 0 until setCompraResultado stores the id returned for the purchase, so
		// that call has to come before any status check.
		parametros.add(new BasicNameValuePair("purchase_id", Integer.toString(this.idCompra)));

		// Creates a new task
		this.task = new Servicio(this, id, parametros);

		// Execute the task and sends the nameValuePairs
		this.task.execute("https://api.deals.example/compras/getPurchase.json");
	}

	/**
	 * Manejo de OnBackPressed.
	 * 
	 * @return void
	 */
	@Override
	public void onBackPressed() {

		Intent myIntent = new Intent(this, MainActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		overridePendingTransition(R.anim.push_left, R.anim.push_right);
		this.startActivity(myIntent);
	}

	public void setCompraResultado(Compra compra) {

		this.idCompra = compra.getId();

	}

	/**
	 * Set Status Purchase
	 * 
	 * @param compra
	 * @param pago
	 */
	public void setStatusCompra(Compra compra, Pago pago) {

		// A null purchase is ignored. For any status other than 3, pago must be non-null because
		// its voucher is read.
		if (compra != null) {

			this.statusCompra = compra.getStatus();

			// Status 3: purchase still in process, check again
			if (this.statusCompra == 3) {

				callServiceCheckStatus();

			} else {

				// Obtiene voucher si es TDC
				String voucher = pago.getVoucher();

				// Genera mensaje alusivo a la compra.
				setResultTDCCopy(voucher);
			}
		}

	}

	/**
	 * Actualiza vista e informa al usuario se la compra fue aprobada
	 */
	public void setResult() {

		setContentView(R.layout.compra_dt_aprobada);

		TextView successCopy = (TextView) findViewById(R.id.successText);

		String tipoPago = "";

		// Types 2 and 3 share the same copy and differ only in the analytics label. Type 4 gets
		// the balance copy. Any other type leaves the text unset and sends an empty label.
		if (this.compraEnviada.getTipo() == 2 || this.compraEnviada.getTipo() == 3) {

			successCopy.setText(getResources().getString(R.string.mensaje_success_dt));
			if(this.compraEnviada.getTipo() == 2){
				tipoPago = "deal_payment_sucess_deposito";
			}else{
				tipoPago = "deal_payment_sucess_transferencia";
			}

		} else if (this.compraEnviada.getTipo() == 4) {

			successCopy.setText(getResources().getString(R.string.mensaje_success_tdc_balance));
			tipoPago = "deal_payment_sucess_balance";

		}

		int idDeal = this.dealEnviado.getId();

		// send tag message
		Long idLong = Long.parseLong(String.valueOf(idDeal));
		tracker.send(MapBuilder.createEvent("ui_action", "touch", tipoPago, idLong).build());

		// Approval can change the user's balance, so it is fetched again and stored through
		// setBalance.
		callBalance();

		// Actualiza el botón e implementa onClick al mismo
		siguienteBtn = this.findViewById(R.id.successSiguienteBtn);
		siguienteBtn.setOnClickListener(this);

	}

	/**
	 * show the message copied from server to the user and the vouchers
	 */
	public void setResultTDCCopy(String voucher) {

		setContentView(R.layout.compra_tdc_aprobada);

		TextView successCopy = (TextView) findViewById(R.id.successTDCText);
		TextView voucherCopy = (TextView) findViewById(R.id.TDCVoucher);
		TableLayout tl = (TableLayout) findViewById(R.id.TDCVoucherDetalles);

		// The voucher table starts visible and is hidden below only when the voucher is empty.
		tl.setVisibility(View.VISIBLE);

		// Status 1: purchase approved
		if (this.statusCompra == 1) {

			successCopy.setText(getResources().getString(R.string.mensaje_success_tdc_balance));
			int idDeal = this.dealEnviado.getId();

			// send tag message
			Long idLong = Long.parseLong(String.valueOf(idDeal));
			tracker.send(MapBuilder.createEvent("ui_action", "touch", "deal_payment_sucess_tdc", idLong).build());

		} else {

			successCopy.setText(getResources().getString(R.string.error_compra));

		}

		if (OperacionesBasicas.isNotEmptyString(voucher)) { // If has voucher

			String[] voucherMensaje;
			// split takes a regex, so the pipe must be escaped. Each piece goes on its own line,
			// e.g. "A|B" gives "A\nB\n".
			voucherMensaje = voucher.split("\\|");

			String textoVoucher = "";
			for (int j = 0; j < voucherMensaje.length; j++) {
				textoVoucher = textoVoucher + voucherMensaje[j] + "\n";
			}

			voucherCopy.setText(textoVoucher);

		} else { // If voucher is empty

			// Hide voucher
			tl.setVisibility(View.INVISIBLE);
		}

		// Actualiza botón e implementa on click
		siguienteBtn = findViewById(R.id.successTDCSiguienteBtn);
		siguienteBtn.setOnClickListener(this);
	}

	/**
	 * Concadena las listas de los amigos para mandarlas por parametro.
	 */
	public void armarRegalos() {

		// Joins the names with "|" and no trailing separator, e.g. ["Ana", "Luis"] gives
		// "Ana|Luis". An empty list leaves "". Both lists must be present when isGift is 1.
		if (nombreRegalos.size() > 0) {

			for (int x = 0; x < nombreRegalos.size(); x++) {

				if (x == (nombreRegalos.size() - 1)) {
					nameFriends = nameFriends + nombreRegalos.get(x);
				} else {
					nameFriends = nameFriends + nombreRegalos.get(x) + "|";
				}
			}

		}

		// The emails are joined separately from the names, so the two strings only line up if the
		// lists have the same order and length.
		if (emailRegalos.size() > 0) {

			for (int x = 0; x < emailRegalos.size(); x++) {

				if (x == (emailRegalos.size() - 1)) {
					emailFriends = emailFriends + emailRegalos.get(x);
				} else {
					emailFriends = emailFriends + emailRegalos.get(x) + "|";
				}
			}

		}

	}

	/**
	 * Inicia Google Analytics
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Para Google Analytics
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v) {

		// Both result layouts' buttons lead back to MainActivity the same way, clearing the stack
		// above it.
		switch (v.getId()) {
		case R.id.successSiguienteBtn:

			Intent myIntent = new Intent(this, MainActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(myIntent);

			break;

		case R.id.successTDCSiguienteBtn:

			Intent myIntent2 = new Intent(this, MainActivity.class);
			myIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(myIntent2);

			break;
		}

	}

}
