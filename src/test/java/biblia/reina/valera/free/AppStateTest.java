/*
 * Checks the three ways setup can go. On the first start, the Robolectric app does the setup. On a
 * later start, the upgraded flag lets initialize mark the database ready at once. An older file
 * without bless gets the bless script run in the background.
 */
package biblia.reina.valera.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.bible.database.AppTestCase;
import app.bible.database.BibleDatabase;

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

  @Test
  public void laterStartOfAnUpgradedDatabaseIsReadyAtOnce() throws Exception {
    // resetStatics clears the singleton and the flags but keeps the database file and preferences,
    // so initialize runs as on a fresh start over existing data.
    resetStatics();
    database = BibleDatabase.getInstance(context);
    database.initialize();
    assertTrue(AppState.databaseReady);
    // Reopened so the @After reset has an open database to release.
    database.openDatabase();
  }

  @Test
  public void existingDatabaseThatIsNotUpgradedGetsTheBlessScript() throws Exception {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    resetStatics();
    SQLiteDatabase file = openFile();
    file.execSQL("DROP TABLE bless");
    file.close();
    prefs.edit().putBoolean("isUpgraded", false).commit();

    database = BibleDatabase.getInstance(context);
    database.initialize();
    // Not ready yet: the script runs on the background task, and the flag stays false until
    // waitForSetup lets that task finish.
    assertFalse(AppState.databaseReady);
    waitForSetup();
    database.openDatabase();

    assertTrue(AppState.databaseReady);
    assertTrue(prefs.getBoolean("isUpgraded", false));
    file = openFile();
    assertEquals(3, DatabaseUtils.queryNumEntries(file, "bless"));
    // The script loads three bless rows whose sent values add up to 11.
    assertEquals(11, DatabaseUtils.longForQuery(file, "SELECT sum(sent) FROM bless", null));
    file.close();
  }
}
