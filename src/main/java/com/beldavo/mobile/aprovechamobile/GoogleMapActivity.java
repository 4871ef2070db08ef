/*
 * Shows one business on a map, using the coordinates, name and address passed in the launching
 * Intent's extras. onCreate stores those four extras in fields and then calls setMap, which reads
 * them. setMap centres the camera on the point at zoom 17 and places a single marker whose info
 * window is built from the popup layout. The other overrides only add slide animations to forward
 * and back navigation.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapActivity extends FragmentActivity {
	
	double latitud,longitud;
	String nombreEmpresa, direccion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);
		// Missing coordinate extras fall back to -1, so a map opened without them centres near
		// (-1, -1) rather than failing.
		latitud = getIntent().getDoubleExtra("LATITUD", -1);
		longitud = getIntent().getDoubleExtra("LONGITUD", -1);
		nombreEmpresa = getIntent().getStringExtra("EMPRESA");
		direccion = getIntent().getStringExtra("DIRECCION");
		setMap();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Plays the same exit animation as finish(), so leaving with the back button looks the
	    // same as closing in code.
	    overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}
			
	@Override
	public void startActivity(Intent intent) {
	    super.startActivity(intent);
	    // Overriding startActivity gives every activity launched from this screen the forward
	    // slide without each caller setting it.
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
			
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.push_left, R.anim.push_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.google_map, menu);
		return true;
	}
	
	
	// ---------------------------- MAPA ------------------------------
	/**
	 *  Metodo que muestra el mapa con la ubicacion de la empresa.
	 */
	public void setMap() {
	    // Obtain the map from the SupportMapFragment.
	    GoogleMap mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.bigMap)).getMap();
	    // The map object comes straight from the bigMap fragment in the layout, so setMap must run
	    // after setContentView.
	    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    
	    // A null or empty name becomes "Indeterminado" so the marker title is never blank.
	    if(!OperacionesBasicas.isNotEmptyString(nombreEmpresa))
	    	nombreEmpresa = "Indeterminado";
	    
	    // Zoom en la ubicacion de la empresa
	    CameraUpdate camUpd1 = CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 17);
	    mapa.moveCamera(camUpd1);
	    // Stops any camera animation so the view stays on the point just set.
	    mapa.stopAnimation();
	    mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

	            // Use default InfoWindow frame
	            @Override
	            public View getInfoWindow(Marker marker) {
	                // Returning null here keeps the default window frame, and the map then asks
	                // getInfoContents for the inner view.
	                return null;
	            }

	            // Defines the contents of the InfoWindow
	            @Override
	            public View getInfoContents(Marker marker) {

	                    // Getting view from the layout file popup
	                    View v = getLayoutInflater().inflate(R.layout.popup, null);

	                    // Getting references to the title and snippet TextViews
	                    TextView title = (TextView) v.findViewById(R.id.title);
	                    TextView snippet = (TextView) v.findViewById(R.id.snippet);

	                    // Setting the title and snippet
	                    title.setText(marker.getTitle());
	                    // Title and snippet come from the marker, which holds the business name
	                    // and address set below.
	                    snippet.setText(marker.getSnippet());

	                    // Returning the view containing InfoWindow contents
	                    return v;

	            }
	    });
	    // showInfoWindow opens the popup right away, so the name and address show without a tap.
	    mapa.addMarker(new MarkerOptions()
	        .position(new LatLng(latitud,longitud))
	        .title(nombreEmpresa)
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pointer))
	        .snippet(direccion)).showInfoWindow();
	}

}
