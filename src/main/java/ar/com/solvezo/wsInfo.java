package ar.com.solvezo;

/**
 * Clase con la informacion basica para conectarse a los web services de Recargas
 * (namespace, url y demas datos necesarios para realizar las conexiones)
 */
public abstract class wsInfo {
    //  Datos para conectarse al WS,
    public static final String NAMESPACE = "http://ventas.example/";
    private static final String HOST = System.getProperty("ws.host", "203.0.113.10");
    private static final String PORT = System.getProperty("ws.port", "8712");
    private static final String SERVICE_NAME = "wsAndroidApp";

    public static final String URL_WS = "http://" + HOST + ":" + PORT + "/"+SERVICE_NAME+".asmx";

    //  metodos disponibles del WS
    public static final String METHOD_WEB_LOGIN_CLIENTE = "loginCliente";
    public static final String METHOD_WEB_CIERRE_DE_CAJA = "cierreCaja";
    public static final String METHOD_WEB_CIERRE_DE_CAJA_ANTERIOR = "cierreCajaAnterior";
    public static final String METHOD_WEB_REALIZAR_RECARGA_CELULAR = "realizarRecargaCelular";
    public static final String METHOD_WEB_REALIZAR_RECARGA_DIRECTV = "realizarRecargaDirecTV";
    public static final String METHOD_WEB_REALIZAR_RECARGA_GRANDT = "realizarRecargaGranDT";
    public static final String METHOD_WEB_CAMBIAR_CLAVE = "cambiarClave";
    public static final String METHOD_WEB_FORMULARIO_CONTACTO = "formularioContacto";
    public static final String METHOD_WEB_BUSCAR_RECARGA = "buscarRecarga";
    public static final String METHOD_WEB_BUSCAR_ULTIMAS_RECARGAS = "buscarUltimasRecargas";
    public static final String METHOD_WEB_CONSULTAR_SALDO_CLIENTE = "consultarSaldoCliente";
    public static final String METHOD_WEB_SOLICITAR_SALDO_CLIENTE = "solicitarSaldoCliente";

    public abstract class Respuesta {
        public static final int Exito = 0;
        public static final int Error = 1;
        public static final int ErrorSesion = 2;
    }

    //-- Tiempo maximo de espera para conection. (5 seg.)
    public static final int TIME_OUT = 5000;

    //-- Tiempo maximo de espera para las VENTAS.
    public static final int TIME_OUT_VTAS = 80000;
}
