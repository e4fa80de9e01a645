/*
 * Lists the recharge products, each carrying the integer code that getValue returns and that the
 * recharge request sends as "producto".
 */
package ar.com.solvezo;

public enum Producto {

    RecargaMovistar(13),
    RecargaClaro(14),
    RecargaPersonal(15),
    RecargaNextel(16),
    RecargaNuestro(17),
    RecargaQuam(26),
    RecargaDirecTV(24),
    RecargaGranDT(25);

    private int value;

    Producto(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

}
