/*
 * Screen that takes a 15-digit code and a whole-number amount, confirms them, and sends a top-up
 * request by SOAP for the product held in EstadoSesion.datosVenta. onClickButton validates the
 * input and writes it into that shared datosVenta. confirmarVenta then shows a dialog whose
 * confirm button calls realizarVenta. realizarVenta runs the web call on a worker thread, stores
 * the response fields back into datosVenta, and posts a result dialog to the UI thread. The
 * progress field links the UI thread and the worker thread, and telefono decides whether a request
 * may be sent at all.
 */
package ar.com.solvezo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class DirectvActivity extends ActionBarActivity {

    /**
     * Shown and assigned on the UI thread in realizarVenta, then dismissed by the worker thread
     * and by the result runnable.
     */
    private ProgressDialog progress;
    private EditText eTextCodigo;
    private EditText eTextImporte;
    private TextView tViewErrorDTV;
    private ImageView iViewImporteErr;
    private ImageView iViewCodigoDtvErr;
    /**
     * Used for the internet check made before the confirmation dialog and again when confirm is
     * pressed.
     */
    private Telefono telefono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directv);

        //** App Name
        setTitle(Distribuidor.getAppName());

        eTextCodigo = (EditText) findViewById(R.id.eTextCodigoDtv);
        eTextImporte = (EditText) findViewById(R.id.eTextImporte);

        tViewErrorDTV = (TextView) findViewById(R.id.tViewErrorDTV);
        iViewImporteErr = (ImageView) findViewById(R.id.iViewImporteErr);
        iViewCodigoDtvErr = (ImageView) findViewById(R.id.iViewCodigoDtvErr);
        tViewErrorDTV.setVisibility(View.INVISIBLE);
        iViewImporteErr.setVisibility(View.INVISIBLE);
        iViewCodigoDtvErr.setVisibility(View.INVISIBLE);

        telefono = new Telefono(this);

        // This replaces the app name set a few lines above, so the visible title is the product
        // name.
        setTitle(Common.getNombreProducto(Producto.RecargaDirecTV));
        getSupportActionBar().setIcon(R.drawable.icon_directv_prepago);

        // The three error indicators start hidden and appear only after a failed validation in
        // onClickButton.
        actualizarTextosSegunIdioma();
    }

    /**
     * Every label uses titulo true, so when both languages are on, the two texts share one line,
     * separated by a space.
     */
    private void actualizarTextosSegunIdioma() {
        ((TextView)findViewById(R.id.tViewIngCodigo)).setText(
                Common.printText(
                        getString(R.string.str_ing_codigo_ar),
                        getString(R.string.str_ing_codigo_cn),
                        true)
        );
        ((TextView)findViewById(R.id.tViewIngImporte)).setText(
                Common.printText(
                        getString(R.string.str_ingrese_importe_ar),
                        getString(R.string.str_ingrese_importe_cn),
                        true)
        );
        ((Button)findViewById(R.id.buttonVolver)).setText(
                Common.printText(
                        getString(R.string.str_volver_ar),
                        getString(R.string.str_volver_cn),
                        true)
        );
        ((Button)findViewById(R.id.buttonAceptar)).setText(
                Common.printText(
                        getString(R.string.str_aceptar_ar),
                        getString(R.string.str_aceptar_cn),
                        true)
        );
        ((TextView)findViewById(R.id.tViewErrorDTV)).setText(
                Common.printText(
                        getString(R.string.str_error_ar),
                        getString(R.string.str_error_cn),
                        true)
        );
    }

    /**
     * The code and amount in the shared datosVenta are cleared before leaving, so the next visit
     * does not carry over old values.
     */
    public void onClickButtonVolver(View view) {
        EstadoSesion.datosVenta.setCodigo("");
        EstadoSesion.datosVenta.setImporte(0);
        super.onBackPressed();
    }

    /**
     * Returning true consumes the hardware back key, so this screen can only be left through the
     * Volver button or after a successful sale.
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        boolean retValue = false;

        switch (iKeyCode) {
            case KeyEvent.KEYCODE_BACK: {
                retValue = true;
            }
            break;
            default:
                retValue = super.onKeyDown(iKeyCode, event);
                break;
        }

        return retValue;
    }

    /**
     * An empty mensaje is replaced by the generic try-again text. The dialog cannot be cancelled,
     * so only its button closes it.
     */
    private void showError(String title, String mensaje, DialogInterface.OnClickListener alarmClickListenerOK) {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);

        alert_builder.setTitle(title);
        alert_builder.setIcon(R.drawable.icon_error);
        alert_builder.setMessage("\n" + ((mensaje.length() == 0) ? Common.printText(getString(R.string.str_error_vuelva_intentar_ar), getString(R.string.str_error_vuelva_intentar_cn), false) : mensaje) + "\n");

        alert_builder.setCancelable(false);
        alert_builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), alarmClickListenerOK);
        AlertDialog alert = alert_builder.create();
        alert.show();
    }

    public void onClickButton(View v) {
        tViewErrorDTV.setVisibility(View.INVISIBLE);
        iViewImporteErr.setVisibility(View.INVISIBLE);
        iViewCodigoDtvErr.setVisibility(View.INVISIBLE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // The code is checked first: it must be exactly 15 characters and parse as a long. For
        // example "123456789012345" passes, while 14 digits shows the code error. Only after that
        // is the amount checked.
        if(eTextCodigo.getText().length() == 15 && Common.esNumerico(eTextCodigo.getText().toString())) {
            if(Common.validarImporte(eTextImporte.getText().toString())) {
                // The values are stored before the connectivity check because
                // obtenerMensajeConfirmacion and realizarVenta read them from datosVenta, not from
                // the fields.
                EstadoSesion.datosVenta.setImporte(Integer.parseInt(eTextImporte.getText().toString()));
                EstadoSesion.datosVenta.setCodigo(eTextCodigo.getText().toString());

                if(!telefono.hayConexionInternet()) {
                    // When offline, only an error dialog with a do-nothing OK is shown and no
                    // request is made.
                    showError(
                            Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true),
                            Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
                } else {
                    confirmarVenta();
                }
            } else {
                tViewErrorDTV.setText(Common.printText(getString(R.string.str_importe_ing_inc_ar), getString(R.string.str_importe_ing_inc_cn), false));
                tViewErrorDTV.setVisibility(View.VISIBLE);
                iViewImporteErr.setVisibility(View.VISIBLE);
            }
        } else {
            tViewErrorDTV.setText(Common.printText(getString(R.string.str_codigo_inc_ar), getString(R.string.str_codigo_inc_cn), true));
            tViewErrorDTV.setVisibility(View.VISIBLE);
            iViewCodigoDtvErr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 123456789012345 with amount 100 gives the code label followed by ":
     * 057123456789012345", a blank line, and then the amount label followed by ": $100". The
     * prefix is added by getCodigoDtv.
     */
    private String obtenerMensajeConfirmacion() {
        String msg = "";

        msg += "\n";
        msg += Common.printText(getString(R.string.str_codigo_ar), getString(R.string.str_codigo_cn), true)+": " + EstadoSesion.datosVenta.getCodigoDtv();
        msg += "\n\n";
        msg += Common.printText(getString(R.string.str_importe_ar), getString(R.string.str_importe_cn), true)+": $" + EstadoSesion.datosVenta.getImporte();
        msg += "\n";

        return msg;
    }

    private void confirmarVenta() {
        // se muestra el dialog de confirmación de la recarga
        DialogInterface.OnClickListener alarmClickListenerConfirmar, alarmClickListenerCancelar;
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);

        alert_builder.setMessage(obtenerMensajeConfirmacion());
        // datosVenta.producto is never set in this class, so title and icon come from whatever
        // product the shared state already holds.
        alert_builder.setTitle(Common.getNombreProducto(EstadoSesion.datosVenta.producto));
        alert_builder.setIcon(Common.getProductoIcon(EstadoSesion.datosVenta.producto));

        alert_builder.setCancelable(false);
        alarmClickListenerConfirmar = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //** chequear estado de la conexion a internet
                if(!telefono.hayConexionInternet()) {
                    showError(
                            Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true),
                            Common.printText(getString(R.string.str_sin_conexion_a_internet_ar), getString(R.string.str_sin_conexion_a_internet_cn), false),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
                } else {
                    realizarVenta();
                }
            }
        };

        alert_builder.setPositiveButton(Common.printText(getString(R.string.str_confirmar_ar), getString(R.string.str_confirmar_cn), true), alarmClickListenerConfirmar);

        // Cancel does nothing except close the dialog, leaving the entered values in place for
        // editing.
        alarmClickListenerCancelar = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        };

        alert_builder.setNegativeButton(Common.printText(getString(R.string.str_volver_ar), getString(R.string.str_volver_cn), true), alarmClickListenerCancelar);
        AlertDialog alert = alert_builder.create();
        alert.show();
    }

    private void realizarVenta() {
        // The response is preset to Error so that, if the call fails before a reply is parsed, the
        // result dialog's OK does not treat the sale as successful.
        EstadoSesion.datosVenta.setVentaRespuesta((short) wsInfo.Respuesta.Error);

        Thread mThread = new Thread() {
            @Override
            public void run() {
                // The ticket is cleared first so that a ticket from an earlier sale is never shown
                // for this one.
                EstadoSesion.datosVenta.setTicket("");
                try {
                    SoapObject request = new SoapObject("http://topup-service.example/", wsInfo.METHOD_WEB_REALIZAR_RECARGA_DIRECTV);

                    // The session, client and user ids come from EstadoSesion. The code is sent
                    // with its prefix, and the product is sent as its encoded value.
                    request.addProperty("sesion", EstadoSesion.getIdSesion());
                    request.addProperty("idCliente", EstadoSesion.getIdCliente());
                    request.addProperty("idUsuario", EstadoSesion.getIdUsuario());
                    request.addProperty("codigoDTV", EstadoSesion.datosVenta.getCodigoDtv());
                    request.addProperty("producto", EstadoSesion.datosVenta.producto.getValue());  //** se codifica el producto
                    request.addProperty("importe", EstadoSesion.datosVenta.getImporte());

                    // The request uses SOAP 1.1 with the ksoap2 dotNet flag set. The transport
                    // uses the sales timeout from wsInfo, and the action is the namespace plus the
                    // method name.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(wsInfo.URL_WS, wsInfo.TIME_OUT_VTAS);
                    androidHttpTransport.call("http://topup-service.example/" + wsInfo.METHOD_WEB_REALIZAR_RECARGA_DIRECTV, envelope);

                    SoapObject resultado_xml = (SoapObject) envelope.bodyIn;

                    // A missing or non-numeric property throws here, and control jumps to the
                    // outer catch with only part of the response stored.
                    EstadoSesion.datosVenta.setVentaRespuesta(Short.parseShort(resultado_xml.getProperty("realizarRecargaDirecTVResult").toString()));
                    EstadoSesion.datosVenta.setCodigoError(Short.parseShort(resultado_xml.getProperty("codError").toString()));
                    EstadoSesion.datosVenta.setMensajeAR(resultado_xml.getProperty("mensajeAR").toString());
                    EstadoSesion.datosVenta.setMensajeCN(resultado_xml.getProperty("mensajeCN").toString());

                    //** chequear si se obtuvo el ticket
                    try {
                        // The ticket is optional: getProperty throws when it is absent, and the
                        // inner catch leaves the ticket blank.
                        EstadoSesion.datosVenta.setTicket(resultado_xml.getProperty("ticket").toString());
                    } catch(Exception ex) {
                        EstadoSesion.datosVenta.setTicket("");
                    }

                    //** chequear si es necesaria la autenticacion
                    if(EstadoSesion.datosVenta.getVentaRespuesta() == wsInfo.Respuesta.ErrorSesion) {
                        EstadoSesion.setAutenticado(false);

                        DirectvActivity.this.finish();
                        DirectvActivity.this.startActivity(new Intent(DirectvActivity.this, MainActivity.class));
                        return;
                    }
                } catch(Exception ex) {
                    // On any failure codError becomes 0 while the ticket is still "", so the
                    // result dialog takes the zero branch with an empty ticket. That shows the
                    // error title and a hint to check the latest sales.
                    EstadoSesion.datosVenta.setCodigoError((short) 0);
                    Common.printMsg(ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    progress.dismiss();
                }

                // The result dialog must be built and shown on the UI thread, so it is posted
                // there once the worker thread is done.
                DirectvActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder alert_builder = new AlertDialog.Builder(DirectvActivity.this);

                            //** mostrar resultados de la venta
                            if (EstadoSesion.datosVenta.getCodigoError() == 0) {
                                alert_builder.setTitle(Common.getNombreProducto(EstadoSesion.datosVenta.producto));
                                alert_builder.setIcon(Common.getProductoIcon(EstadoSesion.datosVenta.producto));

                                if (EstadoSesion.datosVenta.getTicket().length() > 0) {
                                    alert_builder.setMessage(EstadoSesion.datosVenta.getTicket());
                                } else {
                                    alert_builder.setIcon(R.drawable.icon_error);
                                    alert_builder.setTitle(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true));
                                    alert_builder.setMessage("\n" + Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true) + "\n" + Common.printText(getString(R.string.str_ver_ultimas_vtas_ar), getString(R.string.str_ver_ultimas_vtas_cn), true) + "\n");
                                }
                            } else {
                                alert_builder.setIcon(R.drawable.icon_error);
                                alert_builder.setTitle(Common.printText(getString(R.string.str_error_ar), getString(R.string.str_error_cn), true));
                                alert_builder.setMessage("\n" + Common.printText(EstadoSesion.datosVenta.getMensajeAR(), EstadoSesion.datosVenta.getMensajeCN(), false) + "\n");
                            }

                            alert_builder.setCancelable(false);

                            DialogInterface.OnClickListener alarmClickListenerVolver;
                            alarmClickListenerVolver = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // OK leaves for MainActivity only when the response equals
                                    // Exito; otherwise the user stays here with the entered
                                    // values, ready to try again.
                                    if(EstadoSesion.datosVenta.getVentaRespuesta() == wsInfo.Respuesta.Exito) {
                                        DirectvActivity.this.finish();
                                        DirectvActivity.this.startActivity(new Intent(DirectvActivity.this, MainActivity.class));
                                    }
                                }
                            };

                            alert_builder.setNeutralButton(Common.printText(getString(R.string.str_aceptar_ar), getString(R.string.str_aceptar_cn), true), alarmClickListenerVolver);
                            AlertDialog alert = alert_builder.create();
                            alert.show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The progress dialog is dismissed here as well as in the worker
                            // thread's finally block.
                            progress.dismiss();
                        }
                    }
                });
            }
        };

        // progress is assigned before mThread.start(), so the worker thread's dismiss never sees
        // the field before it is set.
        progress = ProgressDialog.show(this,
                Common.printText(getString(R.string.str_progress_dialog_title_ar), getString(R.string.str_progress_dialog_title_cn), true),
                Common.printText(getString(R.string.str_progress_dialog_message_ar), getString(R.string.str_progress_dialog_message_cn), true)
        );
        mThread.start();
    }

}
