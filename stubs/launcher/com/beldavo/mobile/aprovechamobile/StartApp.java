/*
 * The start command's launcher (mvn -Pstart test), not a test: it plays the host's part only. It
 * launches MainActivity under Robolectric against the API stand-in, prints what the screen shows
 * (the tab titles and the deal rows) and writes a picture of the window to target/start.png.
 */
package com.beldavo.mobile.aprovechamobile;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Pruebas.esperar(() -> main.loader.getVisibility() == View.GONE);
        // Fifty rounds of idling the main looper with 40 ms sleeps, about two seconds, let posted
        // main-thread work run.
        for (int i = 0; i < 50; i++) { // let the photos arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }

        StringBuilder screen = new StringBuilder("\n== " + main.getTitle() + " | " + main.ciudadActual.getText() + " ==\n");
        for (int i = 0; i < main.adapter.getCount(); i++) {
            // The page vp shows is wrapped in brackets.
            screen.append(i == main.vp.getCurrentItem() ? "[" + main.adapter.getPageTitle(i) + "] " : main.adapter.getPageTitle(i) + " ");
        }
        screen.append("\n");
        ListAdapter rows = main.listaOfertas.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, main.listaOfertas);
            Object item = rows.getItem(i);
            boolean principal = item instanceof com.beldavo.mobile.aprovechamobile.entidades.Deal
                    && ((com.beldavo.mobile.aprovechamobile.entidades.Deal) item).isPrincipal;
            screen.append(principal ? " * " : " - ").append(text(row, R.id.dealTitulo)).append("  ")
                    .append(text(row, R.id.precioOriginalTitulo)).append(" -> ")
                    .append(text(row, R.id.precioFinalTitulo)).append(text(row, R.id.sin_ofertas_copy)).append("\n");
        }
        System.out.println(screen.append("(* the main deal)"));

        View window = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // An id missing from the row gives an empty string, so each row prints only the texts it
        // has.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
