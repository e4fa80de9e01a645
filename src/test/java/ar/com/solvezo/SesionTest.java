/*
 * Covers sign-in and the session around it: remembering the user across starts, wrong or empty
 * passwords, no network and no server. It also covers the login dialog surviving a stop and
 * restart, the device-information dialog, the exit paths and the saved language choices. Each test
 * starts the app through PruebaBase and checks the outcome in EstadoSesion, the preferences or the
 * dialogs.
 */
package ar.com.solvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SesionTest extends PruebaBase {

    @Test
    public void ingresaYRecuerdaAlUsuarioEnElProximoInicio() {
        iniciarApp();
        ((CheckBox) dialogo().findViewById(R.id.cBoxRecordarUsuario)).setChecked(true);
        // The remember box is ticked on the login dialog first, so the credentials are kept for
        // the next start.
        ingresar("kiosco", "1234");

        assertTrue(EstadoSesion.getAutenticado());
        // These ids are the ones expected from the server for this user and stored in EstadoSesion
        // when sign-in succeeds.
        assertEquals(1001, EstadoSesion.getIdUsuario());
        assertEquals(101, EstadoSesion.getIdCliente());
        assertEquals(1, EstadoSesion.getIdDistribuidor());

        // Clearing the in-memory user and flag before the restart makes sure the prefilled values
        // come from stored data, not from EstadoSesion.
        EstadoSesion.setAutenticado(false);
        EstadoSesion.setUsuario("");
        iniciarApp();
        Dialog login = dialogo();
        assertEquals("kiosco", ((EditText) login.findViewById(R.id.editTextUserNameToLogin)).getText().toString());
        assertEquals("1234", ((EditText) login.findViewById(R.id.editTextPasswordToLogin)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cBoxRecordarUsuario)).isChecked());
    }

    @Test
    public void claveIncorrectaOCampoVacioMuestranElErrorYVuelveElIngreso() {
        iniciarApp();
        // An empty password must fail the same way as a wrong one. Each round's neutral button
        // must bring up a new login dialog, not the old one, and the next round uses it.
        for (String clave : new String[] {"9999", ""}) {
            Dialog login = dialogo();
            ingresar("kiosco", clave);
            Dialog error = dialogo();
            assertEquals("\nUsuario o Clave incorrecto\n(您输入的帐号或密码有误)\n", mensaje(error));
            assertFalse(EstadoSesion.getAutenticado());
            Dialog otraVez = pulsar(error, AlertDialog.BUTTON_NEUTRAL);
            assertTrue(otraVez != login && otraVez.findViewById(R.id.buttonSignIn) != null);
        }
    }

    @Test
    public void sinConexionLoAvisaAlIngresar() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login dialog shows its offline notice at once. A sign-in
        // attempt then reports no connection instead of signing in.
        shadowOf(cm).setActiveNetworkInfo(null);
        iniciarApp();
        Dialog login = dialogo();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginErrorSinInternet).getVisibility());

        ingresar("kiosco", "1234");
        assertEquals("\nSin conexión a Internet\n(没有网络连接)\n", mensaje(dialogo()));
        assertFalse(EstadoSesion.getAutenticado());
        assertTrue(pulsar(dialogo(), AlertDialog.BUTTON_NEUTRAL).findViewById(R.id.buttonSignIn) != null);
    }

    @Test
    public void sinServidorNoIngresa() {
        // With the server stopped before the start, the failed sign-in is expected to read as a
        // bad user or password, not as no connection.
        detenerServidor();
        iniciarApp();
        ingresar("kiosco", "1234");
        assertEquals("\nUsuario o Clave incorrecto\n(您输入的帐号或密码有误)\n", mensaje(dialogo()));
        assertFalse(EstadoSesion.getAutenticado());
    }

    @Test
    public void alVolverALaPantallaNoSeApilaOtroIngreso() {
        // Built without the launcher intent, then taken through pause, stop, restart and resume.
        // The latest dialog must still be the same login dialog, so returning to the screen shows
        // no second one.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Dialog login = dialogo();
        app.pause().stop().restart().resume();
        idle();
        assertSame(login, dialogo());
    }

    @Test
    public void informacionDelEquipo() {
        // Turning idiomaCN off makes the info dialog expected in Spanish alone. The device id and
        // SIM serial are set on the shadow, so the IMEI and ICCID lines have known values.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putBoolean("idiomaCN", false).commit();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSimSerialNumber("8954078100123456789");
        iniciarApp();
        Dialog login = dialogo();
        login.findViewById(R.id.buttonInformacion).performClick();
        Dialog info = esperarDialogo(login);

        // Make, model and release come from Build, so the expected text follows whatever the test
        // runtime reports.
        assertEquals("\nMarca: " + Build.MANUFACTURER + "\nModelo: " + Build.MODEL
                + "\n\nVersión: Android_" + Build.VERSION.RELEASE
                + "\n\nIMEI: 356938035643809\nICCID: 8954078100123456789\n\nVersión del software: 2.0\n", mensaje(info));
        assertTrue(pulsar(info, AlertDialog.BUTTON_NEUTRAL).findViewById(R.id.buttonSignIn) != null);
    }

    @Test
    public void salirDelIngresoCierraLaApp() {
        MainActivity main = iniciarApp();
        // The exit button is expected to finish the main activity without signing in.
        dialogo().findViewById(R.id.buttonExit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cerrarSesionOlvidaAlUsuarioNoRecordado() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        assertEquals("kiosco", EstadoSesion.getUsuario());

        // Remember-user was not ticked here, so the exit item must clear the stored user name as
        // well as the sign-in flag, and finish the screen.
        menu(main, R.id.action_salir);
        assertTrue(main.isFinishing());
        assertEquals("", EstadoSesion.getUsuario());
        assertFalse(EstadoSesion.getAutenticado());
    }

    @Test
    public void atrasEnLaPantallaPrincipalCierraLaApp() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        // Back is sent straight to onKeyDown instead of through the window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void losIdiomasElegidosSeGuardanYLosTextosLosSiguen() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        // Unticking idiomaAR and accepting must save false under config. A fresh start then shows
        // the headings without their Spanish part.
        menu(main, R.id.action_config);
        Dialog config = dialogo();
        ((CheckBox) config.findViewById(R.id.cBoxIdiomaAR)).setChecked(false);
        config.findViewById(R.id.btnAceptar).performClick();

        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("idiomaAR", true));
        main = iniciarApp();
        assertEquals("请选择一家公司", ((TextView) main.findViewById(R.id.tViewTitulo)).getText().toString());
        assertEquals("菜单", ((TextView) main.findViewById(R.id.tViewMenu)).getText().toString());
    }

}
