/*
 * Runs the main screen of a recharge-sales client. A login dialog is shown until EstadoSesion
 * reports an authenticated user. After that, product buttons store the chosen product in the
 * shared sale state and open the next activity, and an options menu offers balance, sales lookups,
 * cash closings, password change and language settings. Each server action follows one pattern:
 * input is validated into EstadoSesion, a ProgressDialog is shown, a background Thread sends a
 * ksoap2 SOAP 1.1 request, and an AlertDialog with the outcome is posted back through
 * runOnUiThread. Data moves between steps through the static EstadoSesion and the progress field,
 * not through parameters, so the order in which values are set before a thread starts matters.
 */
package ar.com.solvezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Each network action stores its text outcome in a field of an anonymous Thread subclass, named
 * result or res. The Runnable later posted to the UI thread must read a value the background code
 * assigned, and a captured local variable would have to be effectively final. The field starts as
 * an empty string, and every result dialog treats empty as failure.
 */
public class MainActivity extends ActionBarActivity  {

    /**
     * Shared by every network action. Each one assigns a new ProgressDialog here just before
     * starting its thread, and progressDismiss closes whichever dialog the field holds at that
     * moment. If two actions overlapped, the later assignment would replace the earlier reference.
     */
    private ProgressDialog progress;
    /**
     * Kept as a field, not a local, for two readers. onResume uses it to avoid stacking a second
     * login dialog, and the login thread in checkLogin reads the remember-user checkbox through it
     * after the dialog has been dismissed. login() replaces it with a fresh Dialog on every call.
     */
    private Dialog dialogLogin;
    /**
     * A field so the anonymous button listeners built in verConfig can dismiss it; verConfig
     * creates a new Dialog on every call.
     */
    private Dialog dialogConfig;
    /**
     * A field so the listeners built in cambiarClavePideClaveNueva can dismiss it after each
     * validation outcome; a new Dialog is created on every call.
     */
    private Dialog dialogCambiarClave;
    /**
     * Static, so its value is shared across instances of this activity. It is reset to false in
     * onCreate, realizarCierreCaja and verSaldo, and those two network calls set it to true when
     * the transport throws IOException.
     */
    private static boolean errorConexion;
    /**
     * Created in onCreate and used afterwards for every connectivity check and for the device
     * fields sent at login and shown by celularInfo.
     */
    private Telefono telefono;

    /**
     * The steps are in one try block, so an exception at any step skips the rest with no message.
     * cerrarAplicacion must be reset here because EstadoSesion is used statically. A true value
     * left by an earlier cerrarSesion would otherwise make onResume, which runs right after
     * onCreate, close this new instance at once. Config.leer runs before the flag reset and the
     * text update, so values it loads are in place before the labels are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            this.telefono= new Telefono(this);
            // SETEAR EL TITULO DE LA APP DE ACUERDO CON EL DISTRIBUIDOR
            setTitle(Distribuidor.getAppName());

            // APAGAR ERROR DE CONEXION
            errorConexion = false;

            // LEER CONFIGURACION
            Config.leer(this);

            // NO CERRAR LA APLICACION
            EstadoSesion.setCerrarAplicacion(false);

            // Only the two header TextViews are relabelled here. The options menu does not exist
            // yet during onCreate, so its titles are set in onPrepareOptionsMenu instead.
            actualizarTextosActivityMainSegunIdioma();

        } catch (Exception ex) {

        }
    }

    /**
     * Builds each label from a pair of _ar and _cn string resources through Common.printText. The
     * header title passes false as the third argument and the menu hint passes true.
     */
    private void actualizarTextosActivityMainSegunIdioma() {

        TextView tViewTitulo = (TextView)findViewById(R.id.tViewTitulo);
        TextView tViewMenu = (TextView)findViewById(R.id.tViewMenu);
        tViewTitulo.setText(Common.printText(getString(R.string.str_seleccione_una_compañia_ar), getString(R.string.str_seleccione_una_compañia_cn), false));
        tViewMenu.setText(Common.printText(getString(R.string.str_menu_ar), getString(R.string.str_menu_cn), true));

    }

    private void actualizarTextosMenuSegunIdiomaOld(Menu menu) {

        MenuItem itemVerUltimasVtas = (MenuItem)findViewById(R.id.action_ver_ultimas_vtas);
        MenuItem itemBuscarVtaXNro = (MenuItem)findViewById(R.id.action_buscar_vtas_por_nro);
        MenuItem itemVerSaldo = (MenuItem)findViewById(R.id.action_saldo);
        MenuItem itemSolicitarSaldo = (MenuItem)findViewById(R.id.action_solicitar_saldo);
        MenuItem itemCierreDeCaja = (MenuItem)findViewById(R.id.action_cierre_de_caja);
        MenuItem itemCierreCajaAnt = (MenuItem)findViewById(R.id.action_cierre_de_caja_anterior);
        MenuItem itemCambiarClave = (MenuItem)findViewById(R.id.action_cambiar_clave);
        MenuItem itemConfig = (MenuItem)findViewById(R.id.action_config);
        MenuItem itemCerrarSesion = (MenuItem)findViewById(R.id.action_salir);

        itemVerUltimasVtas.setTitle(Common.printText(getString(R.string.str_ver_ultimas_vtas_ar), getString(R.string.str_ver_ultimas_vtas_cn), false));
        itemBuscarVtaXNro.setTitle(Common.printText(getString(R.string.str_buscar_venta_ar), getString(R.string.str_buscar_venta_cn), false));
        itemVerSaldo.setTitle(Common.printText(getString(R.string.str_ver_saldo_ar), getString(R.string.str_ver_saldo_cn), false));
        itemSolicitarSaldo.setTitle(Common.printText(getString(R.string.str_solicitar_saldo_ar), getString(R.string.str_solicitar_saldo_cn), false));
        itemCierreDeCaja.setTitle(Common.printText(getString(R.string.str_cierre_de_caja_ar), getString(R.string.str_cierre_de_caja_cn), false));
        itemCierreCajaAnt.setTitle(Common.printText(getString(R.string.str_cierre_de_caja_anterior_ar), getString(R.string.str_cierre_de_caja_anterior_cn), false));
        itemCambiarClave.setTitle(Common.printText(getString(R.string.str_cambiar_clave_ar), getString(R.string.str_cambiar_clave_cn), false));
        itemConfig.setTitle(Common.printText(getString(R.string.str_config_ar), getString(R.string.str_config_cn), false));
        itemCerrarSesion.setTitle(Common.printText(getString(R.string.str_cerrar_sesion_ar), getString(R.string.str_cerrar_sesion_cn), false));

    }

    /**
     * Looks each item up through the Menu passed in, so it acts on the inflated menu and not on
     * the activity's views. All nine updates share one try. If any id is missing from the menu
     * resource, that item and every item after it keep the titles they had, and the exception is
     * swallowed.
     */
    private void actualizarTextosMenuSegunIdioma(Menu menu) {

            try {
                menu.findItem(R.id.action_ver_ultimas_vtas).setTitle(Common.printText(getString(R.string.str_ver_ultimas_vtas_ar), getString(R.string.str_ver_ultimas_vtas_cn), false));
                menu.findItem(R.id.action_buscar_vtas_por_nro).setTitle(Common.printText(getString(R.string.str_buscar_venta_ar), getString(R.string.str_buscar_venta_cn), false));
                menu.findItem(R.id.action_saldo).setTitle(Common.printText(getString(R.string.str_ver_saldo_ar), getString(R.string.str_ver_saldo_cn), false));
                menu.findItem(R.id.action_solicitar_saldo).setTitle(Common.printText(getString(R.string.str_solicitar_saldo_ar), getString(R.string.str_solicitar_saldo_cn), false));
                menu.findItem(R.id.action_cierre_de_caja).setTitle(Common.printText(getString(R.string.str_cierre_de_caja_ar), getString(R.string.str_cierre_de_caja_cn), false));
                menu.findItem(R.id.action_cierre_de_caja_anterior).setTitle(Common.printText(getString(R.string.str_cierre_de_caja_anterior_ar), getString(R.string.str_cierre_de_caja_anterior_cn), false));
                menu.findItem(R.id.action_cambiar_clave).setTitle(Common.printText(getString(R.string.str_cambiar_clave_ar), getString(R.string.str_cambiar_clave_cn), false));
                menu.findItem(R.id.action_config).setTitle(Common.printText(getString(R.string.str_config_ar), getString(R.string.str_config_cn), false));
                menu.findItem(R.id.action_salir).setTitle(Common.printText(getString(R.string.str_cerrar_sesion_ar), getString(R.string.str_cerrar_sesion_cn), false));
            } catch (Exception ex) {

            }

    }

