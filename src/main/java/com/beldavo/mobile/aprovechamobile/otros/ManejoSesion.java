/*
 * Persists the logged-in user's profile, notification switches and cached deal data in a private
 * SharedPreferences file, behind a lazily created static instance. setContext must be called
 * before any other method, because it creates the preferences object and the single shared editor
 * that every getter and setter uses. Each setter and remove method commits at once, so values are
 * on disk when it returns, and getters fall back to a default when a key is absent.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.beldavo.mobile.aprovechamobile.MainActivity;
import com.beldavo.mobile.aprovechamobile.entidades.ListadoDeals;
import com.beldavo.mobile.aprovechamobile.entidades.Usuario;

public class ManejoSesion {
	
	private static ManejoSesion instancia;
	
	Context context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	private static final String PREF_NAME = "SesionAprovecha";
	
	private static final String IS_LOGIN = "IsLogin";
	private static final String USER_ID = "userId";
	private static final String USER_NEWSLETTER_ID = "userNewsletterId";
	private static final String USER_CLUB_NUMBER = "userClubNumber";
	private static final String USER_MOVISTAR = "userMovistar";
	private static final String USER_CITY = "userCity";
	private static final String USER_CELLPHONE = "userCellphone";
	private static final String USER_PHONE = "userPhone";
	private static final String USER_GENDER = "userGender";
	private static final String USER_NAME = "userName";
	private static final String USER_LAST = "userLast";
	private static final String USER_EMAIL = "userEmail";
	private static final String USER_BIRTH = "userBirth";
	private static final String USER_CI = "userCi";
	private static final String USER_COUPONS = "userCoupons";
	private static final String USER_BALANCES = "userBalances";
	private static final String USER_PURCHASES = "userPurchases";
	private static final String NOTIFICACIONDIARIA = "notificacionDiaria";
	private static final String NOTIFICATIONS = "notificaciones";
	private static final String USER_BALANCE = "userBalance";
	
	private static final String DEFAULT_CITY = "defaultCity";
	private static final String DATE_DEALS = "dateDeals";
	private static final String RECARGAR_DEALS = "recargarDeals";
	private static final String DEAL_PRINCIPAL = "dealPrincipal";
	private static final String DEALS_APROVECHA = "dealsAprovecha";
	private static final String ESCAPES_APROVECHA = "escapesAprovecha";
	private static final String PRODUCTOS_APROVECHA = "productosAprovecha";
	
	SharedPreferences preferencias;
	/**
	 * One editor is reused for the life of the context, so any commit writes every change queued
	 * on it, not only the caller's.
	 */
	SharedPreferences.Editor editor;

	ListadoDeals listadoDeals;
	
	public ManejoSesion(){
		listadoDeals = ListadoDeals.getInstancia();
	}
	
	public static ManejoSesion getInstancia(){
		if (instancia == null) { 
			instancia = new ManejoSesion(); 
		}
		return instancia;
	}
	
	/**
	 * Queues every profile field and commits them together at the end; the new city is written
	 * only after it has been compared with the stored one.
	 */
	public void createLoginSession(Usuario usuario) {
		editor.putBoolean(IS_LOGIN, true);
		editor.putInt(USER_ID, usuario.getId());
		editor.putString(USER_NAME, usuario.getNombre());
		editor.putString(USER_LAST, usuario.getApellido());
		editor.putString(USER_CI, usuario.getCedula());
		editor.putString(USER_EMAIL, usuario.getEmail());
		editor.putString(USER_GENDER, usuario.getSexo());
		editor.putString(USER_BIRTH, usuario.getFechaNacimiento());
		editor.putString(USER_PHONE, usuario.getTelefono());
		editor.putString(USER_CELLPHONE, usuario.getCelular());
		
		// With no stored city the default 1 is used, so a first login to city 1 keeps cached deals
		// while one to city 3 sets the reload flag and clears them. Both calls commit the shared
		// editor, so the profile fields queued above are written at that moment too.
		int ciudadActual = getUserCity();
		if(ciudadActual != usuario.getCiudad()){
			//Limpiar los deals cargados
			changeRecargar(true);
			removeDeals();
		}
		editor.putInt(USER_CITY, usuario.getCiudad());
		
		editor.putInt(USER_MOVISTAR, usuario.getClubMovistar());
		editor.putString(USER_CLUB_NUMBER, usuario.getNumeroClub());
		editor.putInt(USER_NEWSLETTER_ID, usuario.getNewsletterId());
		editor.putInt(USER_BALANCE, usuario.getBalance());
		// Every login turns notifications on again, whatever was chosen before.
		editor.putBoolean(NOTIFICATIONS, true);
		editor.commit();
	}
	
	/**
	 * Does nothing when logged in; otherwise opens MainActivity. FLAG_ACTIVITY_NEW_TASK is
	 * required when the stored context is not an Activity, and CLEAR_TOP closes activities above a
	 * running MainActivity.
	 */
	public void checkLogin() {
		if (!this.isLogin()) {
			Intent i = new Intent(context, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * Replaces the preferences and editor on each call; Alarm.setContext also calls it, so
	 * whichever context arrives last is the one used.
	 */
	public void setContext(Context context){
		this.context = context;
		preferencias = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = preferencias.edit();
	}
	
	public void setUserId(int userId){
		editor.putInt(USER_ID, userId);
		editor.commit();
	}
	
	public int getUserId(){
		// -1 means no user id is stored.
		return preferencias.getInt(USER_ID,-1);
	}
	
	public void setUserName(String userName){
		editor.putString(USER_NAME, userName);
		editor.commit();
		
	}
	
	/**
	 * USER_BALANCES holds a String and is separate from the int USER_BALANCE read by
	 * getUserBalance.
	 */
	public String getUserBalances(){
		return preferencias.getString(USER_BALANCES,null);
	}
	
	public void setUserBalances(String userBalances){
		editor.putString(USER_BALANCES, userBalances);
		editor.commit();
		
	}
	
	public String getUserPurchases(){
		return preferencias.getString(USER_PURCHASES,null);
	}
	
	public void setUserPurchases(String userPurchases){
		editor.putString(USER_PURCHASES, userPurchases);
		editor.commit();
	}
	
	public String getUserName(){
		return preferencias.getString(USER_NAME,null);
	}
	
	public void setUserLast(String userLast){
		editor.putString(USER_LAST, userLast);
		editor.commit();
	}
	
	public String getUserCoupons(){
		return preferencias.getString(USER_COUPONS,null);
	}
	
	public void setUserCoupons(String userCoupons){
		editor.putString(USER_COUPONS, userCoupons);
		editor.commit();
	}
	
	public String getUserCi(){
		return preferencias.getString(USER_CI,null);
	}
	
	public void setUserEmail(String userEmail){
		editor.putString(USER_EMAIL, userEmail);
		editor.commit();
	}
	
	public String getUserEmail(){
		return preferencias.getString(USER_EMAIL,null);
	}
	
	public void setUserGender(String userGender){
		editor.putString(USER_GENDER, userGender);
		editor.commit();
	}
	
	public String getUserGender(){
		return preferencias.getString(USER_GENDER,null);
	}
	
	public void setUserBirth(String userBirth){
		editor.putString(USER_BIRTH, userBirth);
		editor.commit();
	}
	
	public String getUserBirth(){
		return preferencias.getString(USER_BIRTH,null);
	}
	
	public void setUserPhone(String userPhone){
		editor.putString(USER_PHONE, userPhone);
		editor.commit();
	}
	
	public String getUserPhone(){
		return preferencias.getString(USER_PHONE,null);
	}
	
	public void setUserCellphone(String userCellphone){
		editor.putString(USER_CELLPHONE, userCellphone);
		editor.commit();
	}
	
	public String getUserCellphone(){
		return preferencias.getString(USER_CELLPHONE,null);
	}
	
	public void setUserCity(int userCity){
		editor.putInt(USER_CITY, userCity);
		editor.commit();
	}
	
	public int getUserCity(){
		// Defaults to 1, not -1, when no city is stored; createLoginSession relies on this value
		// for its comparison.
		return preferencias.getInt(USER_CITY,1);
	}
	
	public void setUserMovistar(int userMovistar){
		editor.putInt(USER_MOVISTAR, userMovistar);
		editor.commit();
	}
	
	public int getUserMovistar(){
		return preferencias.getInt(USER_MOVISTAR,-1);
	}
	
	public void setUserClubNumber(String userClubNumber){
		editor.putString(USER_CLUB_NUMBER, userClubNumber);
		editor.commit();
	}
	
	public String getUserClubNumber(){
		return preferencias.getString(USER_CLUB_NUMBER,null);
	}
	
	public String getUserLast(){
		return preferencias.getString(USER_LAST,null);
	}
	
	public void setUserCi(String userCi){
		editor.putString(USER_CI, userCi);
		editor.commit();
	}
	
	/**
	 * The deal caches are kept as Strings; removeDeals drops the three list caches but leaves this
	 * one.
	 */
	public String getDealPrincipal(){
		return preferencias.getString(DEAL_PRINCIPAL,null);
	}
	
	public void setDealPrincipal(String dealPrincipal){
		editor.putString(DEAL_PRINCIPAL, dealPrincipal);
		editor.commit();
	}
	
	public String getDealsAprovecha(){
		return preferencias.getString(DEALS_APROVECHA,null);
	}
	
	public void setDealsAprovecha(String dealsAprovecha){
		editor.putString(DEALS_APROVECHA, dealsAprovecha);
		editor.commit();
	}
	
	public String getEscapesAprovecha(){
		return preferencias.getString(ESCAPES_APROVECHA,null);
	}
	
	public void setEscapesAprovecha(String escapesAprovecha){
		editor.putString(ESCAPES_APROVECHA, escapesAprovecha);
		editor.commit();
	}
	
	public String getProductosAprovecha(){
		return preferencias.getString(PRODUCTOS_APROVECHA,null);
	}
	
	public void setProductosAprovecha(String productosAprovecha){
		editor.putString(PRODUCTOS_APROVECHA, productosAprovecha);
		editor.commit();
	}
	
	public void setUserBalance(int userBalance){
		editor.putInt(USER_BALANCE, userBalance);
		editor.commit();
	}
	
	public int getUserBalance(){
		return preferencias.getInt(USER_BALANCE,-1);
	}
	
	/**
	 * getDateDeals returns -1 when nothing has been stored.
	 */
	public void setDateDeals(int dateDeals){
		editor.putInt(DATE_DEALS, dateDeals);
		editor.commit();
	}
	
	public int getDateDeals(){
		return preferencias.getInt(DATE_DEALS,-1);
	}
	
	/**
	 * Clears the profile and the NOTIFICATIONS key, so isActiveNotifications reads true again; the
	 * daily-notification flag, city, reload flag and deal caches survive. The new-task and
	 * clear-top flags are set as in checkLogin.
	 */
	public void logoutUser() {
		removeUserInfo();
		removeNotifications();
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void removeCompras(){
		editor.remove(USER_PURCHASES);
		editor.commit();
	}
	
	/**
	 * USER_CITY is not among the removed keys, so the next createLoginSession compares against the
	 * previous user's city.
	 */
	public void removeUserInfo(){
		editor.remove(IS_LOGIN);
		editor.remove(USER_ID);
		editor.remove(USER_NAME);
		editor.remove(USER_LAST);
		editor.remove(USER_EMAIL);
		editor.remove(USER_CI);
		editor.remove(USER_GENDER);
		editor.remove(USER_BIRTH);
		editor.remove(USER_PHONE);
		editor.remove(USER_CELLPHONE);
		editor.remove(USER_MOVISTAR);
		editor.remove(USER_CLUB_NUMBER);
		editor.remove(USER_NEWSLETTER_ID);
		editor.remove(USER_COUPONS);
		editor.remove(USER_BALANCES);
		editor.remove(USER_PURCHASES);
		editor.remove(USER_BALANCE);
		editor.commit();
	}
	
	public void removeCupones(){
		editor.remove(USER_COUPONS);
		editor.commit();
	}
	
	public void removeBalances(){
		editor.remove(USER_BALANCES);
		editor.commit();
	}
	
	/**
	 * Clears the three list caches in one commit; removeOfertas, removeEscapes and removeProductos
	 * each clear one of them.
	 */
	public void removeDeals(){
		editor.remove(DEALS_APROVECHA);
		editor.remove(ESCAPES_APROVECHA);
		editor.remove(PRODUCTOS_APROVECHA);
		editor.commit();
	}

	public void removeOfertas(){
		editor.remove(DEALS_APROVECHA);
		editor.commit();
	}
	
	public void removeEscapes(){
		editor.remove(ESCAPES_APROVECHA);
		editor.commit();
	}

	public void removeProductos(){
		editor.remove(PRODUCTOS_APROVECHA);
		editor.commit();
	}
	
	/**
	 * IS_LOGIN is set only by createLoginSession and removed by removeUserInfo, so a missing key
	 * means logged out.
	 */
	public boolean isLogin() {
		return preferencias.getBoolean(IS_LOGIN, false);
	}
	
	/**
	 * An absent key reads as enabled, unlike the daily flag below, which reads as off.
	 */
	public boolean isActiveNotifications(){
		return preferencias.getBoolean(NOTIFICATIONS, true);
	}
	
	public void changeNotifications(boolean activas){
		editor.putBoolean(NOTIFICATIONS, activas);
		editor.commit();
	}
	
	public boolean isSendNotification(){
		return preferencias.getBoolean(NOTIFICACIONDIARIA, false);
	}
	
	/**
	 * Set to true by Alarm.activarNotificaciones; removeDailyNotification deletes the key so it
	 * reads false again.
	 */
	public void changeDailyNotification(boolean activa){
		editor.putBoolean(NOTIFICACIONDIARIA, activa);
		editor.commit();
	}
	
	public void removeNotifications(){
		editor.remove(NOTIFICATIONS);
		editor.commit();
	}
	
	public void removeDailyNotification(){
		editor.remove(NOTIFICACIONDIARIA);
		editor.commit();
	}
	
	/**
	 * Reads false until changeRecargar(true) is stored, as createLoginSession does on a city
	 * change; nothing in this class resets it.
	 */
	public boolean hayQueRecargar(){
		return preferencias.getBoolean(RECARGAR_DEALS,false);
	}
	
	public void changeRecargar(boolean recargar){
		editor.putBoolean(RECARGAR_DEALS, recargar);
		editor.commit();
	}
	
}
