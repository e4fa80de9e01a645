/*
 * Drives the top-up screens end to end after signing in. Each phone company button must open the
 * phone-number screen with the matching product and title. A full phone sale runs through
 * confirmation, ticket and the recent-sales list, and a code-based sale does the same on its own
 * screen. Further tests cover field validation, a sale the server refuses, an expired session and
 * the back buttons. The operation number 1 expected on each ticket relies on the server being
 * started anew before every test.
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
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecargaTest extends PruebaBase {

    @Test
    public void recargaDeCelularDeCadaCompania() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        // Buttons and products are paired by index, so both arrays must keep the same order and
        // length.
        int[] botones = {R.id.iButtonMovistar, R.id.iButtonClaro, R.id.iButtonPersonal, R.id.iButtonNextel, R.id.iButtonQuam};
        Producto[] productos = {Producto.RecargaMovistar, Producto.RecargaClaro, Producto.RecargaPersonal, Producto.RecargaNextel, Producto.RecargaQuam};
        for (int i = 0; i < botones.length; i++) {
            // siguiente consumes the start intent each click records, so every round reads its own
            // intent and not one left from the round before.
            main.findViewById(botones[i]).performClick();
            IngNroTelefonoActivity venta = siguiente(main, IngNroTelefonoActivity.class);
            // The click is expected to store the chosen product in the shared sale data before the
            // screen opens.
            assertSame(productos[i], EstadoSesion.datosVenta.producto);
            assertEquals(Common.getNombreProducto(productos[i]), venta.getTitle().toString());
        }

        // The remaining phone button is followed through a whole sale.
        main.findViewById(R.id.iButtonNuestro).performClick();
        IngNroTelefonoActivity venta = siguiente(main, IngNroTelefonoActivity.class);
        assertEquals("Recarga Nuestro", venta.getTitle().toString());
        escribir(venta, R.id.eTextCodigoArea, "11");
        escribir(venta, R.id.eTextNroLinea, "12345678");
        escribir(venta, R.id.eTextImporte, "50");
        venta.findViewById(R.id.buttonNroTelefono).performClick();
        Dialog confirmar = dialogo();
        // The confirmation joins area and line with a dash and shows the amount as typed, after a
        // dollar sign.
        assertEquals("\nCelular (手机): 11-12345678\n\nImporte (金额): $50\n", mensaje(confirmar));

        Dialog ticket = pulsar(confirmar, AlertDialog.BUTTON_POSITIVE);
        // The date line follows the clock and is matched with .*; operation 1 is the first sale on
        // the freshly started server.
        assertTrue(mensaje(ticket), mensaje(ticket).matches("Recarga Nuestro\nOperación: 1\nFecha: .*\nLínea: 11-12345678\nImporte: \\$ 50\n"));
        cerrar(ticket);
        // Closing the ticket finishes the sale screen, which asks for the main activity. siguiente
        // launches that activity, consuming its intent.
        assertTrue(venta.isFinishing());
        siguiente(venta, MainActivity.class);

        menu(main, R.id.action_ver_ultimas_vtas);
        // Waits for a dialog other than the closed ticket; recent sales must list this sale with
        // two-space gaps between columns.
        assertTrue(mensaje(esperarDialogo(ticket)).matches(".*  Nuestro  11-12345678  \\$ 50\n"));
    }

    @Test
    public void recargaDirecTV() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        main.findViewById(R.id.iButtonDirecTV).performClick();
        DirectvActivity venta = siguiente(main, DirectvActivity.class);
        assertEquals("Recarga DirecTV", venta.getTitle().toString());
        // Fifteen digits are accepted; the validation test shows that fourteen are refused.
        escribir(venta, R.id.eTextCodigoDtv, "123456789012345");
        escribir(venta, R.id.eTextImporte, "100");
        venta.findViewById(R.id.buttonAceptar).performClick();
        Dialog confirmar = dialogo();
        // The confirmation shows the code as the fifteen typed digits with three fixed digits in
        // front.
        assertEquals("\nCódigo (代码): 057123456789012345\n\nImporte (金额): $100\n", mensaje(confirmar));

        Dialog ticket = pulsar(confirmar, AlertDialog.BUTTON_POSITIVE);
        assertTrue(mensaje(ticket), mensaje(ticket).matches("Recarga DirecTV\nOperación: 1\nFecha: .*\nCódigo: 057123456789012345\nImporte: \\$ 100\n"));
        cerrar(ticket);
        assertTrue(venta.isFinishing());
    }

    @Test
    public void datosIncorrectosMarcanElErrorYNoSeEnvian() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        // Kept to show that invalid input opens no dialog: after each refused submit the latest
        // dialog must still be this one.
        Dialog antes = dialogo();
        main.findViewById(R.id.iButtonMovistar).performClick();
        IngNroTelefonoActivity celular = siguiente(main, IngNroTelefonoActivity.class);
        escribir(celular, R.id.eTextCodigoArea, "11");
        escribir(celular, R.id.eTextNroLinea, "1234567");
        escribir(celular, R.id.eTextImporte, "50");
        celular.findViewById(R.id.buttonNroTelefono).performClick();
        // A seven-digit line fails as a phone number. The error text shows, the line's mark
        // appears and the amount's mark stays hidden. Correcting the line and emptying the amount
        // then moves the mark, so each submit also clears the other field's mark.
        assertError(celular, R.id.tViewErrorCelular, "Número de teléfono incorrecto\n(电话号码有误)", R.id.iViewNroLineaErr, R.id.iViewImporteErr);
        escribir(celular, R.id.eTextNroLinea, "12345678");
        escribir(celular, R.id.eTextImporte, "");
        celular.findViewById(R.id.buttonNroTelefono).performClick();
        assertError(celular, R.id.tViewErrorCelular, "Importe ingresado incorrecto\n(输入的金额有误)", R.id.iViewImporteErr, R.id.iViewNroLineaErr);
        assertSame(antes, dialogo());

        main.findViewById(R.id.iButtonDirecTV).performClick();
        DirectvActivity dtv = siguiente(main, DirectvActivity.class);
        escribir(dtv, R.id.eTextCodigoDtv, "12345678901234");
        escribir(dtv, R.id.eTextImporte, "100");
        dtv.findViewById(R.id.buttonAceptar).performClick();
        // Fourteen digits fail the code check, and the non-numeric amount cien then fails the
        // amount check.
        assertError(dtv, R.id.tViewErrorDTV, "Código incorrecto (代码错误)", R.id.iViewCodigoDtvErr, R.id.iViewImporteErr);
        escribir(dtv, R.id.eTextCodigoDtv, "123456789012345");
        escribir(dtv, R.id.eTextImporte, "cien");
        dtv.findViewById(R.id.buttonAceptar).performClick();
        assertError(dtv, R.id.tViewErrorDTV, "Importe ingresado incorrecto\n(输入的金额有误)", R.id.iViewImporteErr, R.id.iViewCodigoDtvErr);
        assertSame(antes, dialogo());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With valid data but no active network, the screen reports no connection instead of
        // sending the sale.
        shadowOf(cm).setActiveNetworkInfo(null);
        escribir(dtv, R.id.eTextImporte, "100");
        dtv.findViewById(R.id.buttonAceptar).performClick();
        assertEquals("\nSin conexión a Internet\n(没有网络连接)\n", mensaje(dialogo()));
    }

    /**
     * texto is the error label, marca the field mark that must show, and sinMarca the mark that
     * must be INVISIBLE, not GONE.
     */
    private static void assertError(android.app.Activity a, int texto, String error, int marca, int sinMarca) {
        assertEquals(View.VISIBLE, a.findViewById(texto).getVisibility());
        assertEquals(error, ((TextView) a.findViewById(texto)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(marca).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(sinMarca).getVisibility());
    }

    @Test
    public void ventaRechazadaMuestraElMensajeDelServidor() {
        MainActivity main = iniciarApp();
        // Signs in as a second user, whose sale is expected to be refused with an
        // insufficient-balance message.
        ingresar("almacen", "abcd");
        IngNroTelefonoActivity venta = venderCelular(main, R.id.iButtonClaro, "351", "4567890", "50");
        // The confirmation is no longer showing, so the first showing non-progress dialog is the
        // server's refusal.
        Dialog error = esperarDialogo(null);
        assertEquals("\nSaldo insuficiente\n(余额不足)\n", mensaje(error));
        cerrar(error);
        // A refused sale leaves the sale screen open.
        assertFalse(venta.isFinishing());
    }

    @Test
    public void errorDeSesionVuelveAlIngreso() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        // With the session id vencida, the sale is expected to fail as a session error. The sale
        // screen finishes by itself, the user is signed out, and the main activity it starts shows
        // the login dialog again.
        EstadoSesion.setIdSesion("vencida");
        IngNroTelefonoActivity venta = venderCelular(main, R.id.iButtonPersonal, "11", "12345678", "50");
        // Polls with a method reference, because no dialog marks this outcome.
        esperar(venta::isFinishing);

        assertFalse(EstadoSesion.getAutenticado());
        siguiente(venta, MainActivity.class);
        assertTrue(dialogo().isShowing() && dialogo().findViewById(R.id.buttonSignIn) != null);
    }

    @Test
    public void volverRegresaALaPantallaPrincipal() {
        MainActivity main = iniciarApp();
        ingresar("kiosco", "1234");
        main.findViewById(R.id.iButtonQuam).performClick();
        IngNroTelefonoActivity celular = siguiente(main, IngNroTelefonoActivity.class);
        // Each back button must finish its screen without selling anything.
        celular.findViewById(R.id.buttonVolver).performClick();
        assertTrue(celular.isFinishing());
        main.findViewById(R.id.iButtonDirecTV).performClick();
        DirectvActivity dtv = siguiente(main, DirectvActivity.class);
        dtv.findViewById(R.id.buttonVolver).performClick();
        assertTrue(dtv.isFinishing());
    }

}
