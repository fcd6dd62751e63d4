/*
 * Writes failures to the Android log at error level, as "action: message" under the caller's tag.
 */
package app.bible.database;

import android.content.Context;
import android.util.Log;

/**
 * Registra los errores de la app
 */
public class ErrorLogger {

  public static final ErrorLogger INSTANCE = new ErrorLogger();

  /**
   * Registra un error
   *
   * @param context app context
   * @param tag     etiqueta del registro
   * @param action  acción que falló
   * @param message mensaje del error
   */
  public void log(Context context, String tag, String action, String message) {
    Log.e(tag, action + ": " + message);
  }
}
