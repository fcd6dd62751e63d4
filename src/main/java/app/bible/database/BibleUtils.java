/*
 * Shared helpers reached through the single INSTANCE: the default preferences lookup, a
 * pass-through for stored text and a date reformat for display. No state is kept between calls, so
 * the methods can be called in any order.
 */
package app.bible.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Utilidades de la base de datos.
 * The app's own encoding of stored text is not reproduced here: decodeText hands the text back as
 * it is.
 */
public class BibleUtils {

  public static final BibleUtils INSTANCE = new BibleUtils();

  /**
   * Obtiene las preferencias de la app
   *
   * @param context app context
   * @return las preferencias por defecto
   */
  public SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Devuelve el texto almacenado tal como está
   *
   * @param text texto almacenado
   * @param key  clave de la app
   * @return el mismo texto
   */
  public String decodeText(String text, String key) {
    return text;
  }

  /**
   * Convierte la fecha "yyyy-MM-dd HH:mm:ss" en "dd/MM/yyyy"
   *
   * @param date fecha guardada
   * @return fecha para mostrar, o la misma cadena si no se puede leer
   */
  public String formatDate(String date) {
    try {
      // Both formatters are created on each call, so no SimpleDateFormat instance is shared
      // between threads. The stored time of day is parsed and then dropped from the result.
      return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date));
    } catch (ParseException e) {
      // When the start of the text does not fit the stored pattern, the text comes back unchanged,
      // so the caller always has something to show.
      return date;
    }
  }
}
