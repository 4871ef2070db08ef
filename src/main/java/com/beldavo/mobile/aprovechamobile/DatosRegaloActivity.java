package com.beldavo.mobile.aprovechamobile;

import com.actionbarsherlock.app.SherlockActivity;

// SKELETON: to be written.
public class DatosRegaloActivity extends SherlockActivity {

}
