/*
 * Collects an area code, line number and amount for a mobile recharge, stores them in the shared
 * EstadoSesion.datosVenta, and submits the sale through a SOAP call. A tap on the accept button
 * runs validarLinea and Common.validarImporte, then checks connectivity through Telefono and opens
 * the confirmation dialog. Confirming calls realizarVenta, which shows a progress dialog, makes
 * the web service call on a worker thread and posts the result dialog back to the UI thread. The
 * back key is swallowed, so the screen closes only through volver, which first clears the entered
 * fields, or after a successful sale.
 */
package ar.com.solvezo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IngNroTelefonoActivity extends ActionBarActivity {

    /**
     * Built in onCreate from this activity. It checks connectivity both before the confirmation
     * dialog and again before the sale is sent.
     */
    private Telefono telefono;
    private EditText eTextCodigoArea;
    private EditText eTextNroLinea;
    private EditText eTextImporte;
    private TextView tViewErrorCelular;
    private ImageView iViewNroLineaErr;
    private ImageView iViewImporteErr;
    /**
     * Assigned in realizarVenta before the worker thread starts, and dismissed by that thread when
     * the call ends.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ing_nro_telefono);

        // Title and icon come from the product already chosen in the shared sale data, so
        // datosVenta.producto must be set before this screen opens.
        setTitle(Common.getNombreProducto(EstadoSesion.datosVenta.producto));
        getSupportActionBar().setIcon(Common.getProductoIcon(EstadoSesion.datosVenta.producto));

        eTextCodigoArea = (EditText) findViewById(R.id.eTextCodigoArea);
        eTextNroLinea = (EditText) findViewById(R.id.eTextNroLinea);
        tViewErrorCelular = (TextView) findViewById(R.id.tViewErrorCelular);
        iViewNroLineaErr = (ImageView) findViewById(R.id.iViewNroLineaErr);
        iViewImporteErr = (ImageView) findViewById(R.id.iViewImporteErr);
        eTextImporte = (EditText) findViewById(R.id.eTextImporte);

        // The error markers start hidden and are shown only by onClickButton after a failed
        // validation.
        iViewNroLineaErr.setVisibility(View.INVISIBLE);
        iViewImporteErr.setVisibility(View.INVISIBLE);
        tViewErrorCelular.setVisibility(View.INVISIBLE);

        telefono = new Telefono(this);

        // Each label gets the _ar and _cn variants of its string through Common.printText. The
        // boolean passed is true for buttons and titles and false for body text.
        actualizarTextosSegunIdioma();
    }

    private void actualizarTextosSegunIdioma() {
        ((TextView) findViewById(R.id.tViewNroCelularSin0Sin15)).setText(Common.printText(
                getString(R.string.str_nro_celular_sin_cero_sin_quince_ar),
                getString(R.string.str_nro_celular_sin_cero_sin_quince_cn),
                false));
        ((TextView) findViewById(R.id.tViewIngImporte)).setText(Common.printText(
                getString(R.string.str_ingrese_importe_ar),
                getString(R.string.str_ingrese_importe_cn),
                false));
        ((TextView) findViewById(R.id.tViewErrorCelular)).setText(Common.printText(
                getString(R.string.str_nro_telefono_inc_ar),
                getString(R.string.str_nro_telefono_inc_cn),
                false));
        ((Button) findViewById(R.id.buttonVolver)).setText(Common.printText(
                getString(R.string.str_volver_ar),
                getString(R.string.str_volver_cn),
                true));
        ((Button) findViewById(R.id.buttonNroTelefono)).setText(Common.printText(
                getString(R.string.str_aceptar_ar),
                getString(R.string.str_aceptar_cn),
                true));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the error markers each time the activity becomes visible, so a previous failed
        // attempt does not stay on screen. Any exception here is ignored.
        try {
            tViewErrorCelular.setVisibility(View.INVISIBLE);
            iViewNroLineaErr.setVisibility(View.INVISIBLE);
            iViewImporteErr.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    public void onClickButtonVolver(View view) {
        volver();
    }

    /**
     * Clears the area code, line number and amount from the shared sale data before leaving, so a
     * later screen does not inherit them. It calls super.onBackPressed directly because onKeyDown
     * consumes the back key.
     */
    private void volver() {
        EstadoSesion.datosVenta.setCodigoArea("");
        EstadoSesion.datosVenta.setNroLinea("");
        EstadoSesion.datosVenta.setImporte(0);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bOK;
        // Returning true marks the back key as handled, so the activity stays open. Every other
        // key keeps its default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // la tecla atras se ignora; se vuelve solo con el boton Volver
                bOK = true;
                break;
            default:
                bOK = super.onKeyDown(keyCode, event);
                break;
        }
        return bOK;
    }

    /**
     * Validation runs in a fixed order, line first and then amount. Only the first failure is
     * reported, by showing its error icon and the shared message view.
     */
    public void onClickButton(View v) {
        tViewErrorCelular.setVisibility(View.INVISIBLE);
        iViewNroLineaErr.setVisibility(View.INVISIBLE);
        iViewImporteErr.setVisibility(View.INVISIBLE);

        //-- ocultar SIP
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

        // validarLinea also writes both phone fields into datosVenta, so they are stored even when
        // the check fails.
        if (!this.validarLinea()) {
            tViewErrorCelular.setVisibility(View.VISIBLE);
            iViewNroLineaErr.setVisibility(View.VISIBLE);
            tViewErrorCelular.setText(Common.printText(getString(R.string.str_nro_telefono_inc_ar),
                    getString(R.string.str_nro_telefono_inc_cn),
                    false));
        } else if (!Common.validarImporte(eTextImporte.getText().toString())) {
            iViewImporteErr.setVisibility(View.VISIBLE);
            tViewErrorCelular.setVisibility(View.VISIBLE);
            tViewErrorCelular.setText(Common.printText(getString(R.string.str_importe_ing_inc_ar),
                    getString(R.string.str_importe_ing_inc_cn),
                    false));
        } else {

            // The amount is stored only after Common.validarImporte accepts the text.
            // Integer.valueOf throws on text that is not an integer.
            EstadoSesion.datosVenta.setImporte(Integer.valueOf(eTextImporte.getText().toString()));

            // Without an active network the sale is not offered. The dialog's button only closes
            // the dialog, and the inputs stay on screen.
            if (!telefono.hayConexionInternet()) {

                this.showError(Common.printText(
                        getString(R.string.str_error_ar),
                        getString(R.string.str_error_cn),
                        true),
                        Common.printText(
                                getString(R.string.str_sin_conexion_a_internet_ar),
                                getString(R.string.str_sin_conexion_a_internet_cn),
                                false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

            } else {

                this.confirmarVenta();

            }

        }

    }

    /**
     * Builds an error dialog that cannot be cancelled and closes only through its single neutral
     * button, which runs click. An empty msg is replaced by the retry text, and the message gets
     * one newline above and one below.
     */
    private void showError(String titulo, String msg, final DialogInterface.OnClickListener click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setIcon(R.drawable.icon_error);
        builder.setMessage("\n" + (msg.length() == 0
                ? Common.printText(getString(R.string.str_error_vuelva_intentar_ar),
                getString(R.string.str_error_vuelva_intentar_cn),
                false)
                : msg) + "\n");
        builder.setCancelable(false);
        builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar),
                getString(R.string.str_aceptar_cn),
                true), click);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The line is valid when the area code and line number together have exactly 10 characters,
     * for example "11" plus "12345678" or "2231" plus "123456". Only lengths are checked, not
     * digits. Any exception leaves the result false.
     */
    private boolean validarLinea() {
        boolean bOK = false;
        try {
            EstadoSesion.datosVenta.setCodigoArea(eTextCodigoArea.getText().toString());
            EstadoSesion.datosVenta.setNroLinea(eTextNroLinea.getText().toString());

            //--- valida telefono OK
            bOK = ((EstadoSesion.datosVenta.getCodigoArea().length()
                    + EstadoSesion.datosVenta.getNroLinea().length()) == 10);
        } catch (Exception ex) {
        }
        return bOK;
    }

    private String obtenerMensajeConfirmacion() {
        String msg = "";
        msg += "\n";
        msg += Common.printText(getString(R.string.str_celular_ar),
                        getString(R.string.str_celular_cn),
                        true) + ": " + EstadoSesion.datosVenta.getCodigoArea() + "-" + EstadoSesion.datosVenta.getNroLinea();
        msg += "\n\n";
        msg += Common.printText(getString(R.string.str_importe_ar),
                        getString(R.string.str_importe_cn),
                        true) + ": $" + EstadoSesion.datosVenta.getImporte();
        msg += "\n";
        return msg;
    }

    /**
     * Shows a confirmation dialog, titled with the product, that cannot be cancelled. The negative
     * button only closes it. The positive button checks connectivity again, because time may pass
     * while the dialog is open, before it calls realizarVenta.
     */
    private void confirmarVenta() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.obtenerMensajeConfirmacion());
        builder.setTitle(Common.getNombreProducto(EstadoSesion.datosVenta.producto));
        builder.setIcon(Common.getProductoIcon(EstadoSesion.datosVenta.producto));
        builder.setCancelable(false);
        builder.setPositiveButton(Common.printText(getString(R.string.str_confirmar_ar),
                getString(R.string.str_confirmar_cn),
                true),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //=== conectar y realizar venta
                        if (!telefono.hayConexionInternet()) {
                            showError(Common.printText(
                                    getString(R.string.str_error_ar),
                                    getString(R.string.str_error_cn),
                                    true),
                                    Common.printText(
                                            getString(R.string.str_sin_conexion_a_internet_ar),
                                            getString(R.string.str_sin_conexion_a_internet_cn),
                                            false),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                        } else {
                            realizarVenta();
                        }
                    }
                }
        );
        builder.setNegativeButton(Common.printText(getString(R.string.str_volver_ar),
                getString(R.string.str_volver_cn),
                true),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();

    }

    private void realizarVenta() {

        // The response starts as Error, so if the call fails before a reply is parsed, the Exito
        // check on the result dialog's button fails and the screen stays open.
        EstadoSesion.datosVenta.setVentaRespuesta((short) wsInfo.Respuesta.Error);

        // Network calls run on this worker thread, and the result dialog is built through
        // runOnUiThread.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // Cleared first, so a ticket from a previous sale can never be shown for this one.
                EstadoSesion.datosVenta.setTicket("");
                try {
                    SoapObject request = new SoapObject(
                            wsInfo.NAMESPACE, wsInfo.METHOD_WEB_REALIZAR_RECARGA_CELULAR);
                    // Property names must match the service's parameters. The session and user ids
                    // come from the static session state.
                    request.addProperty("sesion", EstadoSesion.getIdSesion());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario", EstadoSesion.getIdUsuario());
                    request.addProperty("codigoArea", EstadoSesion.datosVenta.getCodigoArea());
                    request.addProperty("nroTelefono", EstadoSesion.datosVenta.getNroLinea());
                    request.addProperty("producto", EstadoSesion.datosVenta.producto.getValue());
                    request.addProperty("importe", EstadoSesion.datosVenta.getImporte());
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    // dotNet mode matches the .asmx service in wsInfo.URL_WS. The SOAP action is
                    // the namespace followed by the method name.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transport = new HttpTransportSE(wsInfo.URL_WS);
                    transport.call(wsInfo.NAMESPACE + wsInfo.METHOD_WEB_REALIZAR_RECARGA_CELULAR, envelope);
                    SoapObject resultado_xml = (SoapObject) envelope.bodyIn;
                    // The result and error code are parsed with Short.parseShort. A missing
                    // property or a non-numeric value throws and falls through to the outer catch.
                    EstadoSesion.datosVenta.setVentaRespuesta(Short.parseShort(
                            resultado_xml.getProperty("realizarRecargaCelularResult")
                                    .toString()));
                    EstadoSesion.datosVenta.setCodigoError(Short.parseShort(
                            resultado_xml.getProperty("codError")
                                    .toString()));
                    EstadoSesion.datosVenta.setMensajeAR(resultado_xml.getProperty("mensajeAR").toString());
                    EstadoSesion.datosVenta.setMensajeCN(resultado_xml.getProperty("mensajeCN").toString());
                    // A reply without a ticket property is accepted and leaves the ticket empty.
                    try {
                        EstadoSesion.datosVenta.setTicket(resultado_xml.getProperty("ticket").toString());
                    } catch (Exception ex1) {
                        EstadoSesion.datosVenta.setTicket("");
                    }
                    // A session error logs the user out, closes this screen and reopens
                    // MainActivity, returning before any result dialog. The finally block still
                    // dismisses the progress dialog.
                    if (EstadoSesion.datosVenta.getVentaRespuesta() == wsInfo.Respuesta.ErrorSesion) {
                        //--- detener comunicacion.
                        EstadoSesion.setAutenticado(false);
                        finish();
                        Intent main = new Intent(IngNroTelefonoActivity.this, MainActivity.class);
                        startActivity(main);
                        return;
                    }
                } catch (Exception ex2) {
                    // On any failure the error code becomes 0 while the ticket stays empty. The
                    // result dialog then takes the empty-ticket path: it shows the error title and
                    // the text that points to the latest sales.
                    EstadoSesion.datosVenta.setCodigoError((short) 0);
                    ex2.printStackTrace();
                } finally {
                    // Runs on every exit from the try, including the early return for a session
                    // error.
                    progress.dismiss();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(IngNroTelefonoActivity.this);
                            // Error code 0 selects the ticket path. Any other code shows the
                            // server-supplied mensajeAR and mensajeCN.
                            if (EstadoSesion.datosVenta.getCodigoError() == 0) {
                                //--- exito venta
                                builder.setTitle(Common.getNombreProducto(EstadoSesion.datosVenta.producto));
                                builder.setIcon(Common.getProductoIcon(EstadoSesion.datosVenta.producto));
                                // A ticket is shown exactly as received. Without one, the dialog
                                // switches to the error icon and title.
                                if (EstadoSesion.datosVenta.getTicket().length() > 0) {
                                    builder.setMessage(EstadoSesion.datosVenta.getTicket());
                                } else {
                                    builder.setIcon(R.drawable.icon_error);
                                    builder.setTitle(Common.printText(
                                            getString(R.string.str_error_ar),
                                            getString(R.string.str_error_cn),
                                            true));
                                    builder.setMessage("\n" + Common.printText(
                                                    getString(R.string.str_error_ar),
                                                    getString(R.string.str_error_cn),
                                                    true) + "\n" +
                                                    Common.printText(
                                                            getString(R.string.str_ver_ultimas_vtas_ar),
                                                            getString(R.string.str_ver_ultimas_vtas_cn),
                                                            false) + "\n"
                                    );
                                }
                            } else {
                                //--- error venta
                                builder.setIcon(R.drawable.icon_error);
                                builder.setTitle(Common.printText(
                                        getString(R.string.str_error_ar),
                                        getString(R.string.str_error_cn),
                                        true));
                                builder.setMessage("\n" + Common.printText(
                                                EstadoSesion.datosVenta.getMensajeAR(),
                                                EstadoSesion.datosVenta.getMensajeCN(),
                                                false) + "\n");
                            }
                            builder.setCancelable(false);
                            builder.setNeutralButton(Common.printText(
                                            getString(R.string.str_aceptar_ar),
                                            getString(R.string.str_aceptar_cn),
                                            true),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //--- cerrar esta venta y abrir ventana inicio
                                            if (EstadoSesion.datosVenta.getVentaRespuesta() == wsInfo.Respuesta.Exito) {
                                                finish();
                                                Intent main = new Intent(IngNroTelefonoActivity.this, MainActivity.class);
                                                startActivity(main);
                                            }
                                        }
                                    }
                            );
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception ex3) {
                            ex3.printStackTrace();
                        } finally {
                            progress.dismiss();
                        }
                    }
                });
            }
        };

        // progress must be assigned before the thread starts, because the thread dismisses it in
        // its finally block.
        progress = ProgressDialog.show(this,
                Common.printText(
                        getString(R.string.str_progress_dialog_title_ar),
                        getString(R.string.str_progress_dialog_title_cn),
                        true),
                Common.printText(
                        getString(R.string.str_progress_dialog_message_ar),
                        getString(R.string.str_progress_dialog_message_cn),
                        true));

        mThread.start();

    }

}
