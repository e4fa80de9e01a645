/*
 * Checks the first screen after a start from the launcher intent. The main activity is expected to
 * have its title, its headings in both languages and all eight buttons. The sign-in dialog should
 * already be showing, with both of its buttons labelled.
 */
package ar.com.solvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class InicioTest extends PruebaBase {

    @Test
    public void laAppArrancaConSuPantallaYElDialogoDeIngreso() {
        MainActivity main = iniciarApp();

        assertEquals("Tu Recarga", main.getTitle().toString());
        assertEquals("Seleccione una compañía\n(请选择一家公司)", ((TextView) main.findViewById(R.id.tViewTitulo)).getText().toString());
        assertEquals("Menú (菜单)", ((TextView) main.findViewById(R.id.tViewMenu)).getText().toString());
        for (int id : new int[] {R.id.iButtonMovistar, R.id.iButtonClaro, R.id.iButtonPersonal, R.id.iButtonNextel,
                R.id.iButtonQuam, R.id.iButtonNuestro, R.id.iButtonDirecTV, R.id.iButtonMenu}) {
            assertNotNull(main.findViewById(id));
        }

        // iniciarApp has already idled the main looper, so the login dialog created during startup
        // is the latest dialog by the time dialogo() reads it.
        Dialog login = dialogo();
        assertTrue(login.isShowing());
        assertEquals("Ingresar (登录)", ((Button) login.findViewById(R.id.buttonSignIn)).getText().toString());
        assertEquals("Salir (退出)", ((Button) login.findViewById(R.id.buttonExit)).getText().toString());
    }

}
