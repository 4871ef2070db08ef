/*
 * Runs a questionnaire step inside a purchase. onCreate reads the purchase, the cardholder and the
 * optional gift and balance extras from the launching intent, then callService requests the
 * question list through Servicio. setCuestionario swaps in the real layout and adds one spinner
 * per question to posiblesRespuestas. When the send button is tapped, armarFormatoRespuestas
 * checks the choices and turns them into respuestasAEnviar, which enviarCuestionario posts.
 * redireccionar either continues to the purchase result screen with the same extras or returns to
 * the main screen.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Cuestionario;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.Respuesta;
import com.beldavo.mobile.aprovechamobile.entidades.TarjetaHabiente;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.ObjetoClase;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CuestionarioActivity extends MyActivity implements View.OnClickListener {

    Compra compraEnviada;
    Deal dealEnviado;
    View enviarCuestionarioBtn;
    ArrayList<String> nombreRegalos, emailRegalos;
    ManejoSesion session;
    TarjetaHabiente th;
    Cuestionario cuestionarioActual;
    Servicio task;
    /**
     * One spinner per question, added in question order, so index i here is question i of
     * cuestionarioActual.preguntas.
     */
    ArrayList<Spinner> posiblesRespuestas;
    Tracker tracker;
    /**
     * A value of -1 means there is no balance result; it is replaced only from the RESBALANCE
     * extra when the purchase uses balance.
     */
    int resBalance;
    /**
     * Filled by armarFormatoRespuestas and read by enviarCuestionario, so it must be built before
     * each send.
     */
    String respuestasAEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holding layout until the questions arrive; setCuestionario replaces it with the
        // questionnaire layout.
        setContentView(R.layout.activity_null_deal);

        tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
        session = ManejoSesion.getInstancia();
        session.setContext(this);
        compraEnviada = (Compra) getIntent().getSerializableExtra("COMPRA");
        dealEnviado = compraEnviada.getDeal();
        th = (TarjetaHabiente) getIntent().getSerializableExtra("TH");
        cuestionarioActual = new Cuestionario();
        posiblesRespuestas = new ArrayList<Spinner>();
        resBalance = -1;
        nombreRegalos = new ArrayList<String>();
        emailRegalos = new ArrayList<String>();
        // Gift names and emails are read only for gift purchases; otherwise both stay as empty
        // lists.
        if (compraEnviada.getIsGift() == 1) {
            nombreRegalos = getIntent().getStringArrayListExtra("NOMBRES");
            emailRegalos = getIntent().getStringArrayListExtra("CORREOS");
        }
        // The cedula must parse as a long or Long.parseLong throws NumberFormatException and
        // onCreate stops here; the parsed number is sent as the analytics event value.
        Long idLong = Long.parseLong(th.getCedula());
        tracker.send(MapBuilder.createEvent("ui_action","touch", "user_questions", idLong).build());

        if (compraEnviada.getConBalance() == 1) {
            resBalance = getIntent().getIntExtra("RESBALANCE", -1);
        }
        // Issued last because callService reads th, which has to be set first.
        callService();
    }

    public void setCuestionario(Cuestionario cuestionario) {
        cuestionarioActual = cuestionario;
        setContentView(R.layout.activity_cuestionario);
        enviarCuestionarioBtn = findViewById(R.id.enviarInfoCuestionarioBtn);
        enviarCuestionarioBtn.setOnClickListener(this);

        LinearLayout areaDinamica = (LinearLayout) findViewById(R.id.areaDinamicaCuestionario);
        // A single LayoutParams instance, weight 1, with 15 px margins on the left, right and
        // bottom, is shared by every label and spinner added below.
        LinearLayout.LayoutParams paramsTope = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsTope.setMargins(15, 0, 15, 15);

        for (int i =0; i< cuestionarioActual.preguntas.size(); i++) {
            TextView numeroPregunta = new TextView(this);
            numeroPregunta.setTypeface(null, Typeface.BOLD);
            numeroPregunta.setText("Pregunta " + Integer.toString(i+1));
            numeroPregunta.setLayoutParams(paramsTope);
            areaDinamica.addView(numeroPregunta);

            TextView textoPregunta = new TextView(this);
            // Question text is lowercased with the Spanish locale so that case mapping follows
            // Spanish rules.
            textoPregunta.setText(cuestionarioActual.preguntas.get(i).getTexto().toLowerCase(new Locale("es", "ES")));
            textoPregunta.setLayoutParams(paramsTope);
            areaDinamica.addView(textoPregunta);

            LinkedList<ObjetoClase> respuestasLista = new LinkedList<ObjetoClase>();
            // The first entry has id "-1". armarFormatoRespuestas treats that id as "not
            // answered", so it must stay the default selection.
            respuestasLista.add(new ObjetoClase("-1", "--Seleccione--"));
            Spinner respuestasSpinner = new Spinner(this);
            respuestasSpinner.setLayoutParams(paramsTope);
            for (Respuesta respuesta : cuestionarioActual.preguntas.get(i).respuestas) {
                // Each answer id has the form "orden:respuestaId". For example, question order 3
                // with answer id 12 gives "3:12".
                respuestasLista.add(new ObjetoClase(cuestionarioActual.preguntas.get(i).getOrden() + ":" + respuesta.getId(), respuesta.getTexto().toLowerCase(new Locale("es", "ES"))));
            }
            ArrayAdapter<ObjetoClase> spinnerAdapterRespuestas = new ArrayAdapter<ObjetoClase>(this, android.R.layout.simple_spinner_item, respuestasLista);
            spinnerAdapterRespuestas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            respuestasSpinner.setAdapter(spinnerAdapterRespuestas);
            posiblesRespuestas.add(respuestasSpinner);
            areaDinamica.addView(respuestasSpinner);
        }
    }

    public void callService() {
        String id = "listarPreguntas";
        ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
        parametros.add(new BasicNameValuePair("identifier", th.getCedula()));
        parametros.add(new BasicNameValuePair("nationality", th.getNacionalidad()));
        parametros.add(new BasicNameValuePair("name", th.getNombre()));
        parametros.add(new BasicNameValuePair("last", th.getApellido()));
        task = new Servicio(this, id, parametros);
        task.execute("https://api.shop.example/compras/getDatacreditQuestionList.json");
    }

    public void enviarCuestionario() {
        String id = "enviarCuestionario";
        ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
        parametros.add(new BasicNameValuePair("questionary_id", cuestionarioActual.getId()));
        parametros.add(new BasicNameValuePair("questionary_register", cuestionarioActual.getRegistro()));
        parametros.add(new BasicNameValuePair("identifier", th.getCedula()));
        parametros.add(new BasicNameValuePair("nationality", th.getNacionalidad()));
        parametros.add(new BasicNameValuePair("answers", respuestasAEnviar));
        task = new Servicio(this, id, parametros);
        task.execute("https://api.shop.example/compras/getDatacreditQuestionResult.json");
    }

    public boolean armarFormatoRespuestas() {
        respuestasAEnviar = "";
        for (int i = 0; i <posiblesRespuestas.size() ; i++) {
            ObjetoClase seleccionado = (ObjetoClase) posiblesRespuestas.get(i).getSelectedItem();
            // The loop stops at the first unanswered question, shows a toast and returns false.
            // respuestasAEnviar is left partly built and is not sent.
            if (seleccionado.getId().equals("-1")) {
                OperacionesBasicas.showToastMessage(this, "Faltan preguntas por contestar");
                return false;
            }
            else {
                // Items are joined with "|" and the last one gets no separator. For example,
                // answers "1:5" and "2:7" give "1:5|2:7". With no spinners the result is "" and
                // the method returns true.
                if (i==posiblesRespuestas.size()-1)
                    respuestasAEnviar += seleccionado.getId();
                else
                    respuestasAEnviar += seleccionado.getId() + "|";
            }
        }
        return true;
    }

    public void redireccionar(boolean enviar) {
        Intent myIntent;
        //aqui pasar a resultado
        if (enviar) {
            myIntent = new Intent(this, CompraResultadoActivity.class);
            myIntent.putExtra("COMPRA", compraEnviada);
            myIntent.putExtra("TH", th);
            // RESBALANCE is always forwarded here and holds -1 when the purchase did not use
            // balance.
            myIntent.putExtra("RESBALANCE", resBalance);
            if (compraEnviada.getIsGift() == 1) {
                myIntent.putStringArrayListExtra("NOMBRES", nombreRegalos);
                myIntent.putStringArrayListExtra("CORREOS", emailRegalos);
            }
            Long idLong = Long.parseLong(th.getCedula());
            tracker.send(MapBuilder.createEvent("ui_action","touch", "user_answers", idLong).build());
        } else {
            myIntent = new Intent(this, MainActivity.class);
            // These flags send the user back to an existing MainActivity and clear the screens
            // above it.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The custom transition is set before startActivity is called for the main screen.
            overridePendingTransition(R.anim.push_left, R.anim.push_right);
        }
        startActivity(myIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is a shared singleton, so its context is pointed back at this activity
        // whenever the activity returns to the foreground.
        session = ManejoSesion.getInstancia();
        session.setContext(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enviarInfoCuestionarioBtn:
                // Send only when every spinner has a real answer.
                boolean enviar = armarFormatoRespuestas();
                if (enviar)
                    enviarCuestionario();
                break;
        }
    }
}
