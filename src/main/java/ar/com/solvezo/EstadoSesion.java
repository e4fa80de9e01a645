/*
 * Holds the process-wide session state as static fields with plain getters and setters, so every
 * activity reads and writes the same values without passing them along. Nothing is synchronized:
 * IngNroTelefonoActivity, for example, writes datosVenta from a worker thread and reads it back on
 * the UI thread. Values stay until they are overwritten, and no method here resets them as a
 * group.
 */
package ar.com.solvezo;

public class EstadoSesion {

    /**
     * Ids start at 0 and strings start empty, so anything read before login is one of those
     * defaults, never null.
     */
    private static int idDistribuidor = 0;
    private static int idCliente = 0;
    private static int idUsuario = 0;
    private static String usuario = "";
    private static String clave = "";
    private static String claveNueva = "";

    /**
     * Set back to false when the recharge service answers with a session error.
     */
    private static boolean autenticado = false;
    private static boolean recordarUsuario = false;
    private static boolean cerrarAplicacion = false;
    /**
     * Sent as the "sesion" property of each recharge request.
     */
    private static String idSesion = "";

    private static boolean idiomaAR = true;
    private static boolean idiomaCN = true;
    private static boolean formularioContacto = true;

    public static void setIdDistribuidor(int idDistribuidor) {
        EstadoSesion.idDistribuidor = idDistribuidor;
    }

    public static int getIdDistribuidor() {
        return idDistribuidor;
    }

    public static void setIdCliente(int idCliente) {
        EstadoSesion.idCliente = idCliente;
    }

    public static int getIdCliente() {
        return idCliente;
    }

    public static void setIdUsuario(int idUsuario) {
        EstadoSesion.idUsuario = idUsuario;
    }

    public static int getIdUsuario() {
        return idUsuario;
    }

    public static void setUsuario(String usuario) {
        EstadoSesion.usuario = usuario;
    }

    public static String getUsuario() {
        return usuario;
    }

    public static void setClave(String clave) {
        EstadoSesion.clave = clave;
    }

    public static String getClave() {
        return clave;
    }

    public static void setClaveNueva(String claveNueva) {
        EstadoSesion.claveNueva = claveNueva;
    }

    public static String getClaveNueva() {
        return claveNueva;
    }

    public static void setAutenticado(boolean autenticado) {
        EstadoSesion.autenticado = autenticado;
    }

    public static boolean getAutenticado() {
        return autenticado;
    }

    public static void setRecordarUsuario(boolean recordarUsuario) {
        EstadoSesion.recordarUsuario = recordarUsuario;
    }

    public static boolean getRecordarUsuario() {
        return recordarUsuario;
    }

    public static void setCerrarAplicacion(boolean cerrarAplicacion) {
        EstadoSesion.cerrarAplicacion = cerrarAplicacion;
    }

    public static boolean getCerrarAplicacion() {
        return cerrarAplicacion;
    }

    public static void setIdSesion(String idSesion) {
        EstadoSesion.idSesion = idSesion;
    }

    public static String getIdSesion() {
        return idSesion;
    }

    public static boolean getIdiomaAR() {
        return idiomaAR;
    }

    public static void setIdiomaAR(boolean value) {
        idiomaAR = value;
    }

    public static boolean getIdiomaCN() {
        return idiomaCN;
    }

    public static void setIdiomaCN(boolean value) {
        idiomaCN = value;
    }

    public static boolean getFormularioContacto() {return formularioContacto;}

    public static void setFormularioContacto(boolean value) {
        formularioContacto = value;
    }

    /**
     * These are single shared instances for the current sale and the cash closing. The recharge
     * screen fills datosVenta field by field, and its Volver button clears only the phone and
     * amount parts.
     */
    public static DatosVenta datosVenta = new DatosVenta();
    public static CierreCaja cierreCaja = new CierreCaja();

}
