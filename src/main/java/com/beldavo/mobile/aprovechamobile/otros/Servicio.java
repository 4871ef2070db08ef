/*
 * Runs one named back-end request off the UI thread and hands the parsed reply to the activity
 * that started it. The constructor takes the context, a request id and the raw parameters.
 * onPreExecute shows a blocking progress dialog. doInBackground signs and POSTs the parameters to
 * each given URL and joins the response text. onPostExecute, back on the UI thread, picks a
 * Parsers method and an activity callback by the id, so the id decides both how the reply is
 * parsed and which activity type the context must be.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.ActualizarActivity;
import com.beldavo.mobile.aprovechamobile.CompraResultadoActivity;
import com.beldavo.mobile.aprovechamobile.ComprarActivity;
import com.beldavo.mobile.aprovechamobile.ComprobarEmailFbActivity;
import com.beldavo.mobile.aprovechamobile.CuestionarioActivity;
import com.beldavo.mobile.aprovechamobile.DetalleDealActivity;
import com.beldavo.mobile.aprovechamobile.IngresarActivity;
import com.beldavo.mobile.aprovechamobile.ListarBalancesActivity;
import com.beldavo.mobile.aprovechamobile.ListarComprasActivity;
import com.beldavo.mobile.aprovechamobile.ListarCuponesActivity;
import com.beldavo.mobile.aprovechamobile.MainActivity;
import com.beldavo.mobile.aprovechamobile.R;
import com.beldavo.mobile.aprovechamobile.RecuperarPasswordActivity;
import com.beldavo.mobile.aprovechamobile.RegistroActivity;
import com.beldavo.mobile.aprovechamobile.TDCActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Cuestionario;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.Pago;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Takes request URLs as its String arguments and delivers the joined response text, or an error
 * trace, as a String to onPostExecute.
 */
public class Servicio extends AsyncTask<String, Void, String> {

	Context context;
	private Dialog dialogo;
	private TextView textview;
	/**
	 * Caller-supplied parameters; listarDeals reads them again after the request, so the list must
	 * stay unchanged while the task runs.
	 */
	private ArrayList<NameValuePair> parametros;
	/**
	 * Form fields actually sent: the built and sorted parameters, plus kind and hash.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Digest of the sorted parameters; stays empty when no parameters were given.
	 */
	private String send = "";
	private String id = "";
	public Parsers parsers;
	ManejoSesion session;
	/**
	 * Starts true and is set for each URL by the network check; when several URLs are given, the
	 * last one decides whether onPostExecute dispatches or shows the no-connection toast.
	 */
	boolean hayConexion;
	
	public Servicio(Context context, String idServ, ArrayList<NameValuePair> param) {
		this.context = context;
		this.id = idServ;
		parametros = param;
		params = new ArrayList<NameValuePair>();
		parsers = new Parsers(context);
		// The session object is a shared singleton, so each new Servicio points it at its own
		// context.
		session = ManejoSesion.getInstancia();
		session.setContext(context);
		hayConexion = true;
	}

