package com.beldavo.mobile.aprovechamobile;

import com.actionbarsherlock.app.SherlockActivity;

// SKELETON: to be written.
public class RecuperarPasswordActivity extends SherlockActivity {
	public void redirect(int resultado) {}
}
