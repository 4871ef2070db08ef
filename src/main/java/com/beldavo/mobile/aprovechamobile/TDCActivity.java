/*
 * Collects and checks card-holder and card details for the purchase passed in the launching
 * intent, then calls a remote service with the user id and total amount. onCreate reads the
 * purchase, the optional balance result and the gift lists, and builds the expiry month and year
 * choices; setInfo fills the summary and wires the spinners. When the button is tapped, onClick
 * validates the fields, builds a TarjetaHabiente and calls callService. setConfiabilidad takes a
 * result value and opens the next screen, forwarding the same purchase data.
 */
package com.beldavo.mobile.aprovechamobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beldavo.mobile.aprovechamobile.entidades.Compra;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.TarjetaHabiente;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.beldavo.mobile.aprovechamobile.otros.Servicio;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers itself as the click listener of the next button, so onClick handles only that button.
 */
public class TDCActivity extends SherlockActivity implements View.OnClickListener{
	View siguienteBtn;
	
	EditText numeroTDC,codigoTDC,nombreCliente,apellidoCliente,ciCliente;
	/**
	 * Hold the last values read from the inputs and spinners; the nationality is set only by its
	 * spinner listener.
	 */
	String numeroTDCText,codigoTDCText,nombreClienteText,apellidoClienteText,ciClienteText,nacionalidadSeleccionada,mesSeleccionado,yearSeleccionado;
	
	Deal dealEnviado;
	Compra compraEnviada;
	/**
	 * Two alternative adapters each for months and years; the year spinner swaps the month spinner
	 * between them.
	 */
	ArrayAdapter<String> adaptadorMeses,adaptadorYears,adaptadorMesesYearActual,adaptadorYearsSiguientes;
	ArrayList<String> listadoMeses,listadoYears,listadoNacionalidades,listadoMesesYearCurso,listadoYearsSiguientes;
	
	//datos regalo
	ArrayList<String> nombreRegalos,emailRegalos;
	
	TextView ofertaComprada;
	Spinner spinnerNacionalidades,spinnerMeses,spinnerYears;
	
	/**
	 * Built in onClick only after all fields pass validation, and read later by setConfiabilidad;
	 * null before that.
	 */
	TarjetaHabiente th;
	
	/**
	 * year is the current year reduced to two digits, month runs 1 to 12, and resBalance defaults
	 * to -1.
	 */
	int year,month,resBalance;
	
	ManejoSesion session;
	
