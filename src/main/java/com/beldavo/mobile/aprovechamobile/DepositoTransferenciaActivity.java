/*
 * Shows how to pay a purchase by bank deposit or transfer, then moves on to the screen where that
 * payment is registered. onCreate reads the Compra and, when they apply, the balance and gift
 * extras from the intent. setInfo then shows a purchase summary and two fixed bank account blocks
 * as HTML. The next button passes the same extras on to RegistrarDepositoTransferenciaActivity.
 * The overridden startActivity, finish and onBackPressed add slide animations to each screen
 * change.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;

import java.util.ArrayList;

public class DepositoTransferenciaActivity extends SherlockActivity implements View.OnClickListener {

    TextView ofertaComprada, banco1, banco2;
    Deal dealEnviado;
    Compra compraEnviada;
    ArrayList<String> nombreRegalos, emailRegalos;
    View siguienteBtn;
    /**
     * A value of -1 means there is no balance result; it is replaced only when the purchase uses
     * balance.
     */
    int resBalance;
    ManejoSesion session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposito_transferencia);
        session = ManejoSesion.getInstancia();
        session.setContext(this);
        compraEnviada = (Compra) getIntent().getSerializableExtra("COMPRA");
        dealEnviado = compraEnviada.getDeal();
        resBalance = -1;
        if (compraEnviada.getConBalance() == 1)
            resBalance = getIntent().getIntExtra("RESBALANCE", -1);
        nombreRegalos = new ArrayList<String>();
        emailRegalos = new ArrayList<String>();
        // Gift lists are taken from the intent only for gift purchases; otherwise they stay empty.
        if (compraEnviada.getIsGift() == 1) {
            nombreRegalos = getIntent().getStringArrayListExtra("NOMBRES");
            emailRegalos = getIntent().getStringArrayListExtra("CORREOS");
        }
        ofertaComprada = (TextView) findViewById(R.id.DTCompraInfo);
        banco1 = (TextView) findViewById(R.id.DTCompraBanco1);
        banco2 = (TextView) findViewById(R.id.DTCompraBanco2);
        siguienteBtn = findViewById(R.id.registrarSiguienteBtn);
        siguienteBtn.setOnClickListener(this);
        setInfo();
    }

    public void setInfo() {
        String tituloDeal = "";
        // The title falls back from the multiple title to the plain title, and stays "" if both
        // are empty.
        if (OperacionesBasicas.isNotEmptyString(dealEnviado.getTituloMultiple()))
            tituloDeal = dealEnviado.getTituloMultiple();
        else if (OperacionesBasicas.isNotEmptyString(dealEnviado.getTitulo()))
            tituloDeal = dealEnviado.getTitulo();
        // For example, quantity 2 and total 150 render as "Cantidad: 2" and "Total: Bs.150".
        String copyInfoCompra = "<b>Oferta: </b>" + tituloDeal + "<br><b>Cantidad: </b>" + compraEnviada.getCantidad() + "<br><b>Total: </b>Bs." + compraEnviada.getMontoTotal();
        ofertaComprada.setText(Html.fromHtml(copyInfoCompra));
        // The account blocks are fixed text in the code, not data from the purchase.
        String copyBanco1 = "<b>Banco:</b> Mercantil<br><b>Cuenta:</b>00000000000000000001<br><b>Tipo:</b> Corriente";
        String copyBanco2 = "<b>Banco:</b> Banesco<br><b>Cuenta:</b>00000000000000000002<br><b>Tipo:</b> Corriente";
        banco1.setText(Html.fromHtml(copyBanco1));
        banco2.setText(Html.fromHtml(copyBanco2));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default onBackPressed calls finish, which already sets the backward slide; setting
        // it here again after super gives the same animation.
        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here, including the one in onClick, gets the forward slide
        // animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registrarSiguienteBtn:
                Intent myIntent = new Intent(this, RegistrarDepositoTransferenciaActivity.class);
                myIntent.putExtra("COMPRA", compraEnviada);
                // RESBALANCE is forwarded only for balance purchases, unlike the questionnaire
                // screen, which always sends it.
                if (compraEnviada.getConBalance() == 1)
                    myIntent.putExtra("RESBALANCE", resBalance);
                if (compraEnviada.getIsGift() == 1) {
                    myIntent.putStringArrayListExtra("NOMBRES", nombreRegalos);
                    myIntent.putStringArrayListExtra("CORREOS", emailRegalos);
                }
                startActivity(myIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared session singleton is pointed back at this activity each time it resumes.
        session = ManejoSesion.getInstancia();
        session.setContext(this);
    }
}
