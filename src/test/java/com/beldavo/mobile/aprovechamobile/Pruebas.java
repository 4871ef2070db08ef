/*
 * Shared helpers for the Robolectric tests. A static block holds class loading until the test API
 * accepts connections. esperar is a poll loop that drains the main looper until a condition holds.
 * Other helpers send a signed direct request to the API, log in through Parsers, and follow the
 * Intent one activity starts into the next activity. Servicio requests run on real threads, so
 * tests pair each action with esperar instead of a single idle.
 */
package com.beldavo.mobile.aprovechamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Parsers;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Ayudas de las pruebas: esperan al API de prueba (stubs/api, levantado por Maven) y a que las
 * peticiones de Servicio, que corren en hilos reales, vuelvan al hilo principal.
 */
public class Pruebas {

	static {
		// Runs once, when a test first touches Pruebas. It retries every 100 ms with a 500 ms
		// connect timeout for up to 30 s, then throws so that class initialization fails.
		long limite = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > limite)
					throw new IllegalStateException("El API de prueba no responde en 127.0.0.1:80", e);
				dormir(100);
			}
		}
	}

	/** Corre el hilo principal hasta que la condicion se cumpla (15 s como maximo). */
	public static void esperar(Callable<Boolean> condicion) {
		long limite = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Idling first lets callbacks that finished background requests posted to the main
				// thread run before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condicion.call())
					return;
				if (System.currentTimeMillis() > limite)
					fail("La condicion no se cumplio a tiempo");
				dormir(20);
			}
		} catch (Exception e) {
			// Any exception, including one from the condition, becomes an AssertionError. fail's
			// own AssertionError is an Error, not an Exception, so it passes through unwrapped.
			throw new AssertionError(e);
		}
	}

	/**
	 * Peticion directa al API de prueba, firmada como la firma Servicio: pares nombre, valor.
	 * Devuelve el texto de la respuesta.
	 */
	public static String api(String ruta, String... pares) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pares.length; i += 2)
			params.add(new BasicNameValuePair(pares[i], pares[i + 1]));
		// The pairs are sorted by name before hashing, so the hash doesn't depend on the order the
		// caller gives. kind and hash are added afterwards, outside the hashed set.
		Collections.sort(params, new Comparator<NameValuePair>() {
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		String hash = OperacionesBasicas.md5(OperacionesBasicas.hash(params, "HASH_SECRET_PLACEHOLDER"));
		params.add(new BasicNameValuePair("kind", "2"));
		params.add(new BasicNameValuePair("hash", hash));
		try {
			HttpPost post = new HttpPost("http://api.shop.example" + ruta);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The body is returned as text whatever the HTTP status, and only transport errors
			// fail the test.
			return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Deja la sesion iniciada con un usuario del API de prueba, como lo hace IngresarActivity. */
	public static void sesion(String email, String clave) {
		String respuesta = api("/usuarioswebs/login.json", "email", email, "password", clave);
		// parseRegistrarIniciar must return 1 for the login to count. Any other value fails the
		// test with the raw response.
		if (new Parsers(RuntimeEnvironment.getApplication()).parseRegistrarIniciar(respuesta, "iniciarSesion") != 1)
			fail("No se pudo iniciar sesion: " + respuesta);
	}

	/** Abre MainActivity, la pantalla de inicio, y espera su lista de ofertas. */
	public static MainActivity principal() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		esperar(() -> main.loader.getVisibility() == View.GONE);
		return main;
	}

	/** Espera el Intent con que la actividad a inicia otra y comprueba su clase. */
	public static Intent iniciada(final Activity a, Class<?> cls) {
		// peek waits without consuming the Intent, and get then removes it, so a second call looks
		// for the next one.
		esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Construye la actividad que a inicio, con el Intent que lanzo la app. */
	public static <T extends Activity> T siguiente(Activity a, Class<T> cls) {
		T t = Robolectric.buildActivity(cls, iniciada(a, cls)).setup().get();
		// The idle lets work that the new activity posted during setup run before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	public static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void dormir(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}
}
