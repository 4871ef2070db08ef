/*
 * Turns the JSON text returned by the web service into entity objects and copies many of them into
 * shared singletons: the Usuario instance, the ListadoDeals flags and the ManejoSesion store.
 * Almost every public parser first reads the top-level "Result" object, continues only when
 * OperacionesBasicas.isNotEmptyJson accepts it, and otherwise shows its "Message" as a toast
 * through the constructor's Context. Paged lists such as purchases, coupons and deals are kept in
 * the session as JSON chunks joined by "@#", and the parse helpers split on that marker and parse
 * each chunk again. parseDealGeneric and parseEmpresa are the shared builders; a string selector
 * picks which fields they read. Most methods catch their own exceptions and return a sentinel (-1,
 * -2, null or an empty list), so callers have to check the return value.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.content.Context;
import android.content.Intent;

import com.beldavo.mobile.aprovechamobile.entidades.Balance;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Cuestionario;
import com.beldavo.mobile.aprovechamobile.entidades.Cupon;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.Empresa;
import com.beldavo.mobile.aprovechamobile.entidades.ListadoDeals;
import com.beldavo.mobile.aprovechamobile.entidades.Pago;
import com.beldavo.mobile.aprovechamobile.entidades.Pregunta;
import com.beldavo.mobile.aprovechamobile.entidades.Respuesta;
import com.beldavo.mobile.aprovechamobile.entidades.Usuario;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parsers {
	/**
	 * Used only to show toasts and to hand to the session; every parser that reports an error
	 * needs it.
	 */
	Context context;
	
	//Class objects
	ManejoSesion session = ManejoSesion.getInstancia();
	/**
	 * Shared user object that the purchase, coupon, balance and login parsers fill in place
	 * instead of returning their results.
	 */
	Usuario usuario = Usuario.getInstancia();	
	/**
	 * Holds the per-group "empty" flags that parserArrayCompra and parserArrayCupones set.
	 */
	ListadoDeals listadoDeals = ListadoDeals.getInstancia();
	ArrayList<Deal> listadoOfertas;
	Intent myIntent;
	
	/**
	 * The context is also passed to the session, so the session's own operations run against the
	 * same Context as the toasts.
	 */
	public Parsers(Context context){
		this.context = context;

		this.session.setContext(context);
		this.listadoOfertas = new ArrayList<Deal>();
	}
	
	/*********************<Ingreso y Registro de Usuario>*********************/
	public String parserIniciarSesionViaFacebook(String result){
		// Stays null when the Result is empty or parsing fails, so callers can treat null as "no
		// user".
		String userId = null;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");

			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				JSONObject UserObject = ResultObject.getJSONObject("User");
				userId = UserObject.getString("id");
			}else{
				// An empty Result holds only the service's explanation, which is shown to the user
				// as is.
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
		} catch (Exception e) {
			OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error");
		}
		
		return userId;
	}
	
	/**
	 * Returns 1 once the user has been loaded and a login session created, otherwise -1;
	 * cadenaAlerta only chooses the toast and has no effect on parsing.
	 */
	public int parseRegistrarIniciar(String result, String cadenaAlerta){
		int success=-1;
		
		try {
			JSONObject jsonResult = new JSONObject(result);		
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				JSONObject UserObject = ResultObject.getJSONObject("User");
								
				// The service sends numbers as strings, so each one goes through Integer.parseInt;
				// a non-numeric value throws, is caught below and returns -1, and any setters
				// already run leave the singleton partly updated.
				usuario.setId(Integer.parseInt(UserObject.getString("id")));
				usuario.setCedula(UserObject.getString("cedula"));
				usuario.setNombre(UserObject.getString("nombre"));
				usuario.setApellido(UserObject.getString("apellido"));
				usuario.setEmail(UserObject.getString("email"));
				usuario.setSexo(UserObject.getString("sexo"));
				usuario.setFechaNacimiento(UserObject.getString("fechaNacimiento"));
				usuario.setTelefono(UserObject.getString("telefono"));
				usuario.setCelular(UserObject.getString("celular"));
				usuario.setCiudad(Integer.parseInt(UserObject.getString("ciudad")));
				usuario.setClubMovistar(Integer.parseInt(UserObject.getString("clubMovistar")));
				usuario.setNumeroClub(UserObject.getString("numeroClub"));
				usuario.setBalance(Integer.parseInt(UserObject.getString("balance")));
				usuario.setNewsletterId(Integer.parseInt(UserObject.getString("newsletterId")));
				
				// Runs only after every field has been read, so a failed parse never creates a
				// login session.
				session.createLoginSession(usuario);
				
				//Mostrando alerta
				if(cadenaAlerta.equals("registrarUsuario")){
					OperacionesBasicas.showToastMessage(context, "Se ha registrado con éxito");
				}
				
				else if(cadenaAlerta.equals("iniciarSesion")||cadenaAlerta.equals("iniciarComprobar")){
					OperacionesBasicas.showToastMessage(context, "Bienvenido");					
				}
				
				else if(cadenaAlerta.equals("actualizarUsuario")){
					OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
				}
				
				success = 1;
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
		} catch (Exception e) {
			OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error");
		}
		
		return success;
	}
		
	/**
	 * Returns 1 on success and -1 otherwise; on both paths the service's Message is what the user
	 * sees.
	 */
	public int parseReinicioPass(String result){	
		int success = -1;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			// Read before the branch, so a Result without "Message" throws and returns -1 even
			// when it is not empty.
			String mensaje = ResultObject.getString("Message");			
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){				
				OperacionesBasicas.showToastMessage(context, mensaje);
				success = 1;
			}else{
				mensaje = ResultObject.getString("Message");			
				OperacionesBasicas.showToastMessage(context, mensaje);
			}
			
		} catch (Exception e) {
			OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error");
		}
		
		return success;
	}
	
	/************************<Lista de Compras>***********************/
	public void parseCompras(String result){
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){

				JSONObject purchase = ResultObject.getJSONObject("Purchases");
				String compras;
				
				if(this.session.getUserPurchases()!=null){
					// Builds the "@#"-joined store; with an earlier chunk "A" and a new page "B"
					// the result is "A@#B".
					compras=""+this.session.getUserPurchases()+"@#"+purchase.toString();
				}else{
					compras=""+purchase.toString();
				}
				
				// Parsed before it is saved, so a bad page is not kept for the later loads.
				this.parseCompra(compras);
				this.session.setUserPurchases(compras);
				
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}						
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	
	/**
	 * Every chunk is parsed, not only the newest, so each call adds the purchases of every stored
	 * page to the Usuario lists.
	 */
	public void parseCompra(String compraEnviado) throws JSONException{	
			
		String[] cupones = compraEnviado.split("@#");
			
		for(int j=0; j<cupones.length; j++){
			
			// Each chunk is an object keyed by status code; keys "0", "1", "3" and "4" must all be
			// present, or getJSONArray throws and the caller's catch ends the parse.
			JSONObject compra = new JSONObject(cupones[j]);
			
			JSONArray comprasIncompletas = compra.getJSONArray("0");
			JSONArray comprasCompletas = compra.getJSONArray("1");
			JSONArray comprasEnProceso = compra.getJSONArray("3");
			JSONArray comprasRechazadas = compra.getJSONArray("4");
			
			// Chunks are handled in order, so the ListadoDeals "empty" flags end up describing the
			// last chunk; if chunk A has purchases in group 0 and chunk B does not, compras0_vacio
			// ends true.
			parserArrayCompra(comprasIncompletas,0);
			parserArrayCompra(comprasCompletas,1);
			parserArrayCompra(comprasEnProceso,3);
			parserArrayCompra(comprasRechazadas,4);
		}
	}
	
	/*****************<Lista de Cupones>*****************/
	public String parseCupones(String result){
		// Starts as the raw response, so an empty Result hands the whole response back to the
		// caller.
		String cuponesFinal=result;	
		String cuponesCargados;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				
				//Aqui cargo los cupones nuevos que me envio el servicio
				JSONObject cupon = ResultObject.getJSONObject("Coupons");
				cuponesFinal=cupon.toString();
				
				//Verificamos si en la sesion tiene cupones guardados
				if(this.session.getUserCoupons()!=null){
					cuponesCargados=""+this.session.getUserCoupons()+"@#"+cuponesFinal;
				}else{
					cuponesCargados=""+cuponesFinal;
				}
				
				//Guardamos el resultado de la concatenacion de cupones y lo parseamos
				this.session.setUserCoupons(cuponesCargados);
				this.parseCupon(cuponesCargados);
				
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
			return cuponesFinal;
		} catch (Exception e) {
			return e.getMessage();
		}		
	}
	
	/**
	 * Same chunk loop as parseCompra, but a coupon chunk uses status keys "0", "2" and "3".
	 */
	public void parseCupon(String cuponEnviado) throws JSONException{
		
		String[] cupones = cuponEnviado.split("@#");
		
		for(int j=0; j<cupones.length; j++){
			
			JSONObject cupones1 = new JSONObject(cupones[j]);
			
			JSONArray cuponesActivos = cupones1.getJSONArray("0");
			JSONArray cuponesUsados = cupones1.getJSONArray("2");
			JSONArray cuponesExpirados = cupones1.getJSONArray("3");
			
			parserArrayCupones(cuponesActivos,0);
			parserArrayCupones(cuponesUsados,2);
			parserArrayCupones(cuponesExpirados,3);
		}
		
	}
	
	/**************<Balances>*****************/
	public int parseBalanceCantidad(String result){
		int balance = -1;
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){			
				JSONObject userObject = ResultObject.getJSONObject("User");
				// Only JSONException is caught here, so a non-numeric "balance" throws
				// NumberFormatException out of the method.
				balance = Integer.parseInt(userObject.getString("balance"));
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return balance;
	}
	
	/*******************<Balances>*****************/
	public void parseBalances(String result){		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				JSONArray userBalance = ResultObject.getJSONArray("Balance");
				String balances = userBalance.toString();
				this.session.setUserBalances(balances);
				parseBalance(balances);				
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
		} catch (Exception e) {
			e.getMessage();
		}
	}	
	
	/**
	 * Accepts the JSON array text saved by parseBalances; each element wraps its fields in a
	 * "Movimientosbalance" object.
	 */
	public void parseBalance(String balanceEnviado)throws JSONException{
		
		JSONArray balancesCadena = new JSONArray(balanceEnviado);			
		
		for(int i=0; i<balancesCadena.length(); i++){					
			
			Balance balance = new Balance();					
			JSONObject movimientoBalanceObject = balancesCadena.getJSONObject(i);
			JSONObject movimientosBalanceObject = movimientoBalanceObject.getJSONObject("Movimientosbalance");
			
			balance.setId(Integer.parseInt(movimientosBalanceObject.getString("id")));
			balance.setIdUsuario(Integer.parseInt(movimientosBalanceObject.getString("idUsuario")));
			balance.setIdCompra(Integer.parseInt(movimientosBalanceObject.getString("idCompra")));
			balance.setMonto(Integer.parseInt(movimientosBalanceObject.getString("monto")));
			balance.setFecha(movimientosBalanceObject.getString("fecha"));
			balance.setTipo(movimientosBalanceObject.getString("tipo"));
			balance.setDetalle(movimientosBalanceObject.getString("detalle"));
			
			// Only tipo "+" counts as a credit; any other value, such as "-", goes to
			// balancesContra.
			if(balance.getTipo().equals("+"))
				usuario.balancesFavor.add(balance);
			else
				usuario.balancesContra.add(balance);

		}
	}
	
	
	/************************<Deals>******************************/
	public ArrayList<Deal> parseDeals(String result, String categoriaCargada, int pagina, String productEnviado){	
		String dealsCargados = "";
		String deal = "";
		JSONObject dealPrincipalObject = null;
		ArrayList<Deal> ofertas = new ArrayList<Deal>();
		// Replaced by parseDealPrincipal's result only when a main deal is present.
		Deal pivote = new Deal();
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");				
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				
				// The main deal is read only on the first page (pagina 0 or 1) of category "0",
				// and only when "MainDeal" is not empty.
				if(pagina<2 && categoriaCargada.equals("0") && OperacionesBasicas.isNotEmptyString(ResultObject.getString("MainDeal"))){
					dealPrincipalObject = ResultObject.getJSONObject("MainDeal");
					deal = dealPrincipalObject.toString();
				}
				
				JSONArray dealsCargar = ResultObject.getJSONArray("Deals");
				dealsCargados = dealsCargar.toString();
				String dealsSesion;
				
				/*++++++++++++++++  Guardar nuevos Deals en la sesion ++++++++++++++++++*/
				if(productEnviado.equals("1")){
					if(this.session.getDealsAprovecha()!=null){
						// Later pages are appended to the stored text; the main deal is not added
						// again because it is only stored when the session is still empty.
						dealsSesion=""+this.session.getDealsAprovecha()+"@#"+dealsCargados;
					}else if(dealPrincipalObject!=null)
						dealsSesion="["+dealPrincipalObject.toString()+"]@#"+dealsCargados;
					else
						dealsSesion=dealsCargados;
					
					// An empty page is not saved, so the store never gains an "@#[]" chunk.
					if(dealsCargar.length()>0)
						this.session.setDealsAprovecha(dealsSesion);
					
				}else if(productEnviado.equals("2")){
					if(this.session.getEscapesAprovecha()!=null)
						dealsSesion=""+this.session.getEscapesAprovecha()+"@#"+dealsCargados;
					else
						dealsSesion=dealsCargados;

					if(dealsCargar.length()>0)
						this.session.setEscapesAprovecha(dealsSesion);

				}else if(productEnviado.equals("3")){
					if(this.session.getProductosAprovecha()!=null)
						dealsSesion=""+this.session.getProductosAprovecha()+"@#"+dealsCargados;
					else
						dealsSesion=dealsCargados;
					
					if(dealsCargar.length()>0)
						this.session.setProductosAprovecha(dealsSesion);
				}
				
				
				/*+++++++++++ Parsear deals cargados ++++++++++++++*/
				ofertas = parseDeal(dealsCargados);
				
				// parseDeal sets no principal marker of its own, so the main deal is added here;
				// with M and page [d1,d2] the result is [M, d1, d2].
				if(OperacionesBasicas.isNotEmptyString(deal) && categoriaCargada.equals("0")){
					pivote = parseDealPrincipal(deal);
					
					if(pivote!=null){
						if(ofertas.size()>0){
							// If the first offer is already marked principal it is replaced, so
							// the list never holds two main deals at the front.
							if(ofertas.get(0).isPrincipal)
								ofertas.set(0, pivote);
							else
								ofertas.add(0, pivote);
						}else
							ofertas.add(pivote);
					}
				}
				
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
		} catch (Exception e) {
			e.getMessage();
		}
		
		return ofertas;
	}
	
	/**
	 * Builds the main deal from a {"Deal": {...}} object with the normal list fields and marks it
	 * principal, which parseDeals uses when placing it.
	 */
	public Deal parseDealPrincipal(String deal) throws JSONException{	
		
		JSONObject deal1 = new JSONObject(deal);
			
		JSONObject dealAprovecha1 = deal1.getJSONObject("Deal");			
		Deal offer = parseDealGeneric(dealAprovecha1, "dealNormal");
		offer.isPrincipal = true;		
	
		return offer;
		
	}
		
	/**
	 * Parses every "@#"-separated chunk as a JSONArray of {"Deal": {...}} wrappers and returns all
	 * offers in chunk order; any bad chunk throws out of the method.
	 */
	public ArrayList<Deal> parseDeal(String dealsEnviados) throws JSONException, IOException{		
		
		String[] deales = dealsEnviados.split("@#");
		ArrayList<Deal> ofertas = new ArrayList<Deal>();
		
		for(int k=0; k<deales.length; k++){
				
			JSONArray deal = new JSONArray(deales[k]);
			
			//Ciclo que recorre el deal, obteniendo el objeto que contiene la info completa
			for(int i=0; i<deal.length(); i++){
				
				JSONObject deal1 = deal.getJSONObject(i);										
				
				JSONObject dealAprovecha1 = deal1.getJSONObject("Deal");			
				Deal offer = parseDealGeneric(dealAprovecha1, "dealNormal");
				ofertas.add(offer);
			}
		}
	
		return ofertas;
		
	}
	
	/**
	 * Builds one deal with its detail fields, its company and its child deals; returns null when
	 * the Result is empty or any step throws.
	 */
	public Deal parseDetalleDeal(String result){
		Deal offer = null;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){			
				
				JSONObject dealMaximoPadre = ResultObject.getJSONObject("Deal");						
				JSONObject dealObject = dealMaximoPadre.getJSONObject("Deal");
				// Under Result.Deal the service nests both the deal itself and its company, so two
				// levels are read.
				JSONObject dealEmpresa = dealMaximoPadre.getJSONObject("Empresa");
							
				offer=parseDealGeneric(dealObject, "dealDetalle");			
				// parseEmpresa returns null on a missing field instead of throwing, so the deal
				// can end up with a null company.
				Empresa empresa = parseEmpresa(dealEmpresa, "empresaNormal");
				offer.setEmpresa(empresa);		
				
				// "Children" is read as a string and parsed again, so it must hold JSON array
				// text; with no children the loop is skipped and hijos stays as it was.
				JSONArray childrenMultiples = new JSONArray(ResultObject.getString("Children"));
				if(childrenMultiples.length()>0){
					for(int j=0; j<childrenMultiples.length(); j++){
						
						JSONObject childrenMultiplesObject = childrenMultiples.getJSONObject(j);
						
						JSONObject dealAprovecha1 = childrenMultiplesObject.getJSONObject("Deal");
						Deal aux = parseDealGeneric(dealAprovecha1, "dealHijo");						
						offer.hijos.add(aux);
					}
				}				
			}
			
		} catch (Exception e) {
			// Any exception, including a NumberFormatException from coordinates in parseEmpresa,
			// makes this return null, as an empty Result does.
			offer=null;
		}		
			
		return offer;
	}
	
	/**
	 * Fills a new Deal with the fields chosen by identificador: "dealCompra", "dealCupones",
	 * "dealNormal", "dealDetalle" or "dealHijo"; any other value returns a Deal with no fields
	 * set.
	 */
	public Deal parseDealGeneric(JSONObject deal, String identificador) throws NumberFormatException, JSONException{
		
		Deal dealAprovecha = new Deal();
		
		
		// Basic fields (id, titles, type and dates) shared by the purchase and coupon views.
		if(identificador=="dealCompra" || identificador=="dealCupones"){
			dealAprovecha.setId(Integer.parseInt(deal.getString("id")));
			dealAprovecha.setTitulo(deal.getString("titulo"));
			dealAprovecha.setTituloMultiple(deal.getString("tituloMultiple"));
			dealAprovecha.setTituloExt(deal.getString("tituloExt"));
			dealAprovecha.setTipo(Integer.parseInt(deal.getString("tipo")));
			dealAprovecha.setFechaFin(deal.getString("fechaFin"));
			dealAprovecha.setFechaExpCupon(deal.getString("fechaExpCupon"));
		}
		
		
		// "dealCupones" also passed the block above, so the same basic fields are read again
		// before category, special category, conditions and details are added.
		if(identificador=="dealCupones"){
			dealAprovecha.setId(Integer.parseInt(deal.getString("id")));
			dealAprovecha.setTitulo(deal.getString("titulo"));
			dealAprovecha.setTituloMultiple(deal.getString("tituloMultiple"));
			dealAprovecha.setTituloExt(deal.getString("tituloExt"));
			dealAprovecha.setTipo(Integer.parseInt(deal.getString("tipo")));
			dealAprovecha.setFechaFin(deal.getString("fechaFin"));
			dealAprovecha.setFechaExpCupon(deal.getString("fechaExpCupon"));
			
			dealAprovecha.setIdCategoria(Integer.parseInt(deal.getString("idCategoria")));
			// The JSON key is the plural "idCategoriaEspeciales", unlike the setter name.
			dealAprovecha.setIdCategoriaEspecial(Integer.parseInt(deal.getString("idCategoriaEspeciales")));
			
			if(OperacionesBasicas.isNotEmptyString(deal.getString("condiciones"))){
				// split takes a regex, so the bar is escaped; "a|b|c" gives three entries, and the
				// empty-string check means an empty field adds none.
				String[] condiciones = deal.getString("condiciones").split("\\|");
				for(int j=0; j<condiciones.length; j++){
					dealAprovecha.condiciones.add(condiciones[j]);					
				}
			}
			
			if(OperacionesBasicas.isNotEmptyString(deal.getString("detalles"))){
				String[] detalles = deal.getString("detalles").split("\\|");
				for(int j=0; j<detalles.length; j++){
					dealAprovecha.detalles.add(detalles[j]);					
				}
			}		
		}
		
		// Fields shown in list cards: ids, titles, prices, dates and photo URLs; the quantity and
		// tax fields used by the detail view are not read.
		if(identificador=="dealNormal"){
			dealAprovecha.setId(Integer.parseInt(deal.getString("id")));
			dealAprovecha.setTipo(Integer.parseInt(deal.getString("tipo")));
			dealAprovecha.setIdCiudad(Integer.parseInt(deal.getString("idCiudad")));
			dealAprovecha.setIdEmpresa(Integer.parseInt(deal.getString("idEmpresa")));
			dealAprovecha.setIdPadre(Integer.parseInt(deal.getString("idPadre")));
			dealAprovecha.setIdCategoria(Integer.parseInt(deal.getString("idCategoria")));
			
			dealAprovecha.setTitulo(deal.getString("titulo"));
			dealAprovecha.setTituloMultiple(deal.getString("tituloMultiple"));
			dealAprovecha.setTituloExt(deal.getString("tituloExt"));
			
			dealAprovecha.setPrecioReal(Integer.parseInt(deal.getString("precioReal")));
			dealAprovecha.setDescuento(Integer.parseInt(deal.getString("descuento")));
			dealAprovecha.setPrecioFinal(Integer.parseInt(deal.getString("precioFinal")));
				
			dealAprovecha.setFechaInicio(deal.getString("fechaInicio"));
			dealAprovecha.setFechaFin(deal.getString("fechaFin"));
			dealAprovecha.setFechaExpCupon(deal.getString("fechaExpCupon"));
			
			// "fotos" arrives as the text of a JSON array and is parsed a second time.
			JSONArray fotos = new JSONArray(deal.getString("fotos"));
					
			for(int j=0; j<fotos.length(); j++){									
				dealAprovecha.fotos.add(fotos.getString(j));
			}
		}
		
		// Detail fields only; id, titles and prices are not read here, so the detail Deal carries
		// no id of its own.
		if(identificador=="dealDetalle"){
							
			dealAprovecha.setCantidadMaxima(Integer.parseInt(deal.getString("cantidadMaxima")));
			dealAprovecha.setCantidadMaximaUser(Integer.parseInt(deal.getString("cantidadMaximaUser")));
			dealAprovecha.setCantidadMaximaRegalo(Integer.parseInt(deal.getString("cantidadMaximaRegalo")));
			dealAprovecha.setCuponesPorVisita(Integer.parseInt(deal.getString("cuponesPorVisita")));
			dealAprovecha.setVentasEfectivas(Integer.parseInt(deal.getString("ventasEfectivas")));
			dealAprovecha.setVentasTotales(Integer.parseInt(deal.getString("ventasTotales")));
			dealAprovecha.setRegalosEfectivos(Integer.parseInt(deal.getString("regalosEfectivos")));
			
			dealAprovecha.setInformacionAdicional(deal.getString("informacionAdicional"));
			dealAprovecha.setIndepabis(deal.getString("indepabis"));
			dealAprovecha.setIvaActual(deal.getString("ivaActual"));
			dealAprovecha.setPrecioSinIva(deal.getString("precioSinIva"));
			dealAprovecha.setIvaFinal(deal.getString("ivaFinal"));		
			dealAprovecha.setUri(deal.getString("uri"));
			
			dealAprovecha.setTipo(Integer.parseInt(deal.getString("tipo")));
			
			if(OperacionesBasicas.isNotEmptyString(deal.getString("detalles"))){
				String[] detalles = deal.getString("detalles").split("\\|");
				for(int j=0; j<detalles.length; j++){
					dealAprovecha.detalles.add(detalles[j]);					
				}
			}
			
			if(OperacionesBasicas.isNotEmptyString(deal.getString("condiciones"))){
				String[] condiciones = deal.getString("condiciones").split("\\|");
				for(int j=0; j<condiciones.length; j++){
					dealAprovecha.condiciones.add(condiciones[j]);					
				}
			}
			
		}
		
		// Child deals take the list fields except photos, together with the detail fields except
		// "uri".
		if(identificador=="dealHijo"){
			
			dealAprovecha.setId(Integer.parseInt(deal.getString("id")));
			dealAprovecha.setTipo(Integer.parseInt(deal.getString("tipo")));
			dealAprovecha.setIdCiudad(Integer.parseInt(deal.getString("idCiudad")));
			dealAprovecha.setIdEmpresa(Integer.parseInt(deal.getString("idEmpresa")));
			dealAprovecha.setIdPadre(Integer.parseInt(deal.getString("idPadre")));
			dealAprovecha.setIdCategoria(Integer.parseInt(deal.getString("idCategoria")));
			
			dealAprovecha.setTitulo(deal.getString("titulo"));
			dealAprovecha.setTituloMultiple(deal.getString("tituloMultiple"));
			dealAprovecha.setTituloExt(deal.getString("tituloExt"));
			
			dealAprovecha.setPrecioReal(Integer.parseInt(deal.getString("precioReal")));
			dealAprovecha.setDescuento(Integer.parseInt(deal.getString("descuento")));
			dealAprovecha.setPrecioFinal(Integer.parseInt(deal.getString("precioFinal")));
				
			dealAprovecha.setFechaInicio(deal.getString("fechaInicio"));
			dealAprovecha.setFechaFin(deal.getString("fechaFin"));
			dealAprovecha.setFechaExpCupon(deal.getString("fechaExpCupon"));
			
			dealAprovecha.setCantidadMaxima(Integer.parseInt(deal.getString("cantidadMaxima")));
			dealAprovecha.setCantidadMaximaUser(Integer.parseInt(deal.getString("cantidadMaximaUser")));
			dealAprovecha.setCantidadMaximaRegalo(Integer.parseInt(deal.getString("cantidadMaximaRegalo")));
			
			dealAprovecha.setCuponesPorVisita(Integer.parseInt(deal.getString("cuponesPorVisita")));
			dealAprovecha.setVentasEfectivas(Integer.parseInt(deal.getString("ventasEfectivas")));
			dealAprovecha.setRegalosEfectivos(Integer.parseInt(deal.getString("regalosEfectivos")));
			
			dealAprovecha.setInformacionAdicional(deal.getString("informacionAdicional"));
			dealAprovecha.setIndepabis(deal.getString("indepabis"));
			dealAprovecha.setIvaActual(deal.getString("ivaActual"));
			dealAprovecha.setPrecioSinIva(deal.getString("precioSinIva"));
			dealAprovecha.setIvaFinal(deal.getString("ivaFinal"));
			
			// Read separately from the other counters above, but the result is the same as reading
			// it with them.
			dealAprovecha.setVentasTotales(Integer.parseInt(deal.getString("ventasTotales")));
				
			
			if(OperacionesBasicas.isNotEmptyString(deal.getString("detalles"))){
				String[] detalles = deal.getString("detalles").split("\\|");
				for(int j=0; j<detalles.length; j++){
					dealAprovecha.detalles.add(detalles[j]);					
				}
			}
			
			if(OperacionesBasicas.isNotEmptyString(deal.getString("condiciones"))){
				String[] condiciones = deal.getString("condiciones").split("\\|");
				for(int j=0; j<condiciones.length; j++){
					dealAprovecha.condiciones.add(condiciones[j]);					
				}
			}
		}
			
		
		return dealAprovecha;
	}
	
	/*******************<Compra>**********************/
	public void parserArrayCompra(JSONArray jArray, int grupo) throws JSONException{
		
		// The flag is set from this array's size on every call, so it follows the most recent
		// array for that group.
		if(jArray.length()>0){
			switch(grupo){
				case(0):
					listadoDeals.compras0_vacio = false;
				break;
				case(1):
					listadoDeals.compras1_vacio = false;
				break;
				case(3):
					listadoDeals.compras3_vacio = false;
				break;
				case(4):
					listadoDeals.compras4_vacio = false;
				break;
			}
		}else{
			switch(grupo){
				case(0):
					listadoDeals.compras0_vacio = true;
				break;
				case(1):
					listadoDeals.compras1_vacio = true;
				break;
				case(3):
					listadoDeals.compras3_vacio = true;
				break;
				case(4):
					listadoDeals.compras4_vacio = true;
				break;
			}
		}
		
		
		if(jArray != null){
			for(int i=0; i<jArray.length(); i++){
				
				// Only id, quantity, total, status and date are read for a purchase; its deal uses
				// the short "dealCompra" field set.
				Compra compra = new Compra();
									
				JSONObject cuponObject = jArray.getJSONObject(i);
				JSONObject compraObject = cuponObject.getJSONObject("Compra");			
				JSONObject dealObject = cuponObject.getJSONObject("Deal");			
										
				compra.setId(Integer.parseInt(compraObject.getString("id")));
				compra.setCantidad(Integer.parseInt(compraObject.getString("cantidad")));
				compra.setMontoTotal(Integer.parseInt(compraObject.getString("montoTotal")));
				compra.setStatus(Integer.parseInt(compraObject.getString("status")));				
				compra.setFechaCompra(compraObject.getString("fechaCompra"));
				
				Deal deal = parseDealGeneric(dealObject, "dealCompra");
				
				compra.setDeal(deal);
				
				// A grupo outside 0, 1, 3 and 4 parses the purchase but adds it to no list.
				switch(grupo){
					
					case(0):
						usuario.comprasIncompletas.add(compra);
						break;
					
					case(1):
						usuario.comprasCompletadas.add(compra);
						break;
				
					case(3):
						usuario.comprasEnProceso.add(compra);
						break;
						
					case(4):
						usuario.comprasRechazadas.add(compra);
						break;
				}
			}
		}
	}
	
	/*******************<Cupon>****************************/
	public void parserArrayCupones(JSONArray jArray, int grupo) throws JSONException{
		
		if(jArray.length()>0){
			switch(grupo){
				case(0):
					listadoDeals.cupones0_vacio = false;
				break;
				case(2):
					listadoDeals.cupones2_vacio = false;
				break;
				case(3):
					listadoDeals.cupones3_vacio = false;
				break;			
			}
		}else{
			switch(grupo){
				case(0):
					listadoDeals.cupones0_vacio = true;
				break;
				case(2):
					listadoDeals.cupones2_vacio = true;
				break;
				case(3):
					listadoDeals.cupones3_vacio = true;
				break;
			}
		}
		
		for(int i=0; i<jArray.length(); i++){
			
			Cupon cupone = new Cupon();
								
			JSONObject cuponObject = jArray.getJSONObject(i);
						
			// Each entry carries four sibling objects (Cupone, Compra, Deal, Empresa), and all of
			// them must be present.
			JSONObject cuponeObject = cuponObject.getJSONObject("Cupone");
			JSONObject compraObject = cuponObject.getJSONObject("Compra");			
			JSONObject dealObject = cuponObject.getJSONObject("Deal");
			JSONObject empresaObject = cuponObject.getJSONObject("Empresa");
			
			cupone.setId(Integer.parseInt(cuponeObject.getString("id")));
			cupone.setCodigo(cuponeObject.getString("codigo"));
			cupone.setSerial(cuponeObject.getString("serial"));
			cupone.setUsado(Integer.parseInt(cuponeObject.getString("usado")));
			cupone.setStatus(Integer.parseInt(cuponeObject.getString("status")));
			cupone.setCodigoBarra(cuponeObject.getString("barra"));
			
			Deal deal = parseDealGeneric(dealObject, "dealCupones");
			
			cupone.setDeal(deal);
			
			// Only the ids linking the coupon to its purchase and user are read; the other
			// purchase fields stay unset.
			Compra compra = new Compra();
			compra.setId(Integer.parseInt(compraObject.getString("id")));
			compra.setIdUsuario(Integer.parseInt(compraObject.getString("idUsuario")));
					
			cupone.setCompra(compra);
			
			// "empresaCupon" makes parseEmpresa read the three fixed phone fields instead of
			// coordinates and a phone array.
			Empresa empresa = parseEmpresa(empresaObject, "empresaCupon");
			cupone.setEmpresa(empresa);
			
			switch(grupo){
				
				case(0):
					usuario.cuponesActivos.add(cupone);
					break;
					
				case(2):
					usuario.cuponesUsados.add(cupone);
					break;
					
				case(3):
					usuario.cuponesExpirados.add(cupone);
					break;						
			}
		}
	}

	/********************<Chequeos>******************/
	public boolean parserResult(String result)throws JSONException{
		
		boolean success=false;
			
		JSONObject jsonResult = new JSONObject(result);
		JSONObject ResultObject = jsonResult.getJSONObject("Result");
		
		if(OperacionesBasicas.isNotEmptyJson(ResultObject)){					
			success = true;
		}else{
			OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
		}
	
		return success;
	}
	
	/**
	 * Returns the numeric "Result" inside Result, -2 on malformed JSON, and -2 with the service
	 * message when that value is "0".
	 */
	public int parserResultFb(String result){
		
		int success = -2;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
	
			String valueResult = ResultObject.getString("Result");
			
			if(valueResult.equals("0")){
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}else{
				// Only JSONException is caught, so a value that is neither "0" nor numeric throws
				// NumberFormatException to the caller.
				success = Integer.parseInt(valueResult);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Returns 1 when "Datacredito" is exactly "false", 0 for any other value, and -1 for an empty
	 * Result or any error.
	 */
	public int parserClienteConfiable(String result){
		int success=-1;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				
				String valueResult = ResultObject.getString("Datacredito");
				
				if(valueResult.equals("false"))
					success = 1;
				else
					success = 0;
				
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	
	/**
	 * Always reads name and address; "empresaNormal" adds coordinates, tax id, website and a phone
	 * array, and any other tipoEmpresa reads telefono1 to telefono3. A missing field returns null.
	 */
	public Empresa parseEmpresa(JSONObject empresaAuxiliar, String tipoEmpresa){
		Empresa empresaAuxiliarObject;
		
		try {
			empresaAuxiliarObject = new Empresa();
			
			empresaAuxiliarObject.setNombre(empresaAuxiliar.getString("nombre"));
			empresaAuxiliarObject.setDireccion(empresaAuxiliar.getString("direccion"));
			
			if(tipoEmpresa.equals("empresaNormal")){
				// Coordinates are strings parsed as doubles; a NumberFormatException here is not
				// caught in this method.
				empresaAuxiliarObject.setLatitud(Double.parseDouble(empresaAuxiliar.getString("latitud")));
				empresaAuxiliarObject.setLongitud(Double.parseDouble(empresaAuxiliar.getString("longitud")));
				empresaAuxiliarObject.setRif(empresaAuxiliar.getString("rif"));
				empresaAuxiliarObject.setPaginaWeb(empresaAuxiliar.getString("paginaWeb"));	
				
				JSONArray telefonosArray = new JSONArray(empresaAuxiliar.getString("telefonos"));
				
				if(telefonosArray.length()>0){
					for(int j=0; j<telefonosArray.length(); j++){						
						empresaAuxiliarObject.telefonos.add(telefonosArray.getString(j));
					}					
				}
								
			}else{
							
				empresaAuxiliarObject.setTelefono1(empresaAuxiliar.getString("telefono1"));
				empresaAuxiliarObject.setTelefono2(empresaAuxiliar.getString("telefono2"));
				empresaAuxiliarObject.setTelefono3(empresaAuxiliar.getString("telefono3"));
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			empresaAuxiliarObject = null;
		}
		
		return empresaAuxiliarObject;
	}
	
	/**
	 * Returns null when the Result is empty or any part of the questionnaire fails to parse, so
	 * callers never receive a partly built Cuestionario.
	 */
	public Cuestionario parserCuestionario(String result){
		Cuestionario questionary=null;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				
				JSONObject questionaryObject = ResultObject.getJSONObject("Questionary");
				questionary = new Cuestionario();
				
				questionary.setId(questionaryObject.getString("id"));
				questionary.setRegistro(questionaryObject.getString("registro"));
				
				
				// "preguntas" is JSON text inside a string, while each question's "respuestas" is
				// a real nested array, so the two are read in different ways.
				JSONArray preguntasArray = new JSONArray(questionaryObject.getString("preguntas"));
				
				if(preguntasArray.length()>0){
					for(int j=0; j<preguntasArray.length(); j++){
						
						Pregunta preguntaAuxiliar = new Pregunta();
						
						preguntaAuxiliar.setId(preguntasArray.getJSONObject(j).getString("id"));
						preguntaAuxiliar.setTexto(preguntasArray.getJSONObject(j).getString("texto"));
						preguntaAuxiliar.setOrden(Integer.parseInt(preguntasArray.getJSONObject(j).getString("orden")));
						preguntaAuxiliar.setIdRespuestaCorrecta(preguntasArray.getJSONObject(j).getString("idRespuestaCorrecta"));
						
						JSONArray respuestasArray = preguntasArray.getJSONObject(j).getJSONArray("respuestas");
						
						if(respuestasArray.length()>0){
							for(int i=0; i<respuestasArray.length(); i++){								
								// parseRespuesta returns null on a missing field, and that null is
								// still added to the answer list.
								Respuesta respuesta = parseRespuesta(respuestasArray.getJSONObject(i));
								preguntaAuxiliar.respuestas.add(respuesta);
							}
						}					
						questionary.preguntas.add(preguntaAuxiliar);
					}					
				}
												
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return questionary;
	}
	
	/**
	 * Builds an answer from its id and text, or returns null if either key is missing.
	 */
	public Respuesta parseRespuesta(JSONObject respuestaObject){
			Respuesta respuesta=null;
	
			try {
				
				respuesta = new Respuesta();
				
				respuesta.setId(respuestaObject.getString("id"));
				respuesta.setTexto(respuestaObject.getString("texto"));
						
			} catch (JSONException e) {
				e.printStackTrace();
				respuesta = null;
			}
			
			return respuesta;
	}
	
	/**
	 * Returns the purchase created by a card payment with only its ids, status and total, and a
	 * Deal holding only the deal id; it returns null after showing a toast on an empty Result or
	 * any error.
	 */
	public Compra parseCompraTDC(String result){
		Compra compra;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				
				JSONObject purchaseObject = ResultObject.getJSONObject("Purchase");
				compra = new Compra();
				
				compra.setId(Integer.parseInt(purchaseObject.getString("id")));
				compra.setIdUsuario(Integer.parseInt(purchaseObject.getString("idUsuario")));
				compra.setStatus(Integer.parseInt(purchaseObject.getString("status")));
				compra.setMontoTotal(Integer.parseInt(purchaseObject.getString("montoTotal")));
				
				Deal deal = new Deal();
				deal.setId(Integer.parseInt(purchaseObject.getString("idDeal")));
				
				compra.setDeal(deal);
								
			}else{
				OperacionesBasicas.showToastMessage(context, ResultObject.getString("Message"));
				
				compra = null;
			}			
			
		} catch (Exception e) {
			OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error en el sistema");
			compra = null;
		}
		
		return compra;
	}
	
	/**
	 * An empty Result returns null without a toast, unlike the other parsers; only a thrown
	 * exception shows the system error message.
	 */
	public Pago parserPago(String result){
		Pago pago=null;
		
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONObject ResultObject = jsonResult.getJSONObject("Result");
			
			if(OperacionesBasicas.isNotEmptyJson(ResultObject)){
				
				JSONObject paymentObject = ResultObject.getJSONObject("Payment");
				
				pago = new Pago();
				pago.setId(Integer.parseInt(paymentObject.getString("id")));				
				pago.setIdCompra(Integer.parseInt(paymentObject.getString("idCompra")));
				pago.setFecha(paymentObject.getString("fecha"));
				pago.setStatus(Integer.parseInt(paymentObject.getString("status")));
				pago.setObservaciones(paymentObject.getString("observaciones"));
				pago.setVoucher(paymentObject.getString("voucherBanco"));
				// Amounts are parsed as ints, so a decimal string such as "10.5" throws and
				// returns null.
				pago.setMonto(Integer.parseInt(paymentObject.getString("monto")));
				pago.setTarjetaHabiente(paymentObject.getString("tarjetaHabiente"));
				pago.setCedula(paymentObject.getString("cedula"));
				
			}
		} catch (Exception e) {
			OperacionesBasicas.showToastMessage(context, "Ha ocurrido un error en el sistema");
			pago = null;
		}
		
		return pago;
	}
	
	/**
	 * Rebuilds offers from a "@#"-joined store saved by parseDeals; any parse error returns an
	 * empty list, not a partial one, because ofertas is replaced only on success.
	 */
	public ArrayList<Deal> parseDealsSesion(String dls){
		ArrayList<Deal> ofertas = new ArrayList<Deal>();
		
		try {
			ofertas = parseDeal(dls);
		} catch (Exception e) {
			e.getMessage();
		}
		
		return ofertas;
	}
}
