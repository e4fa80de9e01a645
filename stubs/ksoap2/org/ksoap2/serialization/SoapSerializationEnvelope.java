/*
 * Stand-in for the ksoap2 SOAP client (see org.ksoap2.SoapEnvelope): writes the SOAP 1.1
 * envelope around the request and reads the answer's body element back into bodyIn.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET services take the request's properties in the request's namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public String writeRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><v:Body>");
        xml.append(dotNet ? "<" + bodyOut.getName() + " xmlns=\"" : "<n0:" + bodyOut.getName() + " xmlns:n0=\"");
        xml.append(escape(bodyOut.getNamespace())).append("\">");
        for (java.util.Map.Entry<String, Object> p : bodyOut.getProperties().entrySet()) {
            if (p.getValue() == null) {
                xml.append('<').append(p.getKey()).append(" i:nil=\"true\"/>");
            } else {
                // Properties go out as bare text elements with no i:type attribute, unlike ksoap2,
                // which by default writes an xsi type on each simple property.
                xml.append('<').append(p.getKey()).append('>').append(escape(p.getValue().toString()))
                        .append("</").append(p.getKey()).append('>');
            }
        }
        xml.append(dotNet ? "</" + bodyOut.getName() + ">" : "</n0:" + bodyOut.getName() + ">");
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    /** Reads an answer; a SOAP fault becomes an IOException. */
    public void readResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("invalid SOAP answer", e);
        }
        Element answer = firstElement(body);
        if (answer == null) {
            throw new IOException("empty SOAP body");
        }
        if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
            throw new IOException("SOAP fault: " + answer.getTextContent().trim());
        }
        SoapObject result = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
        for (Element e = firstElement(answer); e != null; e = nextElement(e)) {
            // Each child becomes a String of its text content, with nested elements flattened,
            // unlike ksoap2, which gives SoapPrimitive values and nested SoapObjects.
            result.addProperty(e.getLocalName(), e.getTextContent());
        }
        bodyIn = result;
    }

    private static Element firstElement(Node parent) {
        Node n = parent == null ? null : parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
