/*
 * Returns the app name and launcher icon for the distributor chosen by the static id field;
 * changing that field's initializer switches both together.
 */
package ar.com.solvezo;

public class Distribuidor {

	private enum DistribuidorId {
		SolveZo,
		SistemasVirtual
	}

	//** se activa el distribuidor a utilizar
	private static DistribuidorId id = DistribuidorId.SolveZo;

	public static String getAppName() {
		return (id == DistribuidorId.SistemasVirtual) ? "Sistemas Virtual" : "Tu Recarga";
	}

	public static int getAppIcon() {
		return (id == DistribuidorId.SistemasVirtual) ? R.drawable.ic_sistemas_virtual : R.drawable.ic_launcher;
	}

}