	@Override
	protected void onPreExecute() {
		// listarDeals gets no dialog because MainActivity clears its own loader through
		// quitLoader; for that id dialogo stays null, which the null check at the end of
		// onPostExecute relies on.
		if (!this.id.equals("listarDeals")) {
			dialogo = new Dialog(context, android.R.style.Theme_Translucent);
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setContentView(R.layout.custom_progress_dialog);
			// Not cancelable, so the user cannot close it before onPostExecute dismisses it.
			dialogo.setCancelable(false);
			dialogo.show();
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		String result = "";
		textview = (TextView) ((Activity)context).findViewById(R.id.textView1);
		
		for (int j = 0; j < urls.length; j++) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urls[j]);
			
			try {
		        //Parámetros por el método POST
				if (this.parametros != null) {
					params = OperacionesBasicas.construirParametros(this.parametros);
					if (params.size() > 0) {
						// Sorting by name makes the digest independent of the caller's order:
						// page=2, category_id=5 is hashed as category_id=5, page=2.
						Collections.sort(params, new Comparator<NameValuePair>() {
							@Override
							public int compare(NameValuePair o1, NameValuePair o2) {
								return o1.getName().compareTo(o2.getName());
							}
						});
					}
					// The sorted fields are combined with the fixed key and then reduced with md5;
					// kind and hash are appended afterwards, so neither is part of the digest.
					send = OperacionesBasicas.hash(params, "HASH_SECRET_PLACEHOLDER");
					send = OperacionesBasicas.md5(send);
				}
		        params.add(new BasicNameValuePair("kind", "2"));
		        params.add(new BasicNameValuePair("hash", send));
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
				
				// The body is built before this check, but nothing is sent when the device has no
				// usable network, and result then stays empty for this URL.
				if (isNetworkAvailable(context)) {
					hayConexion = true;
					//Ejecutamos y obtenemos respuesta
					HttpResponse resp = client.execute(httppost);
					//convertimos a string la respuesta						
					HttpEntity entity = resp.getEntity();
					InputStream is = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					// Lines are joined without their line breaks, and replies from several URLs
					// are appended to the same string.
					while ((line = reader.readLine()) != null) {
		        		result += line;
			        }
				} else {
					hayConexion = false;
				}
			} catch (Exception e) {
				// Any failure in building, sending or reading replaces result with the stack trace
				// text, which onPostExecute still passes to the parser chosen by id.
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				result = sw.toString();
			}
			// The client is shut down after every URL, whether or not the request succeeded.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Each branch casts context to the activity that issues that id, so a Servicio must be
		// started from that activity type; an unknown id matches no branch and gets no callback.
		if (hayConexion) {
			if (this.id.equals("recuperarPass")) {
				int resultado = parsers.parseReinicioPass(result);
				((RecuperarPasswordActivity)context).redirect(resultado);
			} else if (this.id.equals("iniciarSesion")) {
				int resultado = parsers.parseRegistrarIniciar(result, this.id);
				((IngresarActivity)context).redirect(resultado);
			} else if (this.id.equals("iniciarComprobar")) {
				int resultado = parsers.parseRegistrarIniciar(result, this.id);
				((ComprobarEmailFbActivity)context).redirect(resultado);
			} else if (this.id.equals("registrarUsuario")) {
				int resultado = parsers.parseRegistrarIniciar(result, this.id);
				((RegistroActivity)context).redirect(resultado);
			} else if (this.id.equals("actualizarUsuario")) {
				int resultado = parsers.parseRegistrarIniciar(result, this.id);
				((ActualizarActivity)context).redirect(resultado);
			} else if (this.id.equals("listarCupones")) {
				parsers.parseCupones(result);
				((ListarCuponesActivity)context).setArrayCupones();
				((ListarCuponesActivity)context).setListas();
			} else if (this.id.equals("listarBalances")) {
				parsers.parseBalances(result);
				((ListarBalancesActivity)context).callBalance();
			} else if (this.id.equals("callBalance")) {
				int balance = parsers.parseBalanceCantidad(result);
				((ComprarActivity)context).setBalance(balance);
			} else if (this.id.equals("callBalanceCompraResultado")) {
				int balance = parsers.parseBalanceCantidad(result);
				((CompraResultadoActivity)context).setBalance(balance);
			} else if (this.id.equals("callBalanceListarBalance")) {
				int balance = parsers.parseBalanceCantidad(result);
				((ListarBalancesActivity)context).setBalance(balance);
			} else if (this.id.equals("listarCompras")) {
				parsers.parseCompras(result);
				((ListarComprasActivity)context).setArrays();
				((ListarComprasActivity)context).setListas();
			} else if (this.id.equals("listarDeals")) {
				// Defaults apply when the caller omits a field or sends it empty: category 0, page
				// 1, type 1. For example, page set to an empty string keeps 1, and page set to 3
				// gives 3.
				String category = "0";
				int pag = 1;
				String type = "1";
				for (int i = 0; i < parametros.size(); i++) {
					if (parametros.get(i).getValue().length() > 0) {
						if (parametros.get(i).getName().equals("category_id")) {
							category = parametros.get(i).getValue();
						}
						if (parametros.get(i).getName().equals("page")) {
							pag = Integer.parseInt(parametros.get(i).getValue());
						}
						if (parametros.get(i).getName().equals("type_id")) {
							type = parametros.get(i).getValue();
						}
					}
				}
				// The parse is tied to the category, page and type that were sent, and type also
				// selects which list MainActivity fills.
				ArrayList<Deal> ofertas = parsers.parseDeals(result, category, pag, type);
				
				((MainActivity)context).setArrays(ofertas, type);
				((MainActivity)context).setListas(type);
				((MainActivity)context).quitLoader();
			} else if (this.id.equals("detalleDeal")) {
				Deal oferta = parsers.parseDetalleDeal(result);
				if (oferta != null) {
					((DetalleDealActivity)context).colocarDetalles(oferta);
					((DetalleDealActivity)context).setMap();
				} else {
					OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error");
				}
			} else if (this.id.equals("enviarCompra")) {
				try {
					// A JSON error in the reply is handled the same way as a negative result.
					if (parsers.parserResult(result)) {
						((CompraResultadoActivity)context).setResult();
					} else {
						((CompraResultadoActivity)context).setFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((CompraResultadoActivity)context).setFail();
				}
			} else if (this.id.equals("enviarCompraTdc")) {
				// A card purchase reply is shown only when it parses into a Compra; the activity
				// is then asked to check the purchase status, otherwise the purchase is marked
				// failed.
				Compra compra = parsers.parseCompraTDC(result);
				if (compra != null) {
					((CompraResultadoActivity)context).setCompraResultado(compra);
					((CompraResultadoActivity)context).callServiceCheckStatus();
				} else {
					((CompraResultadoActivity)context).setFail();
				}
				
			} else if (this.id.equals("confirmarUsuario")) {
				int confiabilidad = parsers.parserClienteConfiable(result);
				((TDCActivity)context).setConfiabilidad(confiabilidad);
			} else if (this.id.equals("listarPreguntas")) {
				Cuestionario cuestionario = parsers.parserCuestionario(result);
				if (cuestionario != null) {
					((CuestionarioActivity)context).setCuestionario(cuestionario);
				}
			} else if (this.id.equals("enviarCuestionario")) {
				try {
					((CuestionarioActivity)context).redireccionar(parsers.parserResult(result));
				} catch (JSONException e) {
					e.printStackTrace();
					((CuestionarioActivity)context).redireccionar(false);
				}
			} else if (this.id.equals("checkCompra")) {
				// The status reply must yield both a Compra and a Pago from the same text; if
				// either is missing, only an error toast is shown.
				Compra compra = parsers.parseCompraTDC(result);
				Pago pago = parsers.parserPago(result);
				if (compra != null && pago != null) {
					((CompraResultadoActivity)context).setStatusCompra(compra, pago);
				} else {
					OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error");
				}
			} else if (this.id.equals("iniciarFb")) {
				// Code 1 means the reply is read as an ordinary sign-in; -101 makes the activity
				// run its existence check; any other value leads to no callback.
				int respuesta = parsers.parserResultFb(result);
				if (respuesta == 1) {
					int resultado = parsers.parseRegistrarIniciar(result, "iniciarSesion");
					((IngresarActivity)context).redirect(resultado);
				} else if (respuesta == -101) {
					((IngresarActivity)context).checkExisteEnAprovecha();
				}
			} else if (this.id.equals("iniciarSesionViaFb")) {
				// A null user id ends the flow with no callback, apart from the dialog being
				// dismissed below.
				String userId = parsers.parserIniciarSesionViaFacebook(result);
				if (userId != null) {
					((ComprobarEmailFbActivity)context).callServiceMerge(userId);
				}
			}
		} else {
			OperacionesBasicas.showToastMessage(context, "No tienes conexi\u00f3n");
		}
		// Runs after every branch, including the no-connection case, so the blocking dialog is
		// closed once the reply has been handled.
		if (dialogo != null) {
			dialogo.dismiss();
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected or connecting,
	 * available, and connected.
	 */
	public boolean isNetworkAvailable(Context ctx) {  
	    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
	}
}
