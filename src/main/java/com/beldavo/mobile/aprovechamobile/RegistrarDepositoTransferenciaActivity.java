/*
 * Final step of a bank deposit or transfer payment: the user picks the payment kind and the bank
 * and types the bank reference. The purchase arrives as the "COMPRA" extra, with gift recipients
 * and the balance result read only when the purchase flags call for them. On submit, the purchase
 * type and account id are set, an analytics event is sent with the deal id, and everything is
 * forwarded to CompraResultadoActivity under the same extra keys.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class RegistrarDepositoTransferenciaActivity extends SherlockActivity  implements View.OnClickListener {

    // Declaracion de objetos de otras clases
    Compra compraEnviada;
    Deal dealEnviado;

    ArrayList<String> nombreRegalos, emailRegalos;
    String nameFriends, emailFriends, bancoSeleccionado,cuentaSeleccionada;
    ArrayList<String> listadoBancos;
    RadioGroup rgDT;
    /**
     * idSeleccionado holds the checked radio button id; resBalance stays -1 unless the purchase
     * uses balance.
     */
    int resBalance, idSeleccionado,idTipoCompra;
    ManejoSesion session;
    Servicio task;
    TextView numeroReferencia;
    Spinner spinnerBancos;
    View aceptarCompra;

    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_deposito);

        // Tracker for the custom event sent on submit; screen start and stop are reported
        // separately through EasyTracker.
        tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");

        // Nuestros objetos y variables globales
        session = ManejoSesion.getInstancia();
        session.setContext(this);

        compraEnviada = (Compra) getIntent().getSerializableExtra("COMPRA");
        // Requires the "COMPRA" extra; the deal used for the analytics value comes from it.
        dealEnviado = compraEnviada.getDeal();

        // -1 marks "no balance result" and is also the fallback when the extra is absent.
        resBalance = -1;
        if (compraEnviada.getConBalance() == 1 ) {
            resBalance = getIntent().getIntExtra("RESBALANCE", -1);
        }

        nombreRegalos = new ArrayList<String>();
        emailRegalos = new ArrayList<String>();

        // Recipient names and emails are read only for gifts; otherwise the empty lists created
        // above remain.
        if (compraEnviada.getIsGift() == 1 ) {
            nombreRegalos = getIntent().getStringArrayListExtra("NOMBRES");
            emailRegalos = getIntent().getStringArrayListExtra("CORREOS");

        }

        //devolver el id que se chequeo por defecto
        RadioGroup rgDT = (RadioGroup) findViewById(R.id.DTRadioGrupo);
        // Deposit is checked by default and its id is read at once, because the listener only
        // reports later changes.
        rgDT.clearCheck();
        rgDT.check(R.id.depositoRadio);

        idSeleccionado = rgDT.getCheckedRadioButtonId();
        rgDT.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                idSeleccionado = checkedId;
            }
        });

        idTipoCompra = 0;

        // Listado de bancos disponibles
        listadoBancos = new ArrayList<String>();
        // These names fill the spinner, and onClick maps the same strings to account ids, so both
        // places must change together.
        listadoBancos.add("Banesco");
        listadoBancos.add("Mercantil");

        numeroReferencia = (TextView) findViewById(R.id.numeroReferenciaDepositoInput);

        aceptarCompra = findViewById(R.id.enviarReferenciaDTBtn);
        aceptarCompra.setOnClickListener(this);

        spinnerBancos = (Spinner) findViewById(R.id.bancoDepositoSpinner);
        ArrayAdapter<String> adaptadorBancos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listadoBancos);
        adaptadorBancos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerBancos.setAdapter(adaptadorBancos);
        spinnerBancos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the bank name text that onClick compares against the names above.
                bancoSeleccionado = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        session = ManejoSesion.getInstancia();
        session.setContext(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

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

    @Override
    protected void onStart() {
        // The activityStart and activityStop pair records this screen's visibility for analytics.
        super.onStart();
        // Nos preparamos para analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nos preparamos para analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onClick(View v) {

        switch( v.getId() )
        {
            case R.id.enviarReferenciaDTBtn:

                String valorNumeroReferencia = numeroReferencia.getText().toString().trim();

                // The input is trimmed first, so a reference of only spaces is also rejected: "  "
                // becomes "" and shows the toast.
                if (valorNumeroReferencia.matches("")) {

                    OperacionesBasicas.showToastMessage(this, "Debe colocar la referencia bancaria");

                } else {

                    // Type 2 marks a deposit and 3 a transfer; the analytics branch below reads
                    // the same values.
                    if(idSeleccionado == R.id.depositoRadio){
                        compraEnviada.setTipo(2);
                    }else if(idSeleccionado == R.id.transferenciaRadio){
                        compraEnviada.setTipo(3);
                    }

                    // Turns the chosen bank name into the account id sent as "CUENTA".
                    if (bancoSeleccionado.equals("Banesco")) {
                        //Asignando Identificador de banesco
                        cuentaSeleccionada = "3";
                    } else if (bancoSeleccionado.equals("Mercantil")) {
                        //Asignando Identificador de Mercantil
                        cuentaSeleccionada = "1";
                    }

                    Intent myIntent = new Intent(this, CompraResultadoActivity.class);
                    myIntent.putExtra("COMPRA", compraEnviada);

                    // Gift and balance extras are forwarded under the same keys and conditions
                    // they were read with in onCreate.
                    if (compraEnviada.getIsGift() == 1 ) {
                        myIntent.putExtra("NOMBRES", nombreRegalos);
                        myIntent.putExtra("CORREOS", emailRegalos);
                    }

                    if (compraEnviada.getConBalance() == 1 ) {
                        myIntent.putExtra("RESBALANCE", resBalance);
                    }

                    myIntent.putExtra("CUENTA", cuentaSeleccionada);
                    myIntent.putExtra("REFERENCIA", valorNumeroReferencia);

                    // The int deal id is turned into a Long for the event value, e.g. 57 becomes
                    // 57L.
                    int idDeal = dealEnviado.getId();
                    Long idLong = Long.parseLong(String.valueOf(idDeal));

                    if (compraEnviada.getTipo() == 2) {
                        tracker.send(MapBuilder.createEvent("ui_action", "touch", "deal_payment_deposito", idLong).build());
                    } else if (compraEnviada.getTipo() == 3) {
                        tracker.send(MapBuilder.createEvent("ui_action", "touch", "deal_payment_transferencia", idLong).build());
                    }

                    // Opens the result screen with the slide animation added by this class's
                    // startActivity override.
                    startActivity(myIntent);
                }

                break;

            default:
                break;
        }
    }
}