    /**
     * The framework calls this before each display of the options menu, so the titles are rebuilt
     * every time the menu opens, not once after inflation. The superclass result is returned
     * unchanged, so whether the menu is shown still depends on the base implementation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean ret = super.onPrepareOptionsMenu(menu);

        actualizarTextosMenuSegunIdioma(menu);

        return ret;

    }

    /**
     * Inflates R.menu.main with its item ids, which onOptionsItemSelected and
     * actualizarTextosMenuSegunIdioma rely on. Returning true is what allows the menu to be
     * displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;

    }

    /**
     * Every item except action_salir first requires a network connection, so the user can still
     * log out while offline. The offline error dialog's listener does nothing, which leaves the
     * user on the main screen. Ids not matched in the switch, and any exception thrown by a
     * handler, fall through to the superclass call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() != R.id.action_salir && !telefono.hayConexionInternet()) {
                showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                return true;

            }

            // Each case only starts its action and returns true at once. The actual work continues
            // in dialogs and background threads owned by the called method.
            switch (item.getItemId()) {
                case R.id.action_ver_ultimas_vtas:
                    verUltimasVtas();
                    return true;
                case R.id.action_buscar_vtas_por_nro:
                    buscarVtasPorNroObtenerNro();
                    return true;
                case R.id.action_saldo:
                    verSaldo();
                    return true;
                case R.id.action_solicitar_saldo:
                    solicitarSaldoObtenerMonto();
                    return true;
                case R.id.action_cierre_de_caja:
                    realizarCierreCaja();
                    return true;
                case R.id.action_cierre_de_caja_anterior:
                    cierreCajaPideNro();
                    return true;
                case R.id.action_cambiar_clave:
                    cambiarClavePideClaveNueva();
                    return true;
                case R.id.action_config:
                    verConfig();
                    return true;
                case R.id.action_salir:
                    // The authenticated flag is cleared before cerrarSesion. If this activity is
                    // shown again, onResume then opens the login dialog instead of the main
                    // screen.
                    EstadoSesion.setAutenticado(false);
                    cerrarSesion();
                    return true;

            }

        } catch (Exception ex) {

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Dismisses whatever ProgressDialog the progress field holds. Callers invoke it before any
     * dialog exists (null field), several times for the same dialog, and from worker threads.
     * Every exception from those cases is swallowed here, so callers never need their own guard.
     */
    private void progressDismiss() {
        try { progress.dismiss(); } catch (Exception ex) {}
    }

    /**
     * Ends the session from the Back key, the Exit button of the login dialog, the logout menu
     * item and onResume. The stored user name and password survive only when the user chose to be
     * remembered.
     */
    private void cerrarSesion() {

            try {

                // The flag stays set in EstadoSesion for later checks, including the one at the
                // start of onResume.
                EstadoSesion.setCerrarAplicacion(true);

                // With remember-me off, both credentials are blanked, so the next login dialog
                // opens empty. With it on, login() refills both fields from these values.
                if ( !EstadoSesion.getRecordarUsuario() ) {
                    EstadoSesion.setUsuario("");
                    EstadoSesion.setClave("");
                }

            } catch (Exception ex) {

            } finally {

                // Placed in finally so the activity always finishes, even when one of the
                // EstadoSesion calls above throws.
                finish();

            }

    }

    /**
     * The pending-close check comes before the login check. A session marked for closing is ended
     * first. The login dialog is then shown only when nobody is authenticated and no login dialog
     * is already visible, for example when returning from an activity opened by the product
     * buttons.
     */
    @Override
    protected void onResume() {

        try {

            if ( EstadoSesion.getCerrarAplicacion() ) {
                cerrarSesion();
            }

            // Without the isShowing test, each resume during an open login dialog would stack
            // another non-cancelable login dialog on top of it.
            if ( !EstadoSesion.getAutenticado() && (dialogLogin == null || !dialogLogin.isShowing()) )
                login();

            // Clears any ProgressDialog still referenced by the progress field when the activity
            // comes back to the foreground.
            progressDismiss();

        } catch (Exception ex) {

        }

        // The framework requires super.onResume to be called. It sits outside the try so it still
        // runs when the work above throws.
        super.onResume();

    } //-> OnResume

