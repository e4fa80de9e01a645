/*
 * Base class for the Robolectric tests. Before each test it starts a server on a local port and
 * resets the static session state, and after each test it stops the server. Its helpers drive the
 * app through the launcher intent, buttons, the menu popup and dialogs. Work posted to the main
 * looper runs only when idle() is called, so every helper that triggers UI work idles before
 * returning. For replies that arrive from other threads, esperar polls while idling. Dialogs are
 * followed through ShadowDialog's latest dialog, so helpers compare against the dialog shown
 * before an action to detect the next one.
 */
package ar.com.solvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ar.com.solvezo.servidor.ServidorWs;

/** Starts the stand-in web service afresh for each test and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    /**
     * Static so that detenerServidor can reach it; it is replaced in every test.
     */
    private static ServidorWs servidor;

    @Before
    public void iniciarServidor() throws Exception {
        // The port is chosen once per JVM. Binding port 0 lets the system pick a free one, and the
        // socket is closed before the server binds it. Later tests reuse the same property value.
        if (System.getProperty("ws.port") == null) {
            try (ServerSocket libre = new ServerSocket(0)) {
                System.setProperty("ws.port", "" + libre.getLocalPort());
            }
        }
        System.setProperty("ws.host", "127.0.0.1");
        servidor = ServidorWs.iniciar(Integer.parseInt(System.getProperty("ws.port")), new File("stubs/servidor/clientes.txt"));
        // EstadoSesion is static and outlives each test's activities. Sign-in, session id, sale
        // data and closing data are therefore cleared here so the tests stay independent.
        EstadoSesion.setAutenticado(false);
        EstadoSesion.setIdSesion("");
        EstadoSesion.datosVenta = new DatosVenta();
        EstadoSesion.cierreCaja = new CierreCaja();
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** The app as Android starts it: the launcher intent of the package. */
    protected MainActivity iniciarApp() {
        // First asserts that the manifest's launcher intent targets MainActivity, then builds the
        // activity with that intent. setup runs create, start and resume, and idle then runs
        // whatever startup posted, such as the login dialog.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ar.com.solvezo");
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void esperar(BooleanSupplier condicion) {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds in all. Each pass idles the
        // main looper, so results posted from background threads run before the condition is
        // checked.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static Dialog dialogo() {
        // This can be a dialog that has already been dismissed, so callers check isShowing where
        // it matters.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog other than the one showing now, and other than the progress dialog. */
    protected static Dialog esperarDialogo(Dialog anterior) {
        // Ends when the latest dialog differs from anterior, is showing and is not a progress
        // dialog. With null, any showing non-progress dialog qualifies.
        esperar(() -> dialogo() != anterior && dialogo().isShowing() && !(dialogo() instanceof ProgressDialog));
        return dialogo();
    }

    protected static String mensaje(Dialog alerta) {
        // Reads the standard message view of an AlertDialog, so it only suits dialogs built with a
        // message.
        return ((TextView) alerta.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of an AlertDialog and waits for the next dialog. */
    protected static Dialog pulsar(Dialog alerta, int boton) {
        ((AlertDialog) alerta).getButton(boton).performClick();
        return esperarDialogo(alerta);
    }

    /**
     * Unlike pulsar, this does not wait for a following dialog; it only idles.
     */
    protected static void cerrar(Dialog alerta) {
        ((AlertDialog) alerta).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
    }

    /** The activity that the given one asked Android to start, started. */
    protected static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        // Robolectric records activity starts without launching them. This takes the next recorded
        // intent from desde, asserts its target class and builds that activity by hand. Because
        // the intent is consumed, a later call reads a newer one.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the options menu with the main screen's menu button and picks an item of it. */
    protected static void menu(MainActivity main, int item) {
        pulsarItem(abrirMenu(main), item);
    }

    protected static void pulsarItem(ListView lista, int item) {
        // Clicks the row whose MenuItem id matches. A missing id clicks nothing, and the caller's
        // later wait then fails.
        for (int i = 0; i < lista.getCount(); i++) {
            if (((MenuItem) lista.getItemAtPosition(i)).getItemId() == item) {
                lista.performItemClick(lista.getChildAt(i), i, lista.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    protected static ListView abrirMenu(MainActivity main) {
        main.findViewById(R.id.iButtonMenu).performClick();
        idle();
        // The menu button is expected to show a popup whose content view is the list of items.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /** Types into the input of an AlertDialog, presses Aceptar and waits for the next dialog. */
    protected static Dialog responder(Dialog pregunta, String texto) {
        ((EditText) ((ViewGroup) pregunta.findViewById(android.R.id.custom)).getChildAt(0)).setText(texto);
        // The input is taken as the first child of the dialog's custom view area, and Aceptar is
        // the positive button.
        return pulsar(pregunta, AlertDialog.BUTTON_POSITIVE);
    }

    /** Sells a phone top-up from the main screen, up to its Confirmar. */
    protected static IngNroTelefonoActivity venderCelular(MainActivity main, int boton, String area, String numero, String importe) {
        // Stops after the confirmation's positive button without waiting, leaving the caller to
        // wait for the sale's result.
        main.findViewById(boton).performClick();
        IngNroTelefonoActivity venta = siguiente(main, IngNroTelefonoActivity.class);
        escribir(venta, R.id.eTextCodigoArea, area);
        escribir(venta, R.id.eTextNroLinea, numero);
        escribir(venta, R.id.eTextImporte, importe);
        // This click shows the confirmation dialog, which then becomes the latest dialog; its
        // positive button sends the sale.
        venta.findViewById(R.id.buttonNroTelefono).performClick();
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return venta;
    }

    protected static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    protected static void escribir(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    /** Signs in through the login dialog that the main screen shows. */
    protected static void ingresar(String usuario, String clave) {
        // Fails unless the latest dialog is the login dialog and it is showing.
        Dialog login = dialogo();
        assertTrue(login.isShowing());
        escribir(login, R.id.editTextUserNameToLogin, usuario);
        escribir(login, R.id.editTextPasswordToLogin, clave);
        login.findViewById(R.id.buttonSignIn).performClick();
        // Ends when the latest dialog is no longer showing, as after a successful sign-in. It also
        // ends when a dialog other than the login and progress dialogs appears, such as an error.
        esperar(() -> !dialogo().isShowing() || dialogo() != login && !(dialogo() instanceof ProgressDialog));
    }

}
