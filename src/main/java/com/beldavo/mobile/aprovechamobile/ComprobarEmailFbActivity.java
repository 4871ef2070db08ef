package com.beldavo.mobile.aprovechamobile;

import com.actionbarsherlock.app.SherlockActivity;

// SKELETON: to be written.
public class ComprobarEmailFbActivity extends SherlockActivity {
	public void redirect(int resultado) {}
	public void callServiceMerge(String userId) {}
}
