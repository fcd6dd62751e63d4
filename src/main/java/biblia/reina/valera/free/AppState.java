/*
 * Application subclass whose onCreate starts database setup. Its public statics hold a decode key,
 * a readiness flag and a blessing retry count that the whole app shares.
 */
package biblia.reina.valera.free;

import android.app.Application;

import app.bible.database.BibleDatabase;

/**
 * Estado global de la app; al iniciar prepara la base de datos
 */
public class AppState extends Application {

  public static String decodeKey;
  public static boolean databaseReady;
  public static int blessingRetries;

  @Override
  public void onCreate() {
    super.onCreate();
    BibleDatabase.getInstance(this).initialize();
  }
}
