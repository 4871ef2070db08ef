/*
 * Shows a purchased coupon. onCreate takes the Cupon from the CUPON extra, works out the displayed
 * code, makes a disk cache folder and configures the shared ImageLoader, then calls setDatosCupon.
 * setDatosCupon loads the barcode image and builds HTML text for the title, the holder's name and
 * ID (taken from the session singleton), the instructions, the bulleted details and conditions,
 * and the merchant's name, address and phone numbers.
 */
package com.beldavo.mobile.aprovechamobile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldavo.mobile.aprovechamobile.entidades.Cupon;
import com.beldavo.mobile.aprovechamobile.entidades.Deal;
import com.beldavo.mobile.aprovechamobile.entidades.Empresa;
import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;
import com.beldavo.mobile.aprovechamobile.otros.OperacionesBasicas;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class CuponActivity extends MyActivity {

    TextView tituloCupon, codigoCupon, nombreApellidoUser, ciUser, tituloAprovecha,
            instruccionesText, datosComercio, detallesCondiciones;
    Cupon cuponEnviado;
    Deal dealCupon;
    Empresa empresaEnviada;
    ImageView codigoBarras;
    /**
     * telefonosEmpresa is set to "" in onCreate and is only appended to in setDatosCupon.
     */
    String serialCodigo, telefonosEmpresa;
    ManejoSesion session;
    DisplayImageOptions options;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupon);
        session = ManejoSesion.getInstancia();
        session.setContext(this);
        // The CUPON extra is required, because the deal and the merchant are both read from it.
        cuponEnviado = (Cupon) getIntent().getSerializableExtra("CUPON");
        dealCupon = cuponEnviado.getDeal();
        empresaEnviada = cuponEnviado.getEmpresa();
        telefonosEmpresa = "";
        tituloCupon = (TextView) findViewById(R.id.tituloCupon);
        tituloAprovecha = (TextView) findViewById(R.id.tituloAprovecha);
        codigoCupon = (TextView) findViewById(R.id.codigoCupon);
        nombreApellidoUser = (TextView) findViewById(R.id.nombreApellidoUsuario);
        ciUser = (TextView) findViewById(R.id.ciUsuario);
        instruccionesText = (TextView) findViewById(R.id.instruccionesText);
        datosComercio = (TextView) findViewById(R.id.datosComercioText);
        detallesCondiciones = (TextView) findViewById(R.id.detallesCondicionesText);
        // For special categories 9, 10, 13 and 14 the full serial and code are joined directly.
        // Other coupons show the first five characters of each, joined by a dash: serial "ABCDEFG"
        // and code "1234567" give "ABCDE-12345". Both strings then need at least five characters,
        // or substring throws StringIndexOutOfBoundsException.
        if (dealCupon.getIdCategoriaEspecial()==9 || dealCupon.getIdCategoriaEspecial()==10 || dealCupon.getIdCategoriaEspecial()==13 || dealCupon.getIdCategoriaEspecial()==14)
            serialCodigo = cuponEnviado.getSerial() + cuponEnviado.getCodigo();
        else
            serialCodigo = cuponEnviado.getSerial().substring(0,5) + "-" + cuponEnviado.getCodigo().substring(0,5);
        codigoBarras = (ImageView)findViewById(R.id.codigoBarraCupon);
        // A subfolder of the app cache is used as the image loader's unbounded disc cache; it is
        // created only if it does not exist yet.
        File cacheDir = new File(getCacheDir(), "shopcachedir");
        if(!cacheDir.exists())
            cacheDir.mkdir();
        // The loader uses 5 threads just below normal priority, keeps one size per image in
        // memory, and has a memory cache of 10 * 1024 * 1024 = 10,485,760 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(10 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .build();
        // Must run before setDatosCupon, which calls displayImage on this same singleton.
        ImageLoader.getInstance().init(config);
        setDatosCupon();
    }

    public void setDatosCupon() {
        // The view keeps its current content while the image loads, and the image is cached on
        // disc and in memory. RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(cuponEnviado.getCodigoBarra(), codigoBarras, options);
        tituloAprovecha.setText(Html.fromHtml("<b>" + getString(R.string.tu_cupon_aprovecha_copy_uno) + " <font color=#F15A29>" + getString(R.string.tu_cupon_aprovecha_copy_dos) + "</font></b>"));

        // The multiple-title text is used when it is not empty; otherwise the plain title is
        // shown.
        if (OperacionesBasicas.isNotEmptyString(dealCupon.getTituloMultiple()))
            tituloCupon.setText(dealCupon.getTituloMultiple());
        else
            tituloCupon.setText(dealCupon.getTitulo());

        codigoCupon.setText(getString(R.string.cupon_copy) + " " + serialCodigo);
        // The holder's name and ID come from the session singleton, not from the coupon.
        nombreApellidoUser.setText(Html.fromHtml("<b>Nombre y Apellido:</b> " + session.getUserName() + " " + session.getUserLast()));
        ciUser.setText(Html.fromHtml("<b>" + getString(R.string.cedula_no_obligatoria_copy) + "</b>: " + session.getUserCi()));
        String instrucciones = getString(R.string.instrucciones_text_uno) + "<br>" + getString(R.string.instrucciones_text_dos) + "<br>" + getString(R.string.instrucciones_text_tres) + "<br>";
        instruccionesText.setText(Html.fromHtml(instrucciones));

        String detallesCondicionesText = "";

        // Each detail and condition becomes a bullet line. The last detail is followed by two
        // breaks, which leaves a blank line before the conditions. For example, details [a, b] and
        // conditions [c] give "• a<br>• b<br><br>• c".
        if (dealCupon.detalles.size()>0) {
            for (int i =0; i<dealCupon.detalles.size(); i++) {
                if (i==dealCupon.detalles.size()-1)
                    detallesCondicionesText += "&#8226 " + dealCupon.detalles.get(i) + "<br><br>";
                else
                    detallesCondicionesText += "&#8226 " + dealCupon.detalles.get(i) + "<br>";
            }
        }
        if (dealCupon.condiciones.size()>0) {
            for (int i =0; i<dealCupon.condiciones.size(); i++) {
                if (i==dealCupon.condiciones.size()-1)
                    detallesCondicionesText += "&#8226 " + dealCupon.condiciones.get(i);
                else
                    detallesCondicionesText += "&#8226 " + dealCupon.condiciones.get(i) + "<br>";
            }
        }

        detallesCondiciones.setText(Html.fromHtml(detallesCondicionesText));
        // Non-empty phones are joined with "/" and empty ones are skipped. For example, if only
        // phones 2 and 3 are set, the result is "X/Y" with no leading slash.
        if (OperacionesBasicas.isNotEmptyString(empresaEnviada.getTelefono1())) {
            telefonosEmpresa += empresaEnviada.getTelefono1();
        }
        if (OperacionesBasicas.isNotEmptyString(empresaEnviada.getTelefono2())) {
            telefonosEmpresa += (telefonosEmpresa.isEmpty() ? "" : "/") + empresaEnviada.getTelefono2();
        }
        if (OperacionesBasicas.isNotEmptyString(empresaEnviada.getTelefono3())) {
            telefonosEmpresa += (telefonosEmpresa.isEmpty() ? "" : "/") + empresaEnviada.getTelefono3();
        }
        datosComercio.setText(Html.fromHtml("<b>" + getString(R.string.nombre_no_obligatorio_copy) + ": </b>" + empresaEnviada.getNombre() + "<br><b>" + getString(R.string.direccion_no_obligatorio_copy) + ": </b>" + empresaEnviada.getDireccion() + "<br><b>" + getString(R.string.telefono_no_obligatorio_copy) + ": </b>" + telefonosEmpresa));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cupon, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
