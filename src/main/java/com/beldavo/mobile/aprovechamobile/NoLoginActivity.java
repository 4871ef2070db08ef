/*
 * Screen shown to a user without a session, offering to register or to sign in. The deal and
 * parent deal received as the "DEAL" and "DEALPADRE" extras are kept and passed unchanged to
 * whichever screen the user picks, so that screen gets the same deal context.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.beldavo.mobile.aprovechamobile.entidades.Deal;

public class NoLoginActivity extends MyActivity implements View.OnClickListener {

    // Declaracion de objetos de otras clases
    View registrarseBtn, ingresarBtn;
    /**
     * Either one is null when the launching screen sent no such extra.
     */
    Deal dealEnviado = null, dealPadre = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_login);

        dealEnviado = (Deal) getIntent().getSerializableExtra("DEAL");
        dealPadre = (Deal) getIntent().getSerializableExtra("DEALPADRE");

        registrarseBtn = findViewById(R.id.noLoginRegistrateBtn);
        ingresarBtn = findViewById(R.id.noLoginIngresarBtn);

        // Both buttons share onClick, which tells them apart by view id.
        registrarseBtn.setOnClickListener(this);
        ingresarBtn.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.no_login, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent myIntent;

        switch( v.getId() ){
            case R.id.noLoginRegistrateBtn:

                myIntent = new Intent(this, RegistroActivity.class);

                // Extras are copied only when present, so the next screen sees the same missing
                // keys as this one.
                if (dealEnviado != null) {
                    myIntent.putExtra("DEAL", dealEnviado);
                }

                if (dealPadre != null) {
                    myIntent.putExtra("DEALPADRE", dealPadre);
                }

                // NEW_TASK with CLEAR_TOP brings an existing registration screen forward and
                // finishes anything above it; the sign-in branch uses the same flags.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

                break;

            case R.id.noLoginIngresarBtn:

                myIntent = new Intent(this, IngresarActivity.class);

                if (dealEnviado != null) {
                    myIntent.putExtra("DEAL", dealEnviado);
                }

                if (dealPadre != null) {
                    myIntent.putExtra("DEALPADRE", dealPadre);
                }

                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

                break;

            default:
                break;
        }
    }
}
