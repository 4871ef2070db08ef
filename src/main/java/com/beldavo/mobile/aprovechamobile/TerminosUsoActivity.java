package com.beldavo.mobile.aprovechamobile;

import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the terms-of-use layout and adds its menu to the action bar.
 */
public class TerminosUsoActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminos_uso);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.terminos_uso, menu);
		return true;
	}

}
