/*
 * Base class for the database tests. Each test gets a context and a BibleDatabase that is opened
 * only after setup has finished. Afterwards everything is reset, so no instance or flag carries
 * over into the next test. Subclasses use database directly and openFile for raw SQL.
 */
package app.bible.database;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import biblia.reina.valera.free.AppState;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lets Robolectric start the app (AppState sets the database up), waits for that setup and opens
 * the database; afterwards releases it and resets the statics that Robolectric keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

  protected Context context;
  protected BibleDatabase database;

  @Before
  public void startApp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // Setup must finish first, or openDatabase could run before the setup's background work has
    // produced the file.
    waitForSetup();
    database = BibleDatabase.getInstance(context);
    database.openDatabase();
  }

  @After
  public void resetStatics() throws Exception {
    database.releaseDatabase();
    database.close();
    // Clearing the private static instance makes the next getInstance build a new BibleDatabase
    // instead of handing back this closed one.
    Field instance = BibleDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    AppState.decodeKey = null;
    AppState.databaseReady = false;
    AppState.blessingRetries = 0;
  }

  /**
   * Opens the database file beside the code under test, to change or read it directly.
   */
  protected SQLiteDatabase openFile() {
    return SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(), null,
      SQLiteDatabase.OPEN_READWRITE);
  }

  /**
   * Waits for the setup task's background work, then runs its onPostExecute on the main looper.
   */
  protected static void waitForSetup() throws Exception {
    // An empty task queued on SERIAL_EXECUTOR runs only after every task queued before it, so when
    // it completes the setup's doInBackground has finished. The 30-second limit makes a stuck
    // setup fail the test.
    FutureTask<Void> queued = new FutureTask<>(() -> null);
    AsyncTask.SERIAL_EXECUTOR.execute(queued);
    queued.get(30, TimeUnit.SECONDS);
    // onPostExecute is posted to the main looper, so idling the looper runs the setup's last step.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
