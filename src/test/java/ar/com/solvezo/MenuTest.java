/*
 * Exercises each options-menu action after signing in as the user kiosco: recent sales, search by
 * number, balance and balance request, cash-register closings, password change, menu languages,
 * and the offline and expired-session paths. Most tests begin with ingresarYVender, which can
 * complete one sale so the reports have data. elegir then opens a menu item and waits for the
 * dialog that item produces. PruebaBase starts the server anew before every test, and the expected
 * numbers here (closing 1, balance 950.00 after the sale) assume that.
 */
package ar.com.solvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends PruebaBase {

    /**
     * Set by ingresarYVender or by the test itself; elegir and cambiarClave read it, so every test
     * must start the app before using them.
     */
    private MainActivity main;

    private void ingresarYVender(String importe) {
        main = iniciarApp();
        ingresar("kiosco", "1234");
        if (importe != null) {
            IngNroTelefonoActivity venta = venderCelular(main, R.id.iButtonMovistar, "11", "12345678", importe);
            // With null, the wait ends at the first showing dialog that is not the progress
            // dialog, which here is the sale result.
            cerrar(esperarDialogo(null));
            assertTrue(venta.isFinishing());
        }
    }

    /**
     * Records the latest dialog before opening the item, so the wait ends only when a different
     * dialog is up, not on one still on record.
     */
    private Dialog elegir(int item) {
        Dialog antes = dialogo();
        menu(main, item);
        return esperarDialogo(antes);
    }

    @Test
    public void ultimasVentasSinVentas() {
        ingresarYVender(null);
        assertEquals("\nNo se encontraron transacciones\n(没有找到交易)\n", mensaje(elegir(R.id.action_ver_ultimas_vtas)));
    }

    @Test
    public void buscarVentaPorNumero() {
        ingresarYVender("50");
        Dialog encontrada = responder(elegir(R.id.action_buscar_vtas_por_nro), "1112345678");
        assertTrue(mensaje(encontrada), mensaje(encontrada).matches("\n.*  Movistar  11-12345678  \\$ 50\n\n"));
        cerrar(encontrada);

        // An empty number is expected to give the no-transactions text, while the unsold number
        // 1199999999 gives a generic error.
        Dialog error = responder(elegir(R.id.action_buscar_vtas_por_nro), "");
        assertEquals("\nNo se encontraron transacciones\n(没有找到交易)\n", mensaje(error));
        assertEquals("\nError (错误)\n", mensaje(responder(elegir(R.id.action_buscar_vtas_por_nro), "1199999999")));
        // The neutral button of the empty-number result is expected to reopen the number prompt.
        Dialog otraVez = pulsar(error, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Número de celular sin 0 y sin 15\n(手机号码（不加0和15）)", mensaje(otraVez));
    }

    @Test
    public void saldoTrasUnaVentaYUnaSolicitudDeSaldo() {
        ingresarYVender("50");
        Dialog saldo = elegir(R.id.action_saldo);
        // 950.00 is the balance expected after the 50 sale, and the debt is still 0.00.
        assertEquals("\nSaldo (余额)\n$ 950.00\n\nDeuda (欠款)\n$ 0.00\n", mensaje(saldo));
        cerrar(saldo);

        // Requesting 200 adds it to the balance, 950.00 + 200 = 1150.00, and the same 200 then
        // appears as debt on the next balance query.
        Dialog solicitud = responder(elegir(R.id.action_solicitar_saldo), "200");
        assertEquals("\nSe acreditaron $ 200. Saldo: $ 1150.00\n", mensaje(solicitud));
        cerrar(solicitud);
        assertEquals("\nSaldo (余额)\n$ 1150.00\n\nDeuda (欠款)\n$ 200.00\n", mensaje(elegir(R.id.action_saldo)));

        // An empty amount is refused, and the neutral button of that error reopens the amount
        // prompt.
        Dialog error = responder(elegir(R.id.action_solicitar_saldo), "");
        assertEquals("\nImporte ingresado incorrecto (输入的金额有误)\n", mensaje(error));
        assertEquals("Ingrese el importe (请输入金额)", mensaje(pulsar(error, AlertDialog.BUTTON_NEUTRAL)));
    }

    /**
     * Builds a regex, not a literal: parentheses and $ are escaped, and the from and to lines are
     * matched with .* because they follow the clock.
     */
    private static String ticketCierre(int numero, String total, int cantidad, String saldo) {
        return "Número \\(编号\\): " + numero + "\nDesde \\(从\\): .*\nHasta \\(至\\): .*\n \n"
                + "Ventas del turno \\(本班销售额\\): \\$" + total + "\nCantidad de ventas \\(销售笔数\\): " + cantidad + "\n \n"
                + "Saldo \\(余额\\): \\$" + saldo + "\nDeuda \\(欠款\\): \\$0.00\n";
    }

    @Test
    public void cierreDeCajaCubreLasVentasDelTurno() {
        ingresarYVender("50");
        // The first closing is numbered 1 and covers the single 50 sale, leaving 950.00. A second
        // closing straight after is numbered 2 with 0.00 and no sales, so a closing resets the
        // shift totals but not the balance.
        Dialog primero = elegir(R.id.action_cierre_de_caja);
        assertTrue(mensaje(primero), mensaje(primero).matches(ticketCierre(1, "50.00", 1, "950.00")));
        cerrar(primero);
        Dialog segundo = elegir(R.id.action_cierre_de_caja);
        assertTrue(mensaje(segundo), mensaje(segundo).matches(ticketCierre(2, "0.00", 0, "950.00")));
    }

    @Test
    public void cierreDeCajaAnteriorPorSuNumero() {
        ingresarYVender("50");
        Dialog cierre = elegir(R.id.action_cierre_de_caja);
        String ticket = mensaje(cierre);
        cerrar(cierre);

        // Closing 1 asked for again returns the same ticket, wrapped in one newline on each side.
        // Number 7 has no closing and gets a not-found text. An empty number gets a generic error
        // whose neutral button asks for the number again.
        assertEquals("\n" + ticket + "\n", mensaje(responder(elegir(R.id.action_cierre_de_caja_anterior), "1")));
        assertEquals("\n\nNo se encontró el cierre de caja seleccionado\n(没有找到现金计数)\n\n",
                mensaje(responder(elegir(R.id.action_cierre_de_caja_anterior), "7")));
        Dialog error = responder(elegir(R.id.action_cierre_de_caja_anterior), "");
        assertEquals("\nError (错误)\n", mensaje(error));
        assertEquals("Ingrese el número\n(请输入编号)", mensaje(pulsar(error, AlertDialog.BUTTON_NEUTRAL)));
    }

    /**
     * Fills the three password fields of the change dialog, submits them, and waits for the dialog
     * that replaces it.
     */
    private Dialog cambiarClave(String actual, String nueva, String repetida) {
        menu(main, R.id.action_cambiar_clave);
        Dialog cambio = dialogo();
        escribir(cambio, R.id.eTextClaveActual, actual);
        escribir(cambio, R.id.eTextClaveNueva, nueva);
        escribir(cambio, R.id.eTextClaveNuevaReing, repetida);
        cambio.findViewById(R.id.buttonCambiarClave).performClick();
        return esperarDialogo(cambio);
    }

    @Test
    public void cambiarClave() {
        main = iniciarApp();
        ((CheckBox) dialogo().findViewById(R.id.cBoxRecordarUsuario)).setChecked(true);
        ingresar("kiosco", "1234");
        // Order matters: the wrong current password and the mismatched repetition both leave 1234
        // in place. The two successful changes then take it from 1234 to 5678 and then to 4321.
        assertEquals("\n\nClave incorrecta\n(密码错误)\n\n", mensaje(cambiarClave("0000", "5678", "5678")));
        assertEquals("\n\nLas claves no coinciden\n(两次输入的密码不一致)\n\n", mensaje(cambiarClave("1234", "5678", "5679")));
        assertEquals("\nClave cambiada correctamente\n(密码修改成功)\n", mensaje(cambiarClave("1234", "5678", "5678")));
        assertEquals("\nClave cambiada correctamente\n(密码修改成功)\n", mensaje(cambiarClave("5678", "4321", "4321")));

        // Clearing the flag and starting again should show the login dialog prefilled with the
        // remembered password, now 4321. The old 1234 is refused, and that error's neutral button
        // brings the login dialog back for the retry.
        EstadoSesion.setAutenticado(false);
        iniciarApp();
        assertEquals("4321", ((EditText) dialogo().findViewById(R.id.editTextPasswordToLogin)).getText().toString());
        ingresar("kiosco", "1234");
        assertEquals("\nUsuario o Clave incorrecto\n(您输入的帐号或密码有误)\n", mensaje(dialogo()));
        pulsar(dialogo(), AlertDialog.BUTTON_NEUTRAL);
        ingresar("kiosco", "4321");
        assertTrue(EstadoSesion.getAutenticado());
    }

    @Test
    public void elBotonMenuAbreElMenuEnLosIdiomasElegidos() {
        // Written before the app starts, so the menu is built with this preference already off;
        // the expected titles then carry no Spanish part.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putBoolean("idiomaAR", false).commit();
        ingresarYVender(null);
        ListView lista = abrirMenu(main);
        StringBuilder titulos = new StringBuilder();
        // The popup list holds MenuItem objects. Each title is followed by a bar, nine titles in
        // all.
        for (int i = 0; i < lista.getCount(); i++) {
            titulos.append(((MenuItem) lista.getItemAtPosition(i)).getTitle()).append('|');
        }
        assertEquals("查看最近销售|查找销售|查看余额|申请余额|结账|上次结账|修改密码|设置|退出登录|", titulos.toString());
    }

    @Test
    public void sinConexionLosPedidosLoAvisan() {
        ingresarYVender(null);
        ListView lista = abrirMenu(main);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both the menu request and a company button are expected to
        // report no connection, and the button must start no sale screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog antes = dialogo();
        pulsarItem(lista, R.id.action_saldo);
        assertEquals("\nSin conexión a Internet\n(没有网络连接)\n", mensaje(esperarDialogo(antes)));
        cerrar(dialogo());
        antes = dialogo();
        main.findViewById(R.id.iButtonClaro).performClick();
        assertEquals("\nSin conexión a Internet\n(没有网络连接)\n", mensaje(esperarDialogo(antes)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void errorDeSesionVuelveAlIngreso() {
        ingresarYVender(null);
        // For each of three server-backed items, the session id is first set to vencida, which is
        // expected to bring back the login dialog. Signing in again restores a working session for
        // the next round.
        for (int item : new int[] {R.id.action_saldo, R.id.action_ver_ultimas_vtas, R.id.action_cierre_de_caja}) {
            EstadoSesion.setIdSesion("vencida");
            Dialog login = elegir(item);
            assertTrue(login.findViewById(R.id.buttonSignIn) != null);
            ingresar("kiosco", "1234");
        }
        // Afterwards no progress dialog may still be showing, so each of those session failures
        // must also dismiss its spinner.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
        }
    }

}