    /**
     * Builds a fresh login dialog each time it is called and stores it in dialogLogin. It labels
     * every control from the _ar/_cn resource pairs, shows the offline banner, prefills remembered
     * credentials and wires the three buttons. Each button dismisses the dialog after its action,
     * so the dialog only returns through a later call to login().
     */
    private void login() {

        dialogLogin = new Dialog(this);
        dialogLogin.setContentView(R.layout.login);
        dialogLogin.setTitle(Distribuidor.getAppName());
        // Not cancelable, so Back or a touch outside cannot close it; the user must press Sign in,
        // Exit or Info.
        dialogLogin.setCancelable(false);

        final EditText eTextUserName = (EditText)dialogLogin.findViewById(R.id.editTextUserNameToLogin);
        final EditText eTextPassword = (EditText)dialogLogin.findViewById(R.id.editTextPasswordToLogin);
        Button btnSignIn = (Button)dialogLogin.findViewById(R.id.buttonSignIn);
        Button btnExit = (Button)dialogLogin.findViewById(R.id.buttonExit);
        Button btnInfo = (Button)dialogLogin.findViewById(R.id.buttonInformacion);
        CheckBox cBoxRecordar = (CheckBox)dialogLogin.findViewById(R.id.cBoxRecordarUsuario);

        TextView tViewSinInternet = (TextView)dialogLogin.findViewById(R.id.tViewSinInternet);

        btnExit.setText(Common.printText(getString(R.string.str_salir_ar), getString(R.string.str_salir_cn), true));
        btnSignIn.setText(Common.printText(getString(R.string.str_ingresar_ar), getString(R.string.str_ingresar_cn), true));
        btnInfo.setText(Common.printText(getString(R.string.str_informacion_ar), getString(R.string.str_informacion_cn), true));
        eTextUserName.setHint(Common.printText(getString(R.string.str_username_ar), getString(R.string.str_username_cn), true));
        eTextPassword.setHint(Common.printText(getString(R.string.str_password_ar), getString(R.string.str_password_cn), true));
        cBoxRecordar.setText(Common.printText(getString(R.string.str_recordar_mi_usuario_ar), getString(R.string.str_recordar_mi_usuario_cn), true));
        tViewSinInternet.setText(Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), true));

            LinearLayout loginErrorSinInternet = (LinearLayout)dialogLogin.findViewById(R.id.loginErrorSinInternet);
            // Connectivity is checked only once, when the dialog is built; the banner does not
            // change while the dialog stays open. INVISIBLE keeps the banner's space in the layout
            // when online.
            loginErrorSinInternet.setVisibility(telefono.hayConexionInternet()?View.INVISIBLE:View.VISIBLE);


        // When the user chose to be remembered, the checkbox and both text fields are prefilled
        // from EstadoSesion, so one tap on Sign in reuses the saved credentials.
        if ( EstadoSesion.getRecordarUsuario() ) {
            cBoxRecordar.setChecked(EstadoSesion.getRecordarUsuario());
            eTextUserName.setText(EstadoSesion.getUsuario());
            eTextPassword.setText(EstadoSesion.getClave());
        }

        // Exit calls cerrarSesion, which finishes the activity, and then closes this dialog.
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cerrarSesion();
                dialogLogin.dismiss();
            }
        });

        // Info shows the device details. The Accept button of that dialog calls login() again, so
        // the user comes back to a new login dialog.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.celularInfo();
                dialogLogin.dismiss();
            }
        });

        // checkLogin only validates and starts a thread, so this dialog is dismissed before the
        // server answers. On failure, mostrarErrorLogin or the offline error opens a new login
        // dialog. The worker thread still reads the remember checkbox through the dialogLogin
        // field, which must then still refer to this dialog.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String userName = eTextUserName.getText().toString();
                String password = eTextPassword.getText().toString();
                MainActivity.this.checkLogin(userName, password);
                dialogLogin.dismiss();
            }
        });

        dialogLogin.show();


    } //-> LOGIN

    /**
     * Shows a non-cancelable error whose only button reopens the login dialog. This is how every
     * failed login, whether from empty fields or a server rejection, returns to the login form.
     * Its message text is written inline, not taken from string resources.
     */
    private void mostrarErrorLogin() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Distribuidor.getAppName());
        builder.setIcon(R.drawable.icon_error);
        builder.setMessage ("\n" + Common.printText("Usuario o Clave incorrecto","您输入的帐号或密码有误", false) + "\n");
        builder.setCancelable(false);
        builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.this.login();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Validates and submits a login. If offline, an error is shown whose Accept reopens login. If
     * either field is empty, login fails without contacting the server. Otherwise a worker thread
     * calls loginCliente and stores the session data in EstadoSesion. On the UI thread,
     * mostrarErrorLogin is then shown when authentication did not succeed.
     */
    private void checkLogin (String usuario, String clave) {

        if ( !telefono.hayConexionInternet() ) {
            showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.this.login();
                }
            });

        } else {

            // The credentials are stored before they are validated. The empty check below reads
            // them back from EstadoSesion, and the worker thread sends these stored values.
            EstadoSesion.setUsuario(usuario);
            EstadoSesion.setClave(clave);

            // For example, a user name with an empty password fails this test. No request is made,
            // and mostrarErrorLogin leads back to the login dialog. The progressDismiss call only
            // closes a dialog left over from an earlier action.
            if ( EstadoSesion.getUsuario().length() == 0 || EstadoSesion.getClave().length() == 0 ) {

                EstadoSesion.setAutenticado(false);
                mostrarErrorLogin();
                progressDismiss();

            } else {

                // The SOAP call blocks for up to the configured timeout. It therefore runs on its
                // own thread, and anything that touches dialogs afterwards is posted back with
                // runOnUiThread.
                Thread mThread = new Thread() {

                    @Override
                    public void run() {
                        try {

                            // Besides the credentials, the request carries the device brand,
                            // model, IMEI, ICCID, OS version and app version read from telefono.
                            SoapObject request = new SoapObject("http://ws.example/", "loginCliente");
                            request.addProperty("usuario", EstadoSesion.getUsuario());
                            request.addProperty("clave", EstadoSesion.getClave());

                            request.addProperty("marcaDispositivo",telefono.getMarca());
                            request.addProperty("modeloDispositivo",telefono.getModelo());
                            request.addProperty("imei", telefono.getIMEI());
                            request.addProperty("iccid", telefono.getICCID());
                            request.addProperty("osVersion", telefono.getVersionOS());
                            request.addProperty("appVersion", telefono.getVersionApp());

                            // A SOAP 1.1 envelope with dotNet set to true, the ksoap2 setting for
                            // services that expect the .NET serialization style. Every other
                            // request in this class is built the same way.
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            envelope.dotNet = true;
                            envelope.setOutputSoapObject(request);
                            // The endpoint and timeout come from wsInfo and are shared by every
                            // call in this class.
                            HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);
                            transporte.call("http://ws.example/loginCliente", envelope);
                            SoapObject resultado_xml = (SoapObject)envelope.bodyIn;
                            // loginClienteResult becomes the session id that every later request
                            // sends as its sesion property.
                            EstadoSesion.setIdSesion(resultado_xml.getProperty("loginClienteResult").toString());

                            // The literal Error in place of a session id means the credentials
                            // were rejected. Any other value is treated as a valid session, and
                            // the three numeric ids are then read from the same response.
                            if ( !EstadoSesion.getIdSesion().equals("Error") ) {

                                // Read through the dialogLogin field, so the choice made in the
                                // dialog is saved only on a successful login.
                                CheckBox cBoxRecordar = (CheckBox)dialogLogin.findViewById(R.id.cBoxRecordarUsuario);

                                // Authenticated is set to true before the three Integer.parseInt
                                // calls. If any id is missing or not numeric, the exception
                                // reaches the catch below, which sets it back to false, and the
                                // user then sees the login error.
                                EstadoSesion.setAutenticado(true);
                                EstadoSesion.setRecordarUsuario(cBoxRecordar.isChecked());
                                EstadoSesion.setIdDistribuidor(Integer.parseInt(resultado_xml.getProperty("idDistribuidor").toString()));
                                EstadoSesion.setIdCliente(Integer.parseInt(resultado_xml.getProperty("idCliente").toString()));
                                EstadoSesion.setIdUsuario(Integer.parseInt(resultado_xml.getProperty("idUsuario").toString()));
                                EstadoSesion.setFormularioContacto(false);

                                // Called only after every session field has been set, so whatever
                                // Config.guardar reads from EstadoSesion includes the new ids and
                                // the remember flag.
                                Config.guardar(MainActivity.this);

                            } else {

                                // USUARIO O CLAVE INCORRECTAS
                                EstadoSesion.setAutenticado(false);
                                // Clearing the rejected credentials leaves the next login dialog
                                // empty, even when remember-me was set earlier.
                                EstadoSesion.setUsuario("");
                                EstadoSesion.setClave("");

                            }

                        } catch (IOException e) {

                            // Network failures and any other exception, handled in the next catch,
                            // both count as a failed login. The UI step below then shows
                            // mostrarErrorLogin, which leads back to the login dialog.
                            EstadoSesion.setAutenticado(false);

                            e.printStackTrace();

                        } catch (Exception e) {

                            EstadoSesion.setAutenticado(false);

                            e.printStackTrace();

                        } finally {

                            // Closes the spinner whether the call succeeded or not, before the UI
                            // step decides which dialog to show.
                            progressDismiss();

                        }

                        // Posted to the UI thread because dialogs can only be created there. It
                        // reads the authenticated flag that the code above has just set.
                        MainActivity.this.runOnUiThread (new Runnable() {
                            public void run() {
                                try {

                                    if ( !EstadoSesion.getAutenticado() ) {
                                        MainActivity.this.mostrarErrorLogin();

                                    }

                                } catch (Exception e) {

                                    EstadoSesion.setAutenticado(false);

                                    e.printStackTrace();

                                } finally {

                                    progressDismiss();

                                }
                            }
                        });

                    }

                };

                // The ProgressDialog is assigned to progress before the thread starts. Otherwise
                // the thread's progressDismiss calls could run while the field still held an older
                // dialog or null.
                progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));
                mThread.start();

            }
        }
    } //-> checkLogin(...)

    /**
     * Back does not pop the activity normally. It ends the session through cerrarSesion, and
     * returning true stops the default handling. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cerrarSesion();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the cash-closing record whose number cierreCajaPideNro stored in
     * EstadoSesion.cierreCaja, then shows it as a ticket or as an error. Unlike the other actions,
     * it has no ErrorSesion branch. Any result code other than Exito produces the not-found text,
     * and any exception leaves the result empty.
     */
    private void cierreCajaAnterior() {

        Thread mThread = new Thread() {
            String result = "";

            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://ws.example/", "cierreCajaAnterior");
                    request.addProperty("sesion", EstadoSesion.getIdSesion());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario",EstadoSesion.getIdUsuario());
                    // Read from shared state, so cierreCajaPideNro must set the number before
                    // calling this method.
                    request.addProperty("nroCierre", EstadoSesion.cierreCaja.getNumero());
                    SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                    transporte.call("http://ws.example/cierreCajaAnterior", envelope);

                    SoapObject resultado_xml =(SoapObject)envelope.bodyIn;

                    int resultado = Integer.parseInt(resultado_xml.getProperty("cierreCajaAnteriorResult").toString());

                    // Exito returns the ticket text built by cierreCajaGetTicket. Any other code,
                    // including a session error, produces the not-found message, which is not
                    // empty and so is shown with the app icon.
                    if ( resultado == wsInfo.Respuesta.Exito )
                        result = cierreCajaGetTicket(resultado_xml);
                    else
                        result = "\n" + Common.printText("No se encontró el cierre de caja seleccionado","没有找到现金计数", false) + "\n";


                } catch (Exception e) {

                    // Reset on failure so the dialog below shows the retry message and not partial
                    // text.
                    result = "";

                    e.printStackTrace();

                } finally {

                    progressDismiss();
                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(Common.printText(getString(R.string.str_cierre_de_caja_ar), getString(R.string.str_cierre_de_caja_cn), false));
                            builder.setCancelable(false);

                            // An empty result, or the literal anyType{}, is treated as a failure
                            // and shown with the error icon. Any other text is shown as is between
                            // blank lines.
                            if (result.length() == 0 || result.equals("anyType{}")) {
                                builder.setIcon(R.drawable.icon_error);
                                builder.setMessage ("\n" + Common.printText(getString(R.string.str_error_vuelva_intentar_ar), getString(R.string.str_error_vuelva_intentar_cn), false) + "\n");
                            } else {
                                builder.setIcon(Distribuidor.getAppIcon());
                                builder.setMessage ("\n" + result + "\n");
                            }

                            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {     }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            progressDismiss();

                        }
                    }
                });

            } // run

        };

        // As in every action here, the spinner is assigned before start so the worker's dismiss
        // calls find it.
        progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

        mThread.start();

    } // cierreCajaAnterior

    /**
     * Asks for the number of an earlier cash closing. Only a non-empty entry that fits in an int
     * leads to cierreCajaAnterior. Empty or unparsable input shows an error whose Accept asks
     * again, and Back just closes the prompt.
     */
    private void cierreCajaPideNro() {

        // Cleared first, so a number left from an earlier request is not reused if this prompt is
        // abandoned.
        EstadoSesion.cierreCaja.setNumero(0);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(Common.printText(getString(R.string.str_cierre_de_caja_anterior_ar), getString(R.string.str_cierre_de_caja_anterior_cn), false));
        alert.setIcon(Distribuidor.getAppIcon());
        alert.setCancelable(false);
        alert.setMessage(Common.printText(getString(R.string.str_ing_el_numero_ar), getString(R.string.str_ing_el_numero_cn), false));

        final EditText input = new EditText(this);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard, so the text is expected to be digits
        // only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setView(input);

        alert.setPositiveButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String texto = input.getEditableText().toString();

                // An empty string would make Integer.parseInt throw, so it is routed straight to
                // the error-and-retry dialog.
                if ( texto.length()>0 ) {

                    try {

                        // Digits that overflow an int, such as 99999999999, make parseInt throw
                        // NumberFormatException. That lands in the catch, which shows the error
                        // and asks again. Leading zeros are harmless: 007 is stored as 7.
                        EstadoSesion.cierreCaja.setNumero(Integer.parseInt(texto));

                        cierreCajaAnterior();

                    } catch (Exception e) {

                        showError(Common.printText(getString(R.string.str_cierre_de_caja_anterior_ar), getString(R.string.str_cierre_de_caja_anterior_cn), false), Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                cierreCajaPideNro();
                            }
                        });

                    }

                } else {

                    // Same error and retry path as an unparsable number, so an empty entry simply
                    // asks again.
                    showError(Common.printText(getString(R.string.str_cierre_de_caja_anterior_ar), getString(R.string.str_cierre_de_caja_anterior_cn), false), Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            cierreCajaPideNro();

                        }
                    });

                }

            }
        });

        // cancel only closes the prompt. The number stays at the 0 set when the prompt opened.
        alert.setNegativeButton(Common.printText(getString(R.string.str_volver_ar), getString(R.string.str_volver_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    } // cierreCajaPideNro

    /**
     * Builds the ticket text of a cash closing from a server response. The number comes from
     * EstadoSesion, and the dates, totals, count, balance and debt come from the response. Lines
     * are appended one by one, so a missing property or a non-numeric amount stops the build there
     * and returns only the lines already added.
     */
    private String cierreCajaGetTicket(SoapObject xml) {

        String res = "";

        try {



            // The number is taken from EstadoSesion, not from the response. Both callers store it
            // before calling this method.
            res += Common.printText(getString(R.string.str_numero_ar), getString(R.string.str_numero_cn), true) + ": " + EstadoSesion.cierreCaja.getNumero() + "\n";
            res += Common.printText(getString(R.string.str_desde_ar), getString(R.string.str_desde_cn), true) + ": " + xml.getProperty("fechaDesde").toString() + "\n";
            res += Common.printText(getString(R.string.str_hasta_ar), getString(R.string.str_hasta_cn), true) + ": " + xml.getProperty("fechaHasta").toString() + "\n";
            res += " \n";
            // Parsed as a double and formatted with two decimals in the default locale. For
            // example, 1234.5 is shown as $1234.50 where the decimal separator is a dot, or
            // $1234,50 where it is a comma. A non-numeric value throws and ends the ticket at the
            // blank line above.
            res += Common.printText(getString(R.string.str_vtas_del_turno_ar), getString(R.string.str_vtas_del_turno_cn), true) + ": $" + String.format("%.2f", Double.parseDouble(xml.getProperty("importeTotal").toString())) + "\n";
            res += Common.printText(getString(R.string.str_cant_vtas_ar), getString(R.string.str_cant_vtas_cn), true) + ": " + xml.getProperty("cantVtas").toString() + "\n";
            res += " \n";

            // Formatted like the sales total. For example, a saldo of 80 becomes $80.00 with a dot
            // separator.
            res += Common.printText(getString(R.string.str_saldo_ar), getString(R.string.str_saldo_cn), true) + ": " + "$" + String.format("%.2f", Double.parseDouble(xml.getProperty("saldo").toString())) + "\n";
            res += Common.printText(getString(R.string.str_deuda_ar), getString(R.string.str_deuda_cn), true) + ": " + "$" + String.format("%.2f", Double.parseDouble(xml.getProperty("deuda").toString())) + "\n";

        } catch (Exception ex) {

        }

        // With an empty response, the first getProperty call fails and this returns an empty
        // string. The callers then show their error text.
        return res;

    } // cierreCajaGetTicket

    /**
     * Asks the server to perform a cash closing for the current client and user, then shows the
     * resulting ticket. The closing number in the response is stored in EstadoSesion before the
     * ticket is built, so the ticket shows it. A session error skips the result dialog and reopens
     * login.
     */
    private void realizarCierreCaja() {

        errorConexion = false;

        Thread mThread = new Thread() {

            String res = "";

            @Override
            public void run() {
                try {

                    SoapObject request = new SoapObject("http://ws.example/", "cierreCaja");
                    request.addProperty("sesion",EstadoSesion.getIdSesion());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario",EstadoSesion.getIdUsuario());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                    transporte.call("http://ws.example/cierreCaja", envelope);

                    SoapObject resultado_xml = (SoapObject)envelope.bodyIn;

                    int resultado = Integer.parseInt(resultado_xml.getProperty("cierreCajaResult").toString());

                    // There is no default case. An unexpected result code leaves res empty, and
                    // the dialog below shows the generic error.
                    switch (resultado) {

                        case wsInfo.Respuesta.Exito:

                            // Stored before cierreCajaGetTicket runs, because the ticket reads the
                            // number from EstadoSesion. If nroCierre is not numeric, the exception
                            // leaves res empty and an error is shown.
                            EstadoSesion.cierreCaja.setNumero(Integer.parseInt(resultado_xml.getProperty("nroCierre").toString()));
                            res = cierreCajaGetTicket(resultado_xml);
                            break;

                        case wsInfo.Respuesta.Error:

                            res = Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true);
                            break;

                        case wsInfo.Respuesta.ErrorSesion:

                            // A session error reopens the login dialog on the UI thread and
                            // returns early, so no result dialog is posted. The finally block
                            // still runs after this return, so progressDismiss is called twice;
                            // the catch in progressDismiss absorbs the second call.
                            runOnUiThread(new Runnable() { public void run() { login(); } });
                            progressDismiss();
                            return;

                    }

                } catch (IOException e) {

                    // A network failure sets the shared errorConexion flag. It also falls through
                    // to the result dialog, which shows an error because res is still empty.
                    errorConexion = true;

                    progressDismiss();

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    progressDismiss();

                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(Common.printText(getString(R.string.str_cierre_de_caja_ar), getString(R.string.str_cierre_de_caja_cn), false));

                            // A successful closing shows the ticket with the app icon. An empty
                            // res from a failure, or anyType{}, shows the error icon and generic
                            // error text.
                            if (res.length() == 0 || res.equals("anyType{}")) {
                                builder.setIcon(R.drawable.icon_error);
                                builder.setMessage (Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true));
                            } else {
                                builder.setIcon(Distribuidor.getAppIcon());
                                builder.setMessage (res);
                            }

                            builder.setCancelable(false);
                            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {    }
                            });


                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            progressDismiss();

                        }
                    }
                });

            } // run

        };

        progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

        mThread.start();

    } // realizarCierreCaja

    /**
     * Asks for a line number for a sales lookup. The entry is stored as text in
     * EstadoSesion.datosVenta, not parsed, so any non-empty entry is accepted. An empty entry
     * shows a not-found message whose Accept asks again.
     */
    private void buscarVtasPorNroObtenerNro() {

        // Cleared first so an earlier lookup's number is not sent if this prompt is abandoned.
        EstadoSesion.datosVenta.setCodigo("");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(Common.printText(getString(R.string.str_buscar_venta_ar), getString(R.string.str_buscar_venta_cn), true));
        alert.setIcon(Distribuidor.getAppIcon());
        alert.setCancelable(false);
        alert.setMessage(Common.printText(getString(R.string.str_nro_celular_sin_cero_sin_quince_ar), getString(R.string.str_nro_celular_sin_cero_sin_quince_cn), false));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setView(input);

        alert.setPositiveButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String texto = input.getEditableText().toString();

                if ( texto.length() > 0 ) {

                    try {

                        // Kept as a string, so leading zeros survive and long numbers cannot
                        // overflow. This is why the catch below is reached only if storing or
                        // starting the lookup throws.
                        EstadoSesion.datosVenta.setCodigo(texto);

                        buscarVtasPorNro();

                    } catch (Exception e) {

                        showError(Common.printText(getString(R.string.str_buscar_venta_ar), getString(R.string.str_buscar_venta_cn), true), Common.printText(getString(R.string.str_no_se_encontraron_transacciones_ar), getString(R.string.str_no_se_encontraron_transacciones_cn), false), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                buscarVtasPorNroObtenerNro();
                            }
                        });

                    }

                } else {

                    showError(Common.printText(getString(R.string.str_buscar_venta_ar), getString(R.string.str_buscar_venta_cn), true), Common.printText(getString(R.string.str_no_se_encontraron_transacciones_ar), getString(R.string.str_no_se_encontraron_transacciones_cn), false), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            buscarVtasPorNroObtenerNro();
                        }
                    });

                }

            }
        });

        alert.setNegativeButton(Common.printText(getString(R.string.str_volver_ar), getString(R.string.str_volver_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    } // buscarVtasPorNroObtenerNro

    /**
     * Calls buscarRecarga with the session, the distributor, client and user ids, the stored line
     * number and the stored amount. On Exito it shows the server's mensaje text. Any other code or
     * any exception leaves the result empty and shows the generic error, and a session error gets
     * no special handling.
     */
    private void buscarVtasPorNro() {

        Thread mThread = new Thread() {
            String result = "";

            @Override
            public void run() {
                try {
                    SoapObject request = new SoapObject("http://ws.example/", "buscarRecarga");
                    request.addProperty("sesion", EstadoSesion.getIdSesion());
                    request.addProperty("idDistribuidor", EstadoSesion.getIdDistribuidor());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario",EstadoSesion.getIdUsuario());
                    request.addProperty("nroLinea", EstadoSesion.datosVenta.getCodigo());
                    // This method does not set the amount. It sends whatever value
                    // EstadoSesion.datosVenta holds at the time, which is zero after
                    // solicitarSaldoObtenerMonto opens and stays zero unless something else sets
                    // it.
                    request.addProperty("monto",EstadoSesion.datosVenta.getImporte());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                    transporte.call("http://ws.example/buscarRecarga", envelope);

                    SoapObject resultado_xml = (SoapObject)envelope.bodyIn;

                    int resultado = Integer.parseInt(resultado_xml.getProperty("buscarRecargaResult").toString());

                    // Only Exito reads mensaje. Every other code produces an empty result and the
                    // error dialog.
                    if ( resultado == wsInfo.Respuesta.Exito ) {

                        result = resultado_xml.getProperty("mensaje").toString();

                    } else
                        result = "";

                } catch (Exception e) {

                    result = "";

                    e.printStackTrace();

                } finally {

                    progressDismiss();

                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(Common.printText(getString(R.string.str_buscar_venta_ar), getString(R.string.str_buscar_venta_cn), true));
                            builder.setCancelable(false);

                            // The server's mensaje is shown as is between blank lines. An empty
                            // mensaje, or anyType{}, is shown as an error.
                            if (result.length() == 0 || result.equals("anyType{}")) {
                                builder.setIcon(R.drawable.icon_error);
                                builder.setMessage ("\n" + Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true) + "\n");
                            } else {
                                builder.setIcon(Distribuidor.getAppIcon());
                                builder.setMessage ("\n" + result + "\n");
                            }

                            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {     }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            progressDismiss();

                        }
                    }
                });

            } // run

        };

        progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

        mThread.start();

    } // buscarVtasPorNro

    /**
     * Lets the user toggle the two language flags. Accept writes both checkbox states into
     * EstadoSesion and then calls Config.guardar. Cancel closes the dialog without changing
     * anything.
     */
    private void verConfig() {

        dialogConfig = new Dialog(this);
        dialogConfig.setContentView(R.layout.activity_config);
        dialogConfig.setTitle(Common.printText(getString(R.string.str_config_ar), getString(R.string.str_config_cn), true));
        dialogConfig.setCancelable(false);
        final CheckBox cBoxIdiomaAR = (CheckBox)dialogConfig.findViewById(R.id.cBoxIdiomaAR);
        final CheckBox cBoxIdiomaCN = (CheckBox)dialogConfig.findViewById(R.id.cBoxIdiomaCN);
        Button btnAceptar = (Button)dialogConfig.findViewById(R.id.btnAceptar);
        Button btnCancelar = (Button)dialogConfig.findViewById(R.id.btnCancelar);


        // The checkboxes start from the current flags. They are read independently, and the dialog
        // accepts any combination, including both or neither.
        cBoxIdiomaAR.setChecked(EstadoSesion.getIdiomaAR());
        cBoxIdiomaCN.setChecked(EstadoSesion.getIdiomaCN());

        btnAceptar.setText(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true));
        btnCancelar.setText(Common.printText(getString(R.string.str_cancelar_ar), getString(R.string.str_cancelar_cn), true));

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogConfig.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are written before Config.guardar runs, so the save call sees the new
                // values.
                EstadoSesion.setIdiomaAR(cBoxIdiomaAR.isChecked());
                EstadoSesion.setIdiomaCN(cBoxIdiomaCN.isChecked());

                Config.guardar(MainActivity.this);
                dialogConfig.dismiss();
            }
        });

        dialogConfig.show();

    } // verConfig


    /**
     * Collects the current password and the new one entered twice. The current password must equal
     * the one stored in EstadoSesion, and the two new entries must be non-empty and identical;
     * only then does cambiarClave run. Every outcome dismisses this dialog, so after an error the
     * user must reopen it from the menu.
     */
    private void cambiarClavePideClaveNueva() {

        dialogCambiarClave = new Dialog(this);
        dialogCambiarClave.setContentView(R.layout.activity_cambiar_clave);
        dialogCambiarClave.setTitle(Common.printText(getString(R.string.str_cambiar_clave_ar), getString(R.string.str_cambiar_clave_cn), true));
        dialogCambiarClave.setCancelable(false);

        final EditText eTextClaveActual = (EditText)dialogCambiarClave.findViewById(R.id.eTextClaveActual);
        final EditText eTextClaveNueva = (EditText)dialogCambiarClave.findViewById(R.id.eTextClaveNueva);
        final EditText eTextClaveNuevaReIng = (EditText)dialogCambiarClave.findViewById(R.id.eTextClaveNuevaReing);
        Button btnCambiarClave = (Button)dialogCambiarClave.findViewById(R.id.buttonCambiarClave);
        Button btnExit = (Button)dialogCambiarClave.findViewById(R.id.buttonExit);

        eTextClaveActual.setHint(Common.printText(getString(R.string.str_clave_actual_ar), getString(R.string.str_clave_actual_cn), true));
        eTextClaveNueva.setHint(Common.printText(getString(R.string.str_nueva_clave_ar), getString(R.string.str_nueva_clave_cn), true));
        eTextClaveNuevaReIng.setHint(Common.printText(getString(R.string.str_vuelva_a_escribir_ar), getString(R.string.str_vuelva_a_escribir_cn), true));
        btnExit.setText(Common.printText(getString(R.string.str_volver_ar), getString(R.string.str_volver_cn), false));
        btnCambiarClave.setText(Common.printText(getString(R.string.str_cambiar_clave_ar), getString(R.string.str_cambiar_clave_cn), false));

        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogCambiarClave.dismiss();
            }
        });

        btnCambiarClave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Offline, it shows an error and closes the form, and the typed values are lost.
                if ( !telefono.hayConexionInternet() ) {
                    showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    dialogCambiarClave.dismiss();

                } else {

                    String claveActual = eTextClaveActual.getText().toString();

                    // Compared locally against the password saved at login, so a wrong current
                    // password is rejected without contacting the server.
                    if (!claveActual.equals(EstadoSesion.getClave())) {

                        showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), "\n" + Common.printText(getString(R.string.str_clave_incorrecta_ar), getString(R.string.str_clave_incorrecta_cn), false) + "\n", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        dialogCambiarClave.dismiss();

                    } else {

                        String claveNueva = eTextClaveNueva.getText().toString();
                        String claveNuevaReIng = eTextClaveNuevaReIng.getText().toString();

                        // For example, abc in both fields passes. abc and abd fail, and an empty
                        // first field fails even if the second is also empty.
                        if (claveNueva.length() != 0 && claveNuevaReIng.length() != 0 && claveNueva.equals(claveNuevaReIng)) {

                            // The new password is passed to cambiarClave through EstadoSesion, not
                            // as a parameter.
                            EstadoSesion.setClaveNueva(claveNueva);
                            cambiarClave();
                            dialogCambiarClave.dismiss();

                        } else {

                            showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), "\n" + Common.printText(getString(R.string.str_claves_no_coinciden_ar), getString(R.string.str_claves_no_coinciden_cn), false) + "\n", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            dialogCambiarClave.dismiss();

                        }
                    }

                }
            }
        });

        dialogCambiarClave.show();

    } // cambiarClavePideClaveNueva

    /**
     * Sends the stored current and new passwords to cambiarClave on the server. On Exito the
     * stored password is replaced with the new one and Config.guardar is called. The result dialog
     * uses the password icon for success and the error icon otherwise, and a session error reopens
     * login.
     */
    private void cambiarClave() {

        // Connectivity is checked again at this point. In this method the offline error's Accept
        // opens the login dialog.
        if ( !telefono.hayConexionInternet() ) {
            showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.this.login();
                }
            });
            progressDismiss();

        } else {

            Thread mThread = new Thread() {

                String res = "";

                @Override
                public void run() {
                    try {

                        SoapObject request = new SoapObject("http://ws.example/", "cambiarClave");
                        request.addProperty("sesion",EstadoSesion.getIdSesion());
                        request.addProperty("idUsuario",EstadoSesion.getIdUsuario());
                        // The password from the login, already checked against the user's entry by
                        // the caller, is sent alongside the new one.
                        request.addProperty("clave", EstadoSesion.getClave());
                        request.addProperty("claveNueva", EstadoSesion.getClaveNueva());

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                        transporte.call("http://ws.example/cambiarClave", envelope);

                        SoapObject resultado_xml = (SoapObject)envelope.bodyIn;

                        int resultado = Integer.parseInt(resultado_xml.getProperty("cambiarClaveResult").toString());

                        switch (resultado) {

                            case wsInfo.Respuesta.Exito:

                                res = "\n" + Common.printText(getString(R.string.str_clave_cambiada_correctamente_ar), getString(R.string.str_clave_cambiada_correctamente_cn), false) + "\n";
                                // The stored password is updated only after the server reports
                                // success, so an error keeps the old one. Config.guardar then runs
                                // with the new value in place.
                                EstadoSesion.setClave(EstadoSesion.getClaveNueva());
                                Config.guardar(MainActivity.this);
                                break;

                            case wsInfo.Respuesta.Error:

                                res = "\n" + Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true) + "\n";
                                break;

                            case wsInfo.Respuesta.ErrorSesion:

                                // Same session-error path as in the other actions: login is
                                // reopened and the result dialog is skipped.
                                runOnUiThread(new Runnable() { public void run() { login(); } });
                                progressDismiss();
                                return;

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    } finally {

                        progressDismiss();

                    }

                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(Common.printText(getString(R.string.str_cambiar_clave_ar), getString(R.string.str_cambiar_clave_cn), true));

                                // A thrown exception, or a code outside the three cases, leaves
                                // res empty and shows the generic error text.
                                if (res.length() == 0 || res.equals("anyType{}")) {
                                    builder.setIcon(R.drawable.icon_error);
                                    builder.setMessage(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true));
                                } else {
                                    builder.setIcon(R.drawable.icon_password);
                                    builder.setMessage(res);
                                }

                                builder.setCancelable(false);
                                builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            } catch (Exception e) {

                                e.printStackTrace();

                            } finally {

                                progressDismiss();

                            }
                        }
                    });

                } // run

            };

            progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

            mThread.start();

        }

    } // cambiarClave

    /**
     * Fetches the user's latest sales from buscarUltimasRecargas and shows the server text. A
     * successful call with no text becomes a readable no-transactions message rather than an
     * error. Error shows the generic error text, and a session error reopens login without a
     * result dialog.
     */
    private void verUltimasVtas() {

        Thread mThread = new Thread() {

            String res = "";

            @Override
            public void run() {
                try {

                    SoapObject request = new SoapObject("http://ws.example/", "buscarUltimasRecargas");
                    request.addProperty("sesion",EstadoSesion.getIdSesion());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario",EstadoSesion.getIdUsuario());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                    transporte.call("http://ws.example/buscarUltimasRecargas", envelope);

                    SoapObject resultado_xml = (SoapObject)envelope.bodyIn;

                    int resultado = Integer.parseInt(resultado_xml.getProperty("buscarUltimasRecargasResult").toString());

                    switch (resultado) {

                        case wsInfo.Respuesta.Exito:

                            // The inner try covers a response that reports Exito but has no
                            // mensaje property; in that case the no-transactions message is used
                            // instead of failing the whole call.
                            try { res = resultado_xml.getProperty("mensaje").toString(); } catch (Exception ex) { res = "\n" + Common.printText(getString(R.string.str_no_se_encontaron_trans_ar), getString(R.string.str_no_se_encontaron_trans_cn), false) + "\n"; }

                            // An empty mensaje, or anyType{}, means the user has no recent sales;
                            // it is replaced with the no-transactions message so the dialog below
                            // does not show it as an error.
                            if ( res.equals("") || res.equals("anyType{}")) {
                                res = "\n" + Common.printText(getString(R.string.str_no_se_encontaron_trans_ar), getString(R.string.str_no_se_encontaron_trans_cn), false) + "\n";
                            }

                            break;

                        case wsInfo.Respuesta.Error:

                            // This text is not empty, so the dialog below shows it with the app
                            // icon and not the error icon.
                            res = Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true);
                            break;

                        case wsInfo.Respuesta.ErrorSesion:

                            runOnUiThread(new Runnable() { public void run() { login(); } });
                            progressDismiss();
                            return;

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    progressDismiss();

                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(Common.printText(getString(R.string.str_ver_ultimas_vtas_ar), getString(R.string.str_ver_ultimas_vtas_cn), false));

                            if (res.length() == 0 || res.equals("anyType{}")) {
                                builder.setIcon(R.drawable.icon_error);
                                builder.setMessage(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true));
                            } else {
                                builder.setIcon(Distribuidor.getAppIcon());
                                builder.setMessage(res);
                            }

                            builder.setCancelable(false);
                            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {    }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {

                            e.printStackTrace();


                        } finally {

                            progressDismiss();

                        }
                    }
                });

            } // run

        };

        progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

        mThread.start();

    } // verUltimasVtas


    /**
     * Shows brand, model, OS version, IMEI, ICCID and app version from telefono in one dialog. It
     * is reached only from the login dialog's Info button, so its Accept button calls login() to
     * bring the user back. Any exception while building the message is swallowed, and then no
     * dialog is shown.
     */
    private void celularInfo() {

        try {

            String msg = "";

            msg += "\n";

            msg += Common.printText(getString(R.string.str_marca_ar), getString(R.string.str_marca_cn),true) + ": " + telefono.getMarca();
            msg += "\n";
            msg += Common.printText(getString(R.string.str_modelo_ar), getString(R.string.str_modelo_cn),true) + ": " + telefono.getModelo();
            msg += "\n\n";
            msg += Common.printText(getString(R.string.str_version_ar), getString(R.string.str_version_cn),true) + ": " + telefono.getVersionOS();
            msg += "\n\n";
            msg += "IMEI: "+ telefono.getIMEI();
            msg += "\n";
            msg += "ICCID: "+ telefono.getICCID();
            msg += "\n\n";
            msg += Common.printText(getString(R.string.str_version_soft_ar), getString(R.string.str_version_soft_cn),true) + ": " + telefono.getVersionApp();
            msg += "\n";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Common.printText(getString(R.string.str_informacion_ar), getString(R.string.str_informacion_cn),true));
            builder.setIcon(R.drawable.icon_celular);
            builder.setMessage (msg);
            builder.setCancelable(false);
            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn),true), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The login dialog was dismissed before this dialog opened, so this call is
                    // what returns the user to a login form.
                    MainActivity.this.login();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Queries the client's balance and debt and shows them with the peso-sign icon. On Exito the
     * raw strings go to armarMsgVerSaldo. A network failure sets errorConexion, and the message
     * stays empty, so an error is shown. A session error reopens login instead of showing a
     * result.
     */
    private void verSaldo() {

        errorConexion = false;

        Thread mThread = new Thread() {

            String res = "";

            @Override
            public void run() {
                try {

                    SoapObject request = new SoapObject("http://ws.example/", "consultarSaldoCliente");
                    request.addProperty("sesion",EstadoSesion.getIdSesion());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario",EstadoSesion.getIdUsuario());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                    transporte.call("http://ws.example/consultarSaldoCliente", envelope);

                    SoapObject resultado_xml = (SoapObject)envelope.bodyIn;

                    int resultado = Integer.parseInt(resultado_xml.getProperty("consultarSaldoClienteResult").toString());

                    switch (resultado) {

                        case wsInfo.Respuesta.Exito:

                            // Passes the saldo and deuda values as strings, unparsed. Unlike the
                            // cash-closing ticket, they are shown exactly as the server sent them.
                            res = armarMsgVerSaldo(resultado_xml.getProperty("saldo").toString(), resultado_xml.getProperty("deuda").toString());
                            break;

                        case wsInfo.Respuesta.Error:

                            res = Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true);
                            break;

                        case wsInfo.Respuesta.ErrorSesion:

                            runOnUiThread(new Runnable() { public void run() { login(); } });
                            progressDismiss();
                            return;

                    }

                } catch (IOException e) {

                    errorConexion = true;

                    e.printStackTrace();

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    progressDismiss();

                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(Common.printText(getString(R.string.str_ver_saldo_ar), getString(R.string.str_ver_saldo_cn), true));

                            if (res.length() == 0 || res.equals("anyType{}")) {
                                builder.setIcon(R.drawable.icon_error);
                                builder.setMessage(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true));
                            } else {
                                builder.setIcon(R.drawable.icon_signo_pesos);
                                builder.setMessage(res);
                            }

                            builder.setCancelable(false);
                            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {  }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            progressDismiss();

                        }
                    }
                });

            } // run

        };

        progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

        mThread.start();

    }

    /**
     * Builds the balance message from the two strings without parsing or formatting them. For
     * example, saldo 150.5 and deuda 0 give two labelled lines reading $ 150.5 and $ 0.
     */
    private String armarMsgVerSaldo(String saldo, String deuda) {

        String msg = "";

        msg += "\n";
        msg += Common.printText(getString(R.string.str_saldo_ar), getString(R.string.str_saldo_cn),true);
        msg += "\n";
        msg += "$ " + saldo;
        msg += "\n\n";
        msg += Common.printText(getString(R.string.str_deuda_ar), getString(R.string.str_deuda_cn),true);
        msg += "\n";
        msg += "$ " + deuda;
        msg += "\n";

        return  msg;
    }

    /**
     * Shows a non-cancelable error dialog with the error icon and one Accept button bound to the
     * given listener. Callers use that listener either to do nothing or to reopen the prompt that
     * failed, which gives the retry loops of the input dialogs.
     */
    private void showError(String titulo, String msg, DialogInterface.OnClickListener click) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setIcon(R.drawable.icon_error);

        // The literal anyType{} is treated as an empty message.
        if ( msg.equals("anyType{}") )
            msg = "";

        // An empty message is replaced by the generic error text. Either message is padded with
        // blank lines to match the other dialogs.
        builder.setMessage("\n" + (msg.length() == 0 ? Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true) : msg) + "\n");
        builder.setCancelable(false);
        builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), click);

        AlertDialog alert = builder.create();
        alert.show();

    } // showError

    /**
     * Asks for the amount of balance to request. The amount is reset to 0 first, then a non-empty
     * entry that fits in an int is stored and solicitarSaldo starts. Empty or unparsable input
     * shows the incorrect-amount error and asks again.
     */
    private void solicitarSaldoObtenerMonto() {

        EstadoSesion.datosVenta.setImporte(0);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(Common.printText(getString(R.string.str_solicitar_saldo_ar), getString(R.string.str_solicitar_saldo_cn), false));
        alert.setIcon(R.drawable.icon_signo_pesos);
        alert.setCancelable(false);
        alert.setMessage(Common.printText(getString(R.string.str_ingrese_importe_ar), getString(R.string.str_ingrese_importe_cn), true));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alert.setView(input);

        alert.setPositiveButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String texto = input.getEditableText().toString();

                if ( texto.length() > 0 ) {

                    try {

                        // Parsed as an int, so only whole amounts pass. An entry above
                        // Integer.MAX_VALUE throws and leads to the retry dialog, before any
                        // request is sent.
                        EstadoSesion.datosVenta.setImporte(Integer.parseInt(texto));

                        MainActivity.this.solicitarSaldo();

                    } catch (Exception ex) {

                        showError(Common.printText(getString(R.string.str_solicitar_saldo_ar), getString(R.string.str_solicitar_saldo_cn), false), Common.printText(getString(R.string.str_importe_ing_inc_ar), getString(R.string.str_importe_ing_inc_cn), true), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                solicitarSaldoObtenerMonto();
                            }
                        });

                    }

                } else {

                    showError(Common.printText(getString(R.string.str_solicitar_saldo_ar), getString(R.string.str_solicitar_saldo_cn), false), Common.printText(getString(R.string.str_importe_ing_inc_ar), getString(R.string.str_importe_ing_inc_cn), true), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            solicitarSaldoObtenerMonto();
                        }
                    });

                }

            }
        });

        alert.setNegativeButton(Common.printText(getString(R.string.str_volver_ar), getString(R.string.str_volver_cn), true), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    /**
     * Sends the stored amount to solicitarSaldoCliente. It shows the server's mensaje on Exito,
     * and the generic error when the code is Error, when an exception is thrown or when an unknown
     * code leaves the result empty. A session error reopens login instead.
     */
    private void solicitarSaldo() {

        Thread mThread = new Thread() {

            String result = "";

            @Override
            public void run() {

                try {
                    SoapObject request = new SoapObject("http://ws.example/", "solicitarSaldoCliente");
                    request.addProperty("sesion", EstadoSesion.getIdSesion());
                    request.addProperty("idDistribuidor", EstadoSesion.getIdDistribuidor());
                    request.addProperty("idCliente",  EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario",EstadoSesion.getIdUsuario());
                    // Read from shared state, so solicitarSaldoObtenerMonto must store the amount
                    // before starting this thread.
                    request.addProperty("monto", EstadoSesion.datosVenta.getImporte());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT);

                    transporte.call("http://ws.example/solicitarSaldoCliente", envelope);

                    SoapObject resultado_xml = (SoapObject)envelope.bodyIn;

                    int resultado = Integer.parseInt(resultado_xml.getProperty("solicitarSaldoClienteResult").toString());

                    switch (resultado) {
                        case wsInfo.Respuesta.Exito: // Todo Ok

                            // A success with an empty mensaje, or anyType{}, is still shown as an
                            // error by the check below.
                            result = resultado_xml.getProperty("mensaje").toString();
                            break;

                        case wsInfo.Respuesta.Error:

                            // Set explicitly to empty so the dialog below shows the error icon and
                            // text.
                            result = "";
                            break;

                        case wsInfo.Respuesta.ErrorSesion: // Sesion Invalida

                            runOnUiThread(new Runnable() { public void run() { login(); } });
                            progressDismiss();
                            return;

                    }

                } catch (Exception e) {

                    result = "";

                    e.printStackTrace();

                } finally {

                    progressDismiss();

                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(Common.printText(getString(R.string.str_solicitar_saldo_ar), getString(R.string.str_solicitar_saldo_cn), false));
                            builder.setCancelable(false);

                            if (result.length() == 0 || result.equals("anyType{}")) {
                                builder.setIcon(R.drawable.icon_error);
                                builder.setMessage ("\n" + Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true) + "\n");
                            } else {
                                builder.setIcon(R.drawable.icon_signo_pesos);
                                builder.setMessage ("\n" + result + "\n");
                            }

                            builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {    }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } catch (Exception e) {

                            e.printStackTrace();


                        } finally {

                            progressDismiss();

                        }
                    }
                });

            } // run

        };

        progress=ProgressDialog.show(this, Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true), Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true));

        mThread.start();

    }


    /**
     * Public with a single View parameter, the signature Android requires for a click handler
     * named in a layout. Nothing is done offline except the error dialog. Online, it toggles the
     * soft keyboard, then either stores a product in EstadoSesion.datosVenta and starts the
     * matching activity, or opens the overflow menu.
     */
    public void onClickButton(View v) {

        // Checked before the keyboard toggle and before any product is stored, so an offline tap
        // leaves the sale state unchanged.
        if ( !telefono.hayConexionInternet() ) {
            showError(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true), Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { }
            });
        } else {

            // Alterno el teclado virtual
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            // Ids not listed here do nothing beyond the keyboard toggle above.
            switch(v.getId()) {

                case R.id.iButtonMovistar:
                    // The product is stored before startActivity, so it is already in the shared
                    // sale state when the number-entry screen starts. The carrier cases differ
                    // only in the product value.
                    EstadoSesion.datosVenta.producto = Producto.RecargaMovistar;
                    startActivity(new Intent(MainActivity.this, IngNroTelefonoActivity.class));
                    break;

                case R.id.iButtonClaro:
                    EstadoSesion.datosVenta.producto = Producto.RecargaClaro;
                    startActivity(new Intent(MainActivity.this, IngNroTelefonoActivity.class));
                    break;

                case R.id.iButtonPersonal:
                    EstadoSesion.datosVenta.producto = Producto.RecargaPersonal;
                    startActivity(new Intent(MainActivity.this, IngNroTelefonoActivity.class));
                    break;

                case R.id.iButtonNextel:
                    EstadoSesion.datosVenta.producto = Producto.RecargaNextel;
                    startActivity(new Intent(MainActivity.this, IngNroTelefonoActivity.class));
                    break;

                case R.id.iButtonQuam:
                    EstadoSesion.datosVenta.producto = Producto.RecargaQuam;
                    startActivity(new Intent(MainActivity.this, IngNroTelefonoActivity.class));
                    break;

                case R.id.iButtonNuestro:
                    EstadoSesion.datosVenta.producto = Producto.RecargaNuestro;
                    startActivity(new Intent(MainActivity.this, IngNroTelefonoActivity.class));
                    break;

                // This case alone starts a different activity from the other products, after
                // storing its product in the same way.
                case R.id.iButtonDirecTV:
                    EstadoSesion.datosVenta.producto = Producto.RecargaDirecTV;
                    startActivity(new Intent(MainActivity.this, DirectvActivity.class));
                    break;

                // Opens the toolbar's overflow menu. It toggles the soft keyboard a second time,
                // reversing the toggle made before the switch.
                case R.id.iButtonMenu:
                    ((Toolbar) findViewById(R.id.action_bar)).showOverflowMenu();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    break;


            }

        } // hayConexionInternet

    } // onClickButton

}
