/*
 * Gathers static helpers shared across the app. hash builds the string to be signed: pairs are
 * joined in the order given, so the caller must sort them first, and md5 turns any string into a
 * lowercase hex digest. The remaining helpers check text and JSON results for content and show a
 * long toast.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Operaciones comunes a toda la aplicacion: parametros y hash de las peticiones, chequeos de
 * textos y respuestas, y mensajes al usuario.
 */
public class OperacionesBasicas {

	/**
	 * Copia de los parametros a enviar: Servicio ordena la copia y luego vuelve a leer su propia
	 * lista.
	 */
	public static ArrayList<NameValuePair> construirParametros(ArrayList<NameValuePair> parametros){
		return new ArrayList<NameValuePair>(parametros);
	}

	/**
	 * Une los pares ya ordenados como "nombre=valor" separados por "&" y agrega el secreto al
	 * final, e.g. [a=1, b=2] con "S" da "a=1&b=2S".
	 */
	public static String hash(ArrayList<NameValuePair> parametros, String secreto){
		StringBuilder cadena = new StringBuilder();
		// The separator goes before every pair but the first, so an empty list yields just the
		// secret.
		for(int i=0; i<parametros.size(); i++){
			if(i > 0)
				cadena.append("&");
			cadena.append(parametros.get(i).getName()).append("=").append(parametros.get(i).getValue());
		}
		return cadena.append(secreto).toString();
	}

	/**
	 * MD5 del texto en UTF-8, en hexadecimal con minusculas.
	 */
	public static String md5(String texto){
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest){
				// Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
				// "ff" and every byte gives exactly two digits, 32 in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so both checked exceptions are
			// rethrown unchecked rather than passed to callers.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Falso cuando el Result viene vacio o solo trae "Message" (una respuesta rechazada).
	 */
	public static boolean isNotEmptyJson(JSONObject resultado){
		if(resultado == null || resultado.length() == 0)
			return false;
		// {"Message":"x"} gives false, while {"Message":"x","Id":1} gives true because it has more
		// than one key.
		return !(resultado.length() == 1 && resultado.has("Message"));
	}

	public static boolean isNotEmptyString(String texto){
		// Whitespace alone counts as empty: "  " gives false.
		return texto != null && texto.trim().length() > 0;
	}

	public static void showToastMessage(Context context, String mensaje){
		Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
	}
}