	Servicio task;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tdc);
        
        session=ManejoSesion.getInstancia();
        session.setContext(this);
        
        // The COMPRA extra must be present; a missing extra makes getDeal throw and the screen
        // fails to open.
        compraEnviada=(Compra) getIntent().getSerializableExtra("COMPRA");
        dealEnviado=compraEnviada.getDeal();
        
        resBalance=-1;
        
        // The balance result is read only for purchases flagged with balance; otherwise -1 is
        // forwarded.
        if(compraEnviada.getConBalance()==1)
            resBalance=getIntent().getIntExtra("RESBALANCE",-1);
        
        //inicializar los datos regalo
        nombreRegalos=new ArrayList<String>();
        emailRegalos=new ArrayList<String>();
        // For gifts, the empty lists are replaced by the intent extras, which are null if the
        // caller did not send them.
        if(compraEnviada.getIsGift()==1){
        	nombreRegalos=getIntent().getStringArrayListExtra("NOMBRES");
            emailRegalos=getIntent().getStringArrayListExtra("CORREOS");
        }
        
        ////////////////PREFILL DATA OF MONTH AND YEAR///////////////
        	Calendar c = Calendar.getInstance(); 
        	year = c.get(Calendar.YEAR);
        	// Calendar.MONTH counts from zero, so adding one gives 1 to 12.
        	month = c.get(Calendar.MONTH)+1;
        	// Keeps only the last two digits as an int, so a year ending in 07 becomes 7.
        	year=year%100;
        //////////////////////////////////////////////////////////////////////////////////
        
        //inicio de listas de componentes/spinners
        listadoMeses=new ArrayList<String>();
        listadoMesesYearCurso=new ArrayList<String>();
        listadoYears=new ArrayList<String>();
        listadoYearsSiguientes=new ArrayList<String>();
        
        for(int i=1;i<=12;i++){
        	if(i<10)
        		listadoMeses.add("0"+Integer.toString(i));
        	else
        		listadoMeses.add(Integer.toString(i));
        }
        
        // Months still ahead in the current year, for example 11 and 12 when month is 10; in
        // December the list stays empty.
        if(month+1<13){
	        for(int i=month+1;i<=12;i++){
	        	if(i<10)
	        		listadoMesesYearCurso.add("0"+Integer.toString(i));
	        	else
	        		listadoMesesYearCurso.add(Integer.toString(i));
	        }
        }

        // Eleven years starting with the current one, year to year+10.
        for(int i=0;i<=10;i++){
        	listadoYears.add(Integer.toString(year+i));
        }
        
        // Eleven years starting with next year, year+1 to year+11, used when no month is left in
        // the current year.
        for(int i=year+1;i<year+12;i++){
        	listadoYearsSiguientes.add(Integer.toString(i));
        }
        
        listadoNacionalidades=new ArrayList<String>();
        // The first entry is the spinner's initial selection.
        listadoNacionalidades.add("V");
        listadoNacionalidades.add("E");
        
        //inicializar componentes
        ofertaComprada=(TextView) findViewById(R.id.TDCCompraInfo);
        spinnerNacionalidades=(Spinner) findViewById(R.id.nacionalidadUsuarioTDCSpinner);
        spinnerMeses=(Spinner) findViewById(R.id.mesVencimientoTDCSpinner);
        spinnerYears=(Spinner) findViewById(R.id.yearVencimientoTDCSpinner);
        
        numeroTDC=(EditText) findViewById(R.id.numeroTDCInput);
        codigoTDC=(EditText) findViewById(R.id.codigoSeguridadTDCInput);
        nombreCliente=(EditText) findViewById(R.id.nombreUsuarioTDCInput);
        apellidoCliente=(EditText) findViewById(R.id.apellidoUsuarioTDCInput);
        ciCliente=(EditText) findViewById(R.id.cedulaTDCInput);
        
        siguienteBtn = findViewById(R.id.TDCSiguienteBtn);
		siguienteBtn.setOnClickListener(this);
		
		setInfo();
        
    }
    
    public void setInfo(){
    	String tituloDeal="";
    	String copyInfoCompra="";
    	
        // Prefers the multiple title when it is not empty, falls back to the plain title, and
        // leaves an empty string if both are empty.
        if(!OperacionesBasicas.isNotEmptyString(dealEnviado.getTituloMultiple())){
        	if(OperacionesBasicas.isNotEmptyString(dealEnviado.getTitulo()))
        		tituloDeal=dealEnviado.getTitulo();
        }
        else
        	tituloDeal=dealEnviado.getTituloMultiple();
        
    	// Builds an HTML summary with bold labels, rendered by Html.fromHtml.
    	copyInfoCompra="<b>"+"Oferta: "+"</b>"+tituloDeal+"<br>";
    	copyInfoCompra=copyInfoCompra+"<b>"+"Cantidad: "+"</b>"+compraEnviada.getCantidad()+"<br>";
    	copyInfoCompra=copyInfoCompra+"<b>"+"Total: "+"</b>"+"Bs."+Integer.toString(compraEnviada.getMontoTotal());
    	ofertaComprada.setText(Html.fromHtml(copyInfoCompra));
    	
    	ArrayAdapter<String> adaptadorNacionalidades=new ArrayAdapter<String>(this,R.layout.custom_spinner, listadoNacionalidades);
    	adaptadorNacionalidades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerNacionalidades.setAdapter(adaptadorNacionalidades); 
    	spinnerNacionalidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
    		@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    		    // Android normally reports the initial selection too, so the nationality is set
    		    // without any user choice.
    		    nacionalidadSeleccionada=parent.getItemAtPosition(pos).toString();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}
    	});
    	
    	adaptadorMeses=new ArrayAdapter<String>(this,R.layout.custom_spinner, listadoMeses);
    	adaptadorMesesYearActual=new ArrayAdapter<String>(this,R.layout.custom_spinner, listadoMesesYearCurso);
    	
    	adaptadorMeses.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	adaptadorMesesYearActual.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	spinnerMeses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
    		@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    			mesSeleccionado=parent.getItemAtPosition(pos).toString();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}
    	});
    	
    	adaptadorYears=new ArrayAdapter<String>(this,R.layout.custom_spinner, listadoYears);
    	adaptadorYearsSiguientes=new ArrayAdapter<String>(this,R.layout.custom_spinner, listadoYearsSiguientes);
    	
    	adaptadorYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	adaptadorYearsSiguientes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	spinnerYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
    		@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    			// A later year offers all twelve months; the current year offers only the months
    			// after the current one, for example 11 and 12 when month is 10.
    			yearSeleccionado=parent.getItemAtPosition(pos).toString();
    			
    			if(Integer.parseInt(yearSeleccionado)>year){
    				spinnerMeses.setAdapter(adaptadorMeses);
    			}else{
    				spinnerMeses.setAdapter(adaptadorMesesYearActual);
    			}
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {

    		}
    	});
    	
    	// Outside December, the spinners start with the current year and its remaining months. In
    	// December they start with next year and the full month list, so the shorter month list,
    	// which would be empty, is never shown.
    	if(month+1<13){
    		spinnerMeses.setAdapter(adaptadorMesesYearActual);
			spinnerYears.setAdapter(adaptadorYears);
			
    	}else{
    		spinnerMeses.setAdapter(adaptadorMeses);
    		spinnerYears.setAdapter(adaptadorYearsSiguientes);
    	}
    	
    }
    
    public void callService(){
    	String servicio="confirmarUsuario";
		String url="https://api.ofertas.example/compras/getSecureIdentityOfUser.json";
			
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Only the user id and the total amount are sent; the card data stays in th for the next
		// screen.
		nameValuePairs.add(new BasicNameValuePair("user_id", Integer.toString(compraEnviada.getIdUsuario())));
		nameValuePairs.add(new BasicNameValuePair("amount", Integer.toString(compraEnviada.getMontoTotal())));
			
		// Servicio receives this activity and the name confirmarUsuario.
		task=new Servicio(this, servicio, nameValuePairs);
		task.execute(url);
			
    }
    
    public void setConfiabilidad(int confiabilidad){
    	// A value of -1 leaves the user on this screen. A value of 1 goes to the result screen,
    	// and any other value goes to the questionnaire.
    	if(confiabilidad!=-1){
    		Intent myIntent=null;
    		
    		if(confiabilidad==1){
    			myIntent=new Intent(this,CompraResultadoActivity.class);
    		}
    		else{
    			myIntent=new Intent(this,CuestionarioActivity.class);
    		}
    		
    		// Forwards the purchase, the card holder built in onClick and the balance result; the
    		// gift lists are added only for gift purchases.
    		myIntent.putExtra("COMPRA",compraEnviada);
    		myIntent.putExtra("TH",th);
    		myIntent.putExtra("RESBALANCE",resBalance);
    		
    		//en caso de ser una compra de regalo
        	if(compraEnviada.getIsGift()==1){
        		myIntent.putStringArrayListExtra("NOMBRES", nombreRegalos);
        		myIntent.putStringArrayListExtra("CORREOS", emailRegalos);
        	}
    		
        	startActivity(myIntent);
    	}
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        
        // Points the shared session back at this activity, since another screen may have replaced
        // its context while this one was hidden.
        session=ManejoSesion.getInstancia();
        session.setContext(this);
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    	overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }
    
    @Override
    public void startActivity(Intent intent) {
        // Every launch from here, including the one in setConfiabilidad, gets the slide-in
        // animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
    
    @Override
    public void finish() {
        // Leaving this screen plays the reverse slide, matching onBackPressed.
        super.finish();
        overridePendingTransition(R.anim.push_left, R.anim.push_right);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.TDCSiguienteBtn:
				try{
					numeroTDCText=numeroTDC.getText().toString();
					codigoTDCText=codigoTDC.getText().toString();
					nombreClienteText=nombreCliente.getText().toString();
					apellidoClienteText=apellidoCliente.getText().toString();
					ciClienteText=ciCliente.getText().toString();

					boolean success=true;
					
					// The checks form one else-if chain, so only the first failing field shows a
					// message and the rest are not checked.
					if (numeroTDCText.trim().matches("")) {
						OperacionesBasicas.showToastMessage(this, "El campo Número de Tarjeta no puede estar vacío");
						success = false;
					}else if(!numeroTDCText.matches("[0-9]{15,16}")){
						OperacionesBasicas.showToastMessage(this, "El campo Número de Tarjeta no cumple con el formato");
						success = false;
					}else if (codigoTDCText.trim().matches("")) {
						OperacionesBasicas.showToastMessage(this, "El campo Código de Seguridad no puede estar vacío");
						success = false;
					}else if(!codigoTDCText.matches(numeroTDCText.length()==15 ? "[0-9]{4}" : "[0-9]{3}")){
						// A 15-digit card has a 4-digit security code, a 16-digit one 3 digits.
						OperacionesBasicas.showToastMessage(this, "El Código de Seguridad debe contener "+(numeroTDCText.length()==15 ? 4 : 3)+" números");
						success = false;
					}else if (nombreClienteText.trim().matches("")) {
						OperacionesBasicas.showToastMessage(this, "El campo Nombres no puede estar vacío");
						success = false;
					}else if(!nombreClienteText.matches("[a-zA-ZñÑáÁéÉíÍóÓúÚüÜ\\s]+")){
						OperacionesBasicas.showToastMessage(this, "El campo Nombre debe contener sólo letras");
						success = false;
					}else if (apellidoClienteText.trim().matches("")) {
						OperacionesBasicas.showToastMessage(this, "El campo Primer no puede estar vacío");
						success = false;
					}else if(!apellidoClienteText.matches("[a-zA-ZñÑáÁéÉíÍóÓúÚüÜ\\s]+")){
						OperacionesBasicas.showToastMessage(this, "El campo Apellido debe contener sólo letras");
						success = false;
					}else if (ciClienteText.trim().matches("")) {
						OperacionesBasicas.showToastMessage(this, "El campo Cédula de Identidad no puede estar vacío");
						success = false;
					}else if(!ciClienteText.matches("[0-9]{4,8}")){
						// The identity number must be 4 to 8 digits with nothing else around it.
						OperacionesBasicas.showToastMessage(this, "Ingrese una cédula válida. Ej:12345678");
						success = false;
					}
					
					// Trimmed values are stored, and the nationality comes from the spinner
					// listener field.
					if(success){
						th=new TarjetaHabiente();
						th.setCedula(ciClienteText.trim());
						th.setNombre(nombreClienteText.trim());
						th.setApellido(apellidoClienteText.trim());
						th.setNacionalidad(nacionalidadSeleccionada);
						th.setNumeroTarjeta(numeroTDCText.trim());
						th.setCodigoSeguridad(codigoTDCText.trim());
						// The expiry joins the selected two-digit month with the selected year
						// entry, month first, read straight from the spinners.
						th.setFechaVencimientoTarjeta(spinnerMeses.getSelectedItem().toString()+spinnerYears.getSelectedItem().toString());
						callService();
					}
				
					
				}catch(Exception ex){
					OperacionesBasicas.showToastMessage(this, "Ha ocurrido un error.");
				}
				
				break;
		}
		
	}
}
