/*
 * Copies the remembered login, the two language flags and the contact-form flag between
 * EstadoSesion and the private SharedPreferences file "config". guardar writes them and leer loads
 * them back, with defaults for any key that is missing.
 */
package ar.com.solvezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBarActivity;

public abstract class Config {

	private static final String ARCHIVO_CONFIG = "config";

	/**
	 * The constant names, through toString, are the stored preference keys, so renaming a constant
	 * leaves values saved under the old name unread.
	 */
	private enum Keys {
		recordarUsuario,
		usuario,
		clave,
		idiomaAR,
		idiomaCN,
		formularioContacto
	}

	/**
	 * Returns true only if every step through commit runs without an exception; the boolean that
	 * commit returns does not change the result.
	 */
	public static boolean guardar(ActionBarActivity activity) {
		boolean exito = false;

		try {
			SharedPreferences preferences = activity.getSharedPreferences(ARCHIVO_CONFIG, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean(Keys.recordarUsuario.toString(), EstadoSesion.getRecordarUsuario());

			// When remembering is off, blanks overwrite any user and key saved earlier, so an
			// older login does not stay on disk.
			if(EstadoSesion.getRecordarUsuario()) {
				editor.putString(Keys.usuario.toString(), EstadoSesion.getUsuario());
				editor.putString(Keys.clave.toString(), EstadoSesion.getClave());
			} else {
				editor.putString(Keys.usuario.toString(), "");
				editor.putString(Keys.clave.toString(), "");
			}

			editor.putBoolean(Keys.idiomaAR.toString(), EstadoSesion.getIdiomaAR());
			editor.putBoolean(Keys.idiomaCN.toString(), EstadoSesion.getIdiomaCN());
			editor.putBoolean(Keys.formularioContacto.toString(), EstadoSesion.getFormularioContacto());

			editor.commit();

			exito = true;
		} catch(Exception e) { }

		return exito;
	}

	/**
	 * Any exception is swallowed, which can leave EstadoSesion partly updated with values from
	 * before the failure.
	 */
	public static void leer(ActionBarActivity activity) {
		// lectura de preferencias
		try {
			SharedPreferences preferences = activity.getSharedPreferences(ARCHIVO_CONFIG, Context.MODE_PRIVATE);

			EstadoSesion.setRecordarUsuario(preferences.getBoolean(Keys.recordarUsuario.toString(), false));

			if(EstadoSesion.getRecordarUsuario()) {
				EstadoSesion.setUsuario(preferences.getString(Keys.usuario.toString(), ""));
				EstadoSesion.setClave(preferences.getString(Keys.clave.toString(), ""));
			} else {
				EstadoSesion.setUsuario("");
				EstadoSesion.setClave("");
			}

			// Both language flags default to true, so on first launch texts show in both
			// languages.
			EstadoSesion.setIdiomaAR(preferences.getBoolean(Keys.idiomaAR.toString(), true));
			EstadoSesion.setIdiomaCN(preferences.getBoolean(Keys.idiomaCN.toString(), true));
			EstadoSesion.setFormularioContacto(preferences.getBoolean(Keys.formularioContacto.toString(), true));
		} catch(Exception e) { }
	}

}
