/*
 * Gives plain Activity screens the same open and close slide animations the Sherlock screens set
 * for themselves, by calling overridePendingTransition right after each startActivity and finish.
 */
package com.beldavo.mobile.aprovechamobile;

import android.app.Activity;
import android.content.Intent;

/**
 * Base de las pantallas sin ActionBarSherlock: aplica las mismas transiciones que el resto de la
 * aplicacion al abrir y al cerrar una pantalla.
 */
public class MyActivity extends Activity {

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
}
