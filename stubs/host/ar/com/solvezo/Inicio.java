/*
 * The host's part for a try of the app, in place of an Android device: Robolectric starts the app
 * as Android does (the launcher intent: MainActivity) against the stand-in web service of
 * stubs/servidor on 127.0.0.1, prints the texts of the window and of the dialog showing, and
 * writes a picture of the screen to target/pantalla.png.
 *   mvn -B test -Dtest=Inicio [-Dws.port=18712]
 */
package ar.com.solvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ar.com.solvezo.servidor.ServidorWs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        System.setProperty("ws.host", "127.0.0.1");
        System.setProperty("ws.port", System.getProperty("ws.port", "18712"));
        ServidorWs servidor = ServidorWs.iniciar(Integer.parseInt(System.getProperty("ws.port")), new File("stubs/servidor/clientes.txt"));
        try {
            System.out.println("Servicio web: " + wsInfo.URL_WS);
            Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== Ventana: " + main.getTitle());
            imprimir(main.getWindow().getDecorView());
            Dialog dialogo = ShadowDialog.getLatestDialog();
            if (dialogo != null && dialogo.isShowing()) {
                System.out.println("== Diálogo");
                imprimir(dialogo.getWindow().getDecorView());
            }

            Bitmap pantalla = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
            File png = new File("target/pantalla.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                pantalla.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Pantalla: " + png.getAbsolutePath());
        } finally {
            servidor.detener();
        }
    }

    private static void imprimir(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String texto = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!texto.isEmpty()) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + texto.replace("\n", " "));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimir(((ViewGroup) v).getChildAt(i));
            }
        }
    }

}
