package com.beldavo.mobile.aprovechamobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Ayudas de las pruebas: esperan al API de prueba (stubs/api, levantado por Maven) y a que las
 * peticiones de Servicio, que corren en hilos reales, vuelvan al hilo principal.
 */
public class Pruebas {

	static {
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
				shadowOf(Looper.getMainLooper()).idle();
				if (condicion.call())
					return;
				if (System.currentTimeMillis() > limite)
					fail("La condicion no se cumplio a tiempo");
				dormir(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void dormir(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
