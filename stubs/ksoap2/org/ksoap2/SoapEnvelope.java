/*
 * Stand-in for the ksoap2 SOAP client, which no registry serves here: a small working
 * replacement holding only what this app calls. Written from the app's callers.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public final int version;

    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

}
