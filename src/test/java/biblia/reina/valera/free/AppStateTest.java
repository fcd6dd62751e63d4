package biblia.reina.valera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.bible.database.AppTestCase;

import org.junit.Test;

public class AppStateTest extends AppTestCase {

  @Test
  public void firstStartCopiesTheDatabaseAndCountsTheBooks() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    assertTrue(context.getDatabasePath("bible.db").exists());
    assertTrue(AppState.databaseReady);
    assertTrue(prefs.getBoolean("isUpgraded", false));
    assertEquals(3, prefs.getInt("bookTotal", 0));
  }
}
