/*
 * Stand-in for the shops' SOAP web service wsAndroidApp.asmx, which can't be had here: a small
 * program on the JDK's own HTTP server, written from the app's calls. It knows each operation by
 * the local name of the request's body element and keeps real state in memory while it runs:
 * the shops read from clientes.txt, a session per login, the sales and the cash closings.
 * Results as wsInfo.Respuesta: 0 success, 1 error, 2 session error.
 */
package ar.com.solvezo.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServidorWs {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static class Cliente {
        String usuario, clave, sesion = "";
        int idDistribuidor, idCliente, idUsuario;
        double saldo, deuda;
        final List<Cierre> cierres = new ArrayList<>();
    }

    private static class Venta {
        int numero, producto, importe, cierre;
        Cliente cliente;
        String linea, nroLinea;
        Date fecha;
    }

    private static class Cierre {
        int numero, cantVtas;
        String desde, hasta;
        double importeTotal, saldo, deuda;
    }

    private final Map<Integer, Cliente> clientes = new HashMap<>();
    private final List<Venta> ventas = new ArrayList<>();
    private final Date inicio = new Date();
    private final HttpServer server;

    private ServidorWs(int puerto, File datos) throws IOException {
        for (String linea : Files.readAllLines(datos.toPath(), StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) {
                continue;
            }
            String[] f = linea.split(";");
            Cliente c = new Cliente();
            c.usuario = f[0];
            c.clave = f[1];
            c.idDistribuidor = Integer.parseInt(f[2]);
            c.idCliente = Integer.parseInt(f[3]);
            c.idUsuario = Integer.parseInt(f[4]);
            c.saldo = Double.parseDouble(f[5]);
            c.deuda = Double.parseDouble(f[6]);
            clientes.put(c.idUsuario, c);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/wsAndroidApp.asmx", this::atender);
        server.start();
    }

    /** Starts the service on 127.0.0.1:puerto with the shops of the data file. */
    public static ServidorWs iniciar(int puerto, File datos) throws IOException {
        return new ServidorWs(puerto, datos);
    }

    public void detener() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/servidor/clientes.txt"));
        System.out.println("wsAndroidApp.asmx en http://127.0.0.1:" + args[0] + "/wsAndroidApp.asmx");
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        String cuerpo;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
                    .getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
            Element pedido = siguiente(body.getFirstChild());
            Map<String, String> p = new HashMap<>();
            for (Element e = siguiente(pedido.getFirstChild()); e != null; e = siguiente(e.getNextSibling())) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            String op = pedido.getLocalName();
            StringBuilder xml = new StringBuilder("<" + op + "Response xmlns=\"" + pedido.getNamespaceURI() + "\">");
            for (Map.Entry<String, String> r : operacion(op, p).entrySet()) {
                xml.append('<').append(r.getKey()).append('>').append(escapar(r.getValue()))
                        .append("</").append(r.getKey()).append('>');
            }
            cuerpo = xml.append("</").append(op).append("Response>").toString();
        } catch (Exception e) {
            estado = 500;
            cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + escapar(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(respuesta);
        }
    }

    private Map<String, String> operacion(String op, Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>();
        String resultado = op + "Result";
        if (op.equals("loginCliente")) {
            for (Cliente c : clientes.values()) {
                if (c.usuario.equals(p.get("usuario")) && c.clave.equals(p.get("clave"))) {
                    c.sesion = UUID.randomUUID().toString();
                    r.put(resultado, c.sesion);
                    r.put("idDistribuidor", "" + c.idDistribuidor);
                    r.put("idCliente", "" + c.idCliente);
                    r.put("idUsuario", "" + c.idUsuario);
                    return r;
                }
            }
            r.put(resultado, "Error");
            return r;
        }
        Cliente c = clientes.get(Integer.valueOf(p.get("idUsuario")));
        boolean venta = op.startsWith("realizarRecarga");
        if (c == null || c.sesion.isEmpty() || !c.sesion.equals(p.get("sesion"))) {
            r.put(resultado, "2");
            if (venta) {
                mensajes(r, 2, "Sesión inválida, ingrese nuevamente", "会话无效，请重新登录");
            }
            return r;
        }
        switch (op) {
            case "realizarRecargaCelular":
            case "realizarRecargaDirecTV":
                int importe = Integer.parseInt(p.get("importe"));
                if (importe > c.saldo) {
                    r.put(resultado, "1");
                    mensajes(r, 1, "Saldo insuficiente", "余额不足");
                    return r;
                }
                Venta v = new Venta();
                v.numero = ventas.size() + 1;
                v.cliente = c;
                v.producto = Integer.parseInt(p.get("producto"));
                v.importe = importe;
                v.fecha = new Date();
                v.nroLinea = op.endsWith("DirecTV") ? p.get("codigoDTV") : p.get("codigoArea") + p.get("nroTelefono");
                v.linea = op.endsWith("DirecTV") ? p.get("codigoDTV") : p.get("codigoArea") + "-" + p.get("nroTelefono");
                ventas.add(v);
                c.saldo -= importe;
                r.put(resultado, "0");
                mensajes(r, 0, "Recarga realizada", "充值成功");
                r.put("ticket", "Recarga " + producto(v.producto) + "\nOperación: " + v.numero + "\nFecha: "
                        + fecha(v.fecha) + "\n" + (op.endsWith("DirecTV") ? "Código: " : "Línea: ") + v.linea
                        + "\nImporte: $ " + v.importe + "\n");
                return r;
            case "buscarUltimasRecargas":
            case "buscarRecarga":
                StringBuilder lista = new StringBuilder();
                for (int i = ventas.size() - 1, n = 0; i >= 0 && n < 10; i--) {
                    Venta vi = ventas.get(i);
                    if (vi.cliente == c && (op.equals("buscarUltimasRecargas") || vi.nroLinea.equals(p.get("nroLinea")))) {
                        lista.append(fecha(vi.fecha)).append("  ").append(producto(vi.producto)).append("  ")
                                .append(vi.linea).append("  $ ").append(vi.importe).append('\n');
                        n++;
                    }
                }
                boolean hay = lista.length() > 0 || op.equals("buscarUltimasRecargas");
                r.put(resultado, hay ? "0" : "1");
                r.put("mensaje", lista.toString());
                return r;
            case "consultarSaldoCliente":
                r.put(resultado, "0");
                r.put("saldo", dinero(c.saldo));
                r.put("deuda", dinero(c.deuda));
                return r;
            case "solicitarSaldoCliente":
                int monto = Integer.parseInt(p.get("monto"));
                c.saldo += monto;
                c.deuda += monto;
                r.put(resultado, "0");
                r.put("mensaje", "Se acreditaron $ " + monto + ". Saldo: $ " + dinero(c.saldo));
                return r;
            case "cierreCaja":
                Cierre ci = new Cierre();
                ci.numero = c.cierres.size() + 1;
                ci.desde = c.cierres.isEmpty() ? fecha(inicio) : c.cierres.get(c.cierres.size() - 1).hasta;
                ci.hasta = fecha(new Date());
                for (Venta vc : ventas) {
                    if (vc.cliente == c && vc.cierre == 0) {
                        vc.cierre = ci.numero;
                        ci.importeTotal += vc.importe;
                        ci.cantVtas++;
                    }
                }
                ci.saldo = c.saldo;
                ci.deuda = c.deuda;
                c.cierres.add(ci);
                r.put(resultado, "0");
                return cierre(r, ci);
            case "cierreCajaAnterior":
                int numero = Integer.parseInt(p.get("nroCierre"));
                if (numero < 1 || numero > c.cierres.size()) {
                    r.put(resultado, "1");
                    return r;
                }
                r.put(resultado, "0");
                return cierre(r, c.cierres.get(numero - 1));
            case "cambiarClave":
                boolean ok = c.clave.equals(p.get("clave"));
                if (ok) {
                    c.clave = p.get("claveNueva");
                }
                r.put(resultado, ok ? "0" : "1");
                return r;
            default:
                throw new IllegalArgumentException("operación desconocida: " + op);
        }
    }

    private static Map<String, String> cierre(Map<String, String> r, Cierre ci) {
        r.put("nroCierre", "" + ci.numero);
        r.put("fechaDesde", ci.desde);
        r.put("fechaHasta", ci.hasta);
        r.put("importeTotal", dinero(ci.importeTotal));
        r.put("cantVtas", "" + ci.cantVtas);
        r.put("saldo", dinero(ci.saldo));
        r.put("deuda", dinero(ci.deuda));
        return r;
    }

    private static void mensajes(Map<String, String> r, int codError, String ar, String cn) {
        r.put("codError", "" + codError);
        r.put("mensajeAR", ar);
        r.put("mensajeCN", cn);
    }

    private static String producto(int codigo) {
        switch (codigo) {
            case 13: return "Movistar";
            case 14: return "Claro";
            case 15: return "Personal";
            case 16: return "Nextel";
            case 17: return "Nuestro";
            case 24: return "DirecTV";
            case 25: return "GranDT";
            case 26: return "Quam";
            default: return "" + codigo;
        }
    }

    private static String fecha(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(d);
    }

    private static String dinero(double importe) {
        return String.format(Locale.US, "%.2f", importe);
    }

    private static Element siguiente(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
