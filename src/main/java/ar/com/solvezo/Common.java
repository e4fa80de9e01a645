/*
 * Static helpers shared by the screens: a console banner printer, checks that input strings are
 * numeric, lookups that map a Producto to its icon resource and display name, and a chooser
 * between the two language versions of a text. Nothing is stored here, and printText reads the
 * EstadoSesion language flags on every call, so labels follow the current settings.
 */
package ar.com.solvezo;

public class Common {

	/**
	 * Prints msg to standard output between three rows of asterisks above and three below, so it
	 * is easy to spot in the log.
	 */
	public static void printMsg(String msg) {
		System.out
				.println("******************************************************************************");
		System.out
				.println("******************************************************************************");
		System.out
				.println("******************************************************************************");
		System.out.println("*** " + msg + " ***");
		System.out
				.println("******************************************************************************");
		System.out
				.println("******************************************************************************");
		System.out
				.println("******************************************************************************");
	}

	/**
	 * The result is true only when Long.parseLong accepts the whole string, meaning an optional
	 * sign followed by digits within long range. For example "-5" gives true, while "12a", "" and
	 * null give false.
	 */
	public static boolean esNumerico(String numero) {
		boolean validado = false;
		try {
			Long.parseLong(numero);
			validado = true;
		} catch (Exception e) {
			validado = false;
		}

		return validado;
	}

	/**
	 * The caller must pass a non-null string, because length() is called before the numeric check.
	 */
	public static boolean validarImporte(String importe) {
		return importe.length() != 0 && Common.esNumerico(importe);
	}

	public static int getProductoIcon(Producto producto) {
		// A product not listed here, or null, falls through to 0, which is not a drawable id.
		int drawableId = (producto == Producto.RecargaMovistar) ? R.drawable.icon_movistar :
			(producto == Producto.RecargaClaro) ? R.drawable.icon_claro :
			(producto == Producto.RecargaPersonal) ? R.drawable.icon_personal :
			(producto == Producto.RecargaNextel) ? R.drawable.icon_nextel :
			(producto == Producto.RecargaQuam) ? R.drawable.icon_quam :
			(producto == Producto.RecargaNuestro) ? R.drawable.icon_nuestro :
			(producto == Producto.RecargaDirecTV) ? R.drawable.icon_directv_prepago :
			(producto == Producto.RecargaGranDT) ? R.drawable.icon_grandt : 0;

		return drawableId;
	}

	public static String getNombreProducto(Producto producto) {
		// A product not listed here gives an empty name.
		String strProductName = (producto == Producto.RecargaMovistar) ? "Recarga Movistar" :
			(producto == Producto.RecargaClaro) ? "Recarga Claro" :
			(producto == Producto.RecargaPersonal) ? "Recarga Personal" :
			(producto == Producto.RecargaNextel) ? "Recarga Nextel" :
			(producto == Producto.RecargaQuam) ? "Recarga Quam" :
			(producto == Producto.RecargaNuestro) ? "Recarga Nuestro" :
			(producto == Producto.RecargaDirecTV) ? "Recarga DirecTV" :
			(producto == Producto.RecargaGranDT) ? "Recarga GranDT" : "";

		return strProductName;
	}

	/**
	 * With both language flags on, the result is "ar (cn)": titulo true joins the parts with a
	 * space and false joins them with a newline. For example "Aceptar" and "X" give "Aceptar (X)".
	 * With only the AR flag on, the AR text is used, or the CN text when the AR text is empty. In
	 * every other case the CN text is preferred, and the AR text is the fallback.
	 */
	public static String printText(String textoAr, String textoCn, boolean titulo) {
		String texto = "";
		if(EstadoSesion.getIdiomaAR() && EstadoSesion.getIdiomaCN()) {
			if(textoAr.length() == 0 && textoCn.length() == 0) {
				texto = "";
			} else {
				texto = textoAr + (titulo ? " ": "\n")+"("+textoCn+")";
			}
		} else {
			if(EstadoSesion.getIdiomaAR()) {
				if(textoAr.length() != 0) {
					texto = textoAr;
				} else {
					texto = textoCn;
				}
			} else {
				texto = (textoCn.length() != 0) ? textoCn : textoAr;
			}
		}

		return texto;
	}

}
