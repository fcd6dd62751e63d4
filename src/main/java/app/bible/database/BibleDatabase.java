package app.bible.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import biblia.reina.valera.free.AppState;
import biblia.reina.valera.free.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Controla el acceso a la base de datos
 */
public class BibleDatabase extends SQLiteOpenHelper {

  private static BibleDatabase instance;
  private SQLiteDatabase db;
  private Context context;
  private String dbPath;
  private boolean upgraded;
  private SharedPreferences prefs;
  private final BibleUtils utils = BibleUtils.INSTANCE;
  private final ErrorLogger logger = ErrorLogger.INSTANCE;
  private AtomicInteger openCount = new AtomicInteger();

  /**
   * Creates a new database helper
   *
   * @param context app context
   */
  public BibleDatabase(Context context) {
    super(context, "bible.db", null, 1);
    this.context = context;
    this.prefs = utils.getPreferences(context);
    this.upgraded = prefs.getBoolean("isUpgraded", false);
    // Every decodeText call in this class reads the key from AppState, so it must be loaded before
    // any encoded text is read.
    AppState.decodeKey = prefs.getString("iitbmrMillare", "DEFAULT");
    File dbFile = context.getDatabasePath("bible.db");
    if (dbFile != null) {
      dbPath = dbFile.toString();
    }
  }

  /**
   * Copia en segundo plano la base de datos y aplica los cambios si
   * es necesario
   */
  private class DatabaseSetupTask extends AsyncTask<Void, Void, Void> {

    private final WeakReference<BibleDatabase> databaseRef;

    DatabaseSetupTask(BibleDatabase database) {
      databaseRef = new WeakReference<>(database);
    }

    /**
     * A missing or unopenable file gets a fresh copy, which is marked upgraded directly. The bless
     * script only runs against a database that already existed.
     */
    @Override
    protected Void doInBackground(Void... voids) {
      if (!isDatabaseReady()) {
        copyDatabaseFromAssets();
        prefs.edit().putBoolean("isUpgraded", true).apply();
      } else { // la base de datos ya existe
        applyBlessScript();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // Runs on the main thread after the copy or script has finished, so databaseReady is never
      // set before the file is usable.
      prefs.edit().putBoolean("hescuchaAflic", true).apply();
      AppState.databaseReady = true;
      // obtenemos el número total de libros y lo
      // almacenamos
      if (prefs.getInt("bookTotal", 0) == 0) {
        // This open and release pair only closes the handle if no other caller still holds it
        // open.
        openDatabase();
        prefs.edit().putInt("bookTotal", getBookCount()).apply();
        releaseDatabase();
      }
    }
  }

  /**
   * Verifica si la base de datos existe y está preparada
   *
   * @return true: existe y está preparada
   */
  private boolean isDatabaseReady() {
    SQLiteDatabase checkDb = null;
    try {
      File dbFile = new File(dbPath);
      boolean exists = dbFile.exists() && !dbFile.isDirectory();

      if (!exists) {
        return false;
      } else {
        // Readiness means the file opens read-write. Any SQLiteException leaves checkDb null, so
        // the method returns false.
        checkDb = SQLiteDatabase.openDatabase(dbPath, null,
          SQLiteDatabase.OPEN_READWRITE);
        checkDb.setLocale(Locale.getDefault());
        checkDb.setLockingEnabled(true);
        // Stamps user_version 1, the same version passed to the helper constructor.
        checkDb.setVersion(1);
      }
    } catch (SQLiteException e) {
      logger.log(context, "DB Helper", "Db exists?", "Error: " + e);
    }
    if (checkDb != null) {
      checkDb.close();
    }
    return checkDb != null;
  }

  /**
   * Copia la base de datos desde la carpeta "assets" hacia
   * la carpeta "databases" del área de almacenamiento de la app
   */
  private void copyDatabaseFromAssets() {
    try {
      InputStream input = context.getAssets().open("bible.db");
      OutputStream output = new FileOutputStream(dbPath);
      byte[] buffer = new byte[1024];
      int length;
      while ((length = input.read(buffer)) > 0) {
        output.write(buffer, 0, length);
      }
      output.flush();
      output.close();
      input.close();
    } catch (IOException e) {
      logger.log(context, "DB Helper", "Copy db file", "Error: " + e);
      // An Error is not caught by ordinary Exception handlers, so a failed copy ends the setup
      // instead of leaving a partial file marked as ready.
      throw new Error("Problem copying database from resource file: " + e.getMessage());
    }
  }

  /**
   * Crea una instancia única de esta clase
   *
   * @param context app context
   * @return una instancia de esta clase
   */
  public static synchronized BibleDatabase getInstance(Context context) {
    // Lazy singleton. The Context from the first call is kept, and later contexts are ignored.
    if (instance == null) {
      instance = new BibleDatabase(context);
    }
    return instance;
  }

  /**
   * Lee un flujo de datos y lo devuelve como cadena
   *
   * @param is flujo de bits que se va a leer
   * @return una cadena con el contenido del flujo de dato
   * @throws IOException excepción
   */
  private static String readStream(InputStream is) throws IOException {
    Writer writer = new StringWriter();
    char[] buffer = new char[2048];
    try {
      // Decodes the whole stream as UTF-8 into memory. The input stream is closed even when
      // reading fails.
      Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, n);
      }
    } finally {
      is.close();
    }
    return writer.toString();
  }

  /**
   * The schema comes from the copied asset file and from the CREATE TABLE IF NOT EXISTS statements
   * in this class, not from these callbacks.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Guarda una nota en la base de datos
   *
   * @param bookNumber número del libro del versículo
   * @param chapter    número del capítulo del versículo
   * @param verse      número del versículo
   * @param annotation nota a guardar
   */
  public void saveNote(int bookNumber, int chapter, int verse,
                       String annotation) {
    // Fixed-width fields make the stored text sort in chronological order.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date date = new Date();
    // getNoteId returns 0 when no note exists for the verse, so 0 selects insert and any other
    // value updates that row.
    int id = getNoteId(bookNumber, chapter, verse);

    ContentValues values = new ContentValues();
    values.put("book_number", bookNumber);
    values.put("chapter", chapter);
    values.put("verse", verse);
    values.put("text", annotation);
    values.put("date", dateFormat.format(date));

    // si se necesita insertar la nota...
    if (id == 0) {
      try {
        db.beginTransaction();
        db.insert("notas", null, values);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } else { // se necesita actualizar la nota
      try {
        db.beginTransaction();
        db.update("notas", values, "_id = " + id, null);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Prepara la base de datos si aún no está lista
   */
  public void initialize() {
    // Fast path: when the file opens and the script has already run, readiness is set
    // synchronously and no background task starts.
    if (isDatabaseReady() && upgraded) {
      prefs.edit().putBoolean("hescuchaAflic", true).apply();
      AppState.databaseReady = true;
    } else {
      DatabaseSetupTask dbSetupTask = new DatabaseSetupTask(this);
      dbSetupTask.execute();
    }
  }

  /**
   * Devuelve un determinado titular
   *
   * @param bookNumber número del libro del versículo
   * @param chapter    número del capítulo del versículo
   * @param verse      número del versículo
   * @return el titular de ese versículo
   */
  public String getSubheading(int bookNumber, int chapter, int verse) {
    // Creates the table on demand so the SELECT cannot fail on a database without it. The method
    // then returns null.
    db.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, " +
      "subheading text NOT NULL);");
    String sql = "SELECT subheading FROM cabezales WHERE book_number = " + bookNumber +
      " AND " + "chapter = " + chapter + " AND verse = " + verse;
    Cursor cursor = db.rawQuery(sql, null);
    String data = null;
    if (cursor != null && cursor.moveToFirst()) {
      String headerText = cursor.getString(0);
      // Stored text is encoded and is returned decoded with the current key.
      data = utils.decodeText(headerText, AppState.decodeKey);
    }
    if (cursor != null) {
      cursor.close();
    }
    return data;
  }

  /**
   * Obtiene el versículo según el número del libro, capítulo y número del versículo
   *
   * @param book    número del libro
   * @param chapter número del capítulo
   * @param verse   número del versículo
   * @return cursor con el versículo
   */
  public Cursor getVerseCursor(int book, int chapter, int verse) {
    // versiculos.libro holds the libros _id, so the book number is converted first.
    book = getBookId(book);
    String[] columns = {"_id", "numero", "capitulo", "libro",
      "texto", "bis", "mark"};
    Cursor cursor = db.query("versiculos", columns, "libro = " + book +
      " AND capitulo = " + chapter + " AND numero = " + verse, null, null, null, null);
    if (cursor != null) {
      // Returned open and positioned on the first row. An empty result leaves it after the last
      // row, and the caller must close it.
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Verifica si un versículo está marcado
   *
   * @param verse_id identificador del versículo
   * @return true: está marcado
   */
  public boolean isVerseMarked(String verse_id) {
    String[] columns = {"mark"};
    String[] args = {verse_id};
    Cursor cursor = db.query("versiculos", columns, "_id = ?", args, null, null, null);
    // Any mark number other than 0 counts, as in getMarkedVerses.
    boolean marked = (cursor != null && cursor.moveToFirst() && !cursor.getString(0).equals("0"));
    if (cursor != null) {
      cursor.close();
    }
    return marked;
  }

  /** Obtiene la cantidad de libros disponibles en la base de datos
   *
   * @return cantidad de libros
   */
  public int getBookCount() {
    int count = 0;
    if (db != null) {
      String dataQuery = "SELECT count(DISTINCT _id) FROM libros";
      Cursor cursor = db.rawQuery(dataQuery, null);
      if (cursor != null && cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return count;
  }

  /**
   * Obtiene el id de una nota según su libro, capítulo y versículo
   *
   * @param book    número del libro
   * @param chapter número del capítulo
   * @param verse   número del versículo
   * @return el id de la nota
   */
  public int getNoteId(int book, int chapter, int verse) {
    String query = "SELECT _id FROM notas WHERE book_number = " + book +
      " AND chapter = " + chapter + " AND verse = " + verse;
    Cursor cursor = db.rawQuery(query, null);
    int id = 0;
    if (cursor != null && cursor.moveToFirst()) {
      id = cursor.getInt(0);
    }
    if (cursor != null) {
      cursor.close();
    }
    return id;
  }

  /**
   * Marca o desmarca un versículo en la columna "bis"
   *
   * @param verse_id identificador del versículo
   * @return true: el versículo quedó marcado
   */
  public boolean toggleBookmark(String verse_id) {
    boolean marked;
    ContentValues values = new ContentValues();
    // Writes the opposite of the current state. The return value is the new state.
    if (!isBookmarked(verse_id)) {
      values.put("bis", "1");
      marked = true;
    } else {
      values.put("bis", "0");
      marked = false;
    }
    try {
      db.beginTransaction();
      db.update("versiculos", values, "_id = ?", new String[]{verse_id});
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return marked;
  }

  /**
   * Obtiene el id del libro
   * @param bookNumber número del libro
   * @return id del libro
   */
  public int getBookId(int bookNumber) {
    // Cached in preferences by book number. A stored 0 means not cached, so a book with no row is
    // looked up again on every call.
    int bookId = prefs.getInt("hdominanPara_" + bookNumber, 0);
    if (bookId == 0) {
      if (db == null || !db.isOpen()) {
        openDatabase(); // abre la base de datos
      }
      if (db != null && db.isOpen()) {
        Cursor cursor = db.rawQuery("SELECT _id FROM libros WHERE book_number = " +
          bookNumber, null);
        if (cursor != null && cursor.moveToFirst()) {
          bookId = cursor.getInt(0);
          prefs.edit().putInt("hdominanPara_" + bookNumber, bookId).apply();
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return bookId;
  }

  /**
   * Obtiene un versículo bendecido al azar
   * @return versículo bendecido
   */
  public ArrayList<String> getRandomBlessing() {
    ArrayList<String> verseData = new ArrayList<>();
    upgraded = prefs.getBoolean("isUpgraded", false);
    if (db != null) {
      if (upgraded && tableExists(db, "bless")) {
        try {
          // consultamos los versículos bendecidos
          String query = "SELECT * FROM bless ORDER BY sent ASC, " +
            "RANDOM() ASC LIMIT 1";
          Cursor cursor = db.rawQuery(query, null);
          if (cursor != null && cursor.moveToFirst()) {
            // Column positions follow the bless CREATE TABLE: 0 id, 1 book, 2 chapter, 3 verse, 4
            // sent. Changing that column order breaks these reads.
            int book = cursor.getInt(1);
            int chapter = cursor.getInt(2);
            int verse = cursor.getInt(3);
            int sentCount = cursor.getInt(4);
            Cursor verseCursor = getVerseCursor(book, chapter, verse);
            if (verseCursor != null && verseCursor.moveToFirst()) {
              verseData.add(verseCursor.getString(
                verseCursor.getColumnIndexOrThrow("numero")));
              verseData.add(verseCursor.getString(
                verseCursor.getColumnIndexOrThrow("libro")));
              verseData.add(verseCursor.getString(
                verseCursor.getColumnIndexOrThrow("capitulo")));
              // getBookName expects a libros _id, which is what the libro column holds.
              verseData.add(getBookName(Integer.parseInt(verseCursor.getString(
                verseCursor.getColumnIndexOrThrow("libro")))));
              verseData.add(utils.decodeText(verseCursor.getString(
                verseCursor.getColumnIndexOrThrow("texto")), AppState.decodeKey));
              ContentValues cv = new ContentValues();
              // Raising sent moves this verse behind the others in the ORDER BY, so it is not
              // picked again until every other row has caught up.
              cv.put("sent", sentCount + 1);
              // The bless key column is "id", not "_id" as in the other tables.
              String where_clause = "id=?";
              String selection_arg = String.valueOf(cursor.getInt(0));
              String[] whereArgs = {selection_arg};
              try {
                db.beginTransaction();
                db.update("bless", cv, where_clause, whereArgs);
                db.setTransactionSuccessful();
              } finally {
                db.endTransaction();
              }
            }
            if (verseCursor != null) {
              verseCursor.close();
            }
          }
          if (cursor != null) {
            cursor.close();
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        // Si devuelve vacío, repetimos el proceso hasta 10 veces
        if (verseData.isEmpty() && (++AppState.blessingRetries < 10)) {
          verseData = getRandomBlessing();
        }
      } else if (!tableExists(db, "bless")) {
        applyBlessScript();
      }
    }
    return verseData;
  }

  /**
   * Ovewridden method
   */
  @Override
  public synchronized void close() {
    // Closes the handle opened by openDatabase directly, then lets the helper close its own
    // handle.
    if (db != null) {
      db.close();
    }
    super.close();
  }

  /**
   * Obtiene los versículos marcados en la columna "bis"
   *
   * @return versículos
   */
  public Cursor getBookmarkedVerses() {
    final String BOOKMARK_CLAUSE = "bis = 1";
    String[] columns = {"_id", "numero", "capitulo", "libro",
      "texto", "bis", "mark"};
    Cursor cursor = db.query("versiculos", columns, BOOKMARK_CLAUSE,
      null, null, null, null);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Obtiene todos los capítulos de un libro
   *
   * @param book numero del libro
   * @return capítulos
   */
  public Cursor getChapters(int book) {
    String[] columns = {"_id", "capitulo"};
    Cursor cursor = db.query("versiculos", columns, "libro = " + book, null,
      "capitulo", null, null, null);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Obtiene todos los versículos marcados
   *
   * @return cursor con versículos marcados
   */
  public Cursor getMarkedVerses() {
    String[] columns = {"_id", "numero", "capitulo", "libro",
      "texto", "bis", "mark"};
    String marks_clause = "mark != 0";
    Cursor fullCursor = db.query("versiculos", columns,
      marks_clause, null, null, null, null);
    if (fullCursor != null) {
      fullCursor.moveToFirst();
    }
    return fullCursor;
  }

  /**
   * Libera los recursos de la base de datos
   */
  public void releaseDatabase() {
    // Closes the handle only when the last matching openDatabase is released. If releases
    // outnumber opens, the count drops below zero and the next openDatabase will not reach 1, so
    // it will not open a handle.
    if (openCount.decrementAndGet() == 0) {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * Obtiene el número del libro
   *
   * @param bookId id del libro
   * @return número del libro
   */
  public int getBookNumber(int bookId) {
    int book_number = prefs.getInt("lepafrodEspera_" + bookId, 0);
    if (book_number == 0) {
      if (db == null || !db.isOpen()) {
        openDatabase(); // abre la base de datos
      }
      if (db != null && db.isOpen()) {
        Cursor cursor = db.rawQuery("SELECT book_number FROM libros WHERE _id = " +
          bookId, null);
        if (cursor != null && cursor.moveToFirst()) {
          book_number = cursor.getInt(0);
          prefs.edit().putInt("lepafrodEspera_" + bookId, book_number).apply();
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return book_number;
  }

  /**
   * Busca versículos que coincidan con una cadena determinada
   *
   * @param book    número del libro
   * @param chapter número del capítulo
   * @param text    cadena a buscar
   * @return cursor con los versículos encontrados
   */
  public Cursor searchVerses(int book, int chapter, String text) {
    // crea el "coloreador" de la palabra buscada
    int color = ContextCompat.getColor(context, R.color.searchHighlightText);
    // Masks off the alpha byte so only RGB goes into the HTML color. For example, 0xFF336699
    // becomes "336699".
    String textColor = Integer.toHexString(color & 0xFFFFFF);
    color = ContextCompat.getColor(context, R.color.searchHighlightBackground);
    String backgroundColor = Integer.toHexString(color & 0xFFFFFF);

    // creamos el cursor con los resultados de la búsqueda
    MatrixCursor ms = new MatrixCursor(new String[]{"_id", "numero",
      "capitulo", "libro", "texto", "bis", "mark"});
    // getVerses returns decoded text, so the search runs on readable text.
    Cursor search = getVerses(book, chapter);
    if (search != null) {
      search.moveToFirst();
      int count = 0;
      while (!search.isAfterLast()) {
        String oldText = search.getString(search.
          getColumnIndexOrThrow("texto"));
        // Case-insensitive literal match: Pattern.quote stops regex characters in the query from
        // acting as syntax, and $0 puts the matched text back in its original case.
        String currentText = oldText.replaceAll("(?i)" + Pattern.quote(String.valueOf(text)), "<span style=" +
          "'background-color: #" + backgroundColor + "'>" +
          "<font color='#" + textColor + "'>$0</font></span>");
        int verseId = search.getInt(search.getColumnIndexOrThrow("_id"));
        int verseNumber = search.getInt(search.getColumnIndexOrThrow("numero"));
        int verseChapter = search.getInt(search.getColumnIndexOrThrow("capitulo"));
        int verseBook = search.getInt(search.getColumnIndexOrThrow("libro"));
        int verseBookmark = search.getInt(search.getColumnIndexOrThrow("bis"));
        int verseMark = search.getInt(search.getColumnIndexOrThrow("mark"));
        // A row is kept only if the replacement changed it, meaning it contains the search text.
        if (!currentText.equals(oldText)) {
          ms.addRow(new Object[]{verseId, verseNumber, verseChapter, verseBook,
            currentText, verseBookmark, verseMark});
          count++;
        }
        search.moveToNext();
      }
      // With no matches, the caller receives an already closed cursor.
      if (count == 0) {
        ms.close();
      }
    }
    return ms;
  }

  /**
   * verifica si una tabla existe en la base de datos
   *
   * @param db        base de datos en la que se verificará la tabla
   * @param tableName nombre de la tabla
   * @return true: la tabla existe
   */
  public boolean tableExists(SQLiteDatabase db, String tableName) {
    // The table exists when sqlite_master returns at least one row for the name.
    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" +
      tableName + "'", null);
    if (cursor != null) {
      if (cursor.getCount() > 0) {
        cursor.close();
        return true;
      }
      cursor.close();
    }
    return false;
  }

  /**
   * Crea la tabla "bless" y ejecuta el script "bless.sql" si aún no se hizo
   */
  private void applyBlessScript() {
    // Re-reads the flag rather than trusting the field, because the setup task may have set it
    // after this object was built.
    upgraded = prefs.getBoolean("isUpgraded", false);
    // evitamos una ejecución innecesaria
    if (!upgraded) {
      try {
        openDatabase(); // abre la base de datos
        // The non-exclusive transaction still allows reads while the script runs.
        db.beginTransactionNonExclusive();
        // Column order here fixes the positions that getRandomBlessing reads by index.
        db.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
          " book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
        String script = readStream(context.getResources().getAssets().open("bless.sql"));
        Scanner scr = new Scanner(script);
        // execSQL runs each line as its own statement, so bless.sql must keep exactly one complete
        // statement per line.
        while (scr.hasNextLine()) {
          String line = scr.nextLine();
          db.execSQL(line);
        }
        scr.close();
      } catch (IOException e) {
        logger.log(context, "DB Helper", "Add update", "Error: " + e);
        e.printStackTrace();
      } finally { // grabamos los cambios en la base de datos
        db.setTransactionSuccessful();
        db.endTransaction();
        releaseDatabase(); // libera la base de datos
        prefs.edit().putBoolean("isUpgraded", true).apply();
      }
    }
  }

  /**
   * abre la conexión con la base de datos
   */
  public void openDatabase() {
    // Reference-counted open: only the call that takes the count from 0 to 1 opens the file, and
    // later callers share the same handle. Each openDatabase must be matched by one
    // releaseDatabase, or the handle is never closed.
    if (openCount.incrementAndGet() == 1) {
      try {
        db = SQLiteDatabase.openDatabase(dbPath,
          null, SQLiteDatabase.OPEN_READWRITE);
        // Write-ahead logging lets readers keep working while a write transaction is open, which
        // fits the non-exclusive transaction in applyBlessScript.
        db.execSQL("PRAGMA journal_mode=WAL;");
      } catch (SQLiteException e) {
        logger.log(context, "DB Helper", "Open db", "Error: " + e);
      }
    }
  }

  /**
   * Ontiene el número de capitulos de un libro según su número
   *
   * @param bookNumber número del libro
   * @return número de capítulos
   */
  public int getChapterCount(int bookNumber) {
    // A stored 0 means not cached. The count is matched directly against versiculos.libro.
    int chapterCount = prefs.getInt("sdominiJdqpm_" + bookNumber, 0);
    if (chapterCount == 0) {
      if (db == null || !db.isOpen()) {
        openDatabase(); // abre la base de datos
      }
      if (db != null && db.isOpen()) {
        Cursor cursor = db.rawQuery("SELECT count(DISTINCT capitulo) " +
          "FROM versiculos WHERE libro = " + bookNumber, null);
        if (cursor != null && cursor.moveToFirst()) {
          chapterCount = cursor.getInt(0);
          prefs.edit().putInt("sdominiJdqpm_" + bookNumber, chapterCount).apply();
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return chapterCount;
  }

  /**
   * Marca o desmarca un versículo
   *
   * @param verse_id   id del versículo
   * @param markNumber valor de la marca
   * @return true: la marca se aplicó al versículo
   */
  public boolean toggleMark(String verse_id, int markNumber) {
    boolean marked;
    ContentValues values = new ContentValues();
    if (!isVerseMarked(verse_id)) {
      values.put("mark", markNumber);
      marked = true;
    } else {
      values.put("mark", "0");
      marked = false;
    }
    try {
      db.beginTransaction();
      db.update("versiculos", values, "_id = ?", new String[]{verse_id});
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return marked;
  }

  /**
   * Obtiene todos los versículos de un capítulo del libro
   * @param book número del libro
   * @param chapter número del capítulo
   * @return cursor de los versículos
   */
  public Cursor getVerses(int book, int chapter) {
    prefs = utils.getPreferences(context);
    MatrixCursor cursor = new MatrixCursor(new String[]{"_id",
      "numero", "capitulo", "libro", "texto", "bis", "mark"});
    String[] columns = {"_id", "numero", "capitulo", "libro",
      "texto", "bis", "mark"};
    // book is compared directly with versiculos.libro.
    Cursor verseCursor = db.query("versiculos", columns, "libro = " +
      book + " AND capitulo = " + chapter, null, null, null, null);
    if (verseCursor != null) {
      verseCursor.moveToFirst();
      while (!verseCursor.isAfterLast()) {
        // Rows are copied into an in-memory cursor with decoded text, so the source cursor can be
        // closed here. The returned cursor starts before the first row.
        String verse = utils.decodeText(verseCursor.getString(
          verseCursor.getColumnIndexOrThrow("texto")), AppState.decodeKey);
        int verseId = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
        int verseNumber = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
        int verseChapter = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
        int verseBook = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
        int verseBookmark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
        int verseMark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
        cursor.addRow(new Object[]{verseId, verseNumber, verseChapter,
          verseBook, verse, verseBookmark, verseMark});
        verseCursor.moveToNext();
      }
      verseCursor.close();
    }
    return cursor;
  }

  /** Obtiene un versículo según su id
   *
   * @param id id del versículo
   * @return un cursor con el versículo obtenido
   */
  public Cursor getVerse(int id) {
    String[] columns = {"_id", "numero", "capitulo", "libro",
      "texto", "bis"};
    Cursor cursor = db.query("versiculos", columns, "_id = " + id,
      null, null, null, null);
    if (cursor != null) {
      cursor.moveToFirst();
    }
    return cursor;
  }

  /**
   * Obtiene cada una de las notas guardadas en la base de datos
   * @return un cursor con todos los datos requeridos
   */
  public Cursor getNotes() {
    MatrixCursor ms = new MatrixCursor(new String[]{"_id", "numero",
      "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});
    String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};
    // Ordered by _id, which is the order the notes were inserted.
    Cursor fullCursor = db.query("notas", columns, null, null, null, null, "_id");
    Cursor verseCursor = null;
    if (fullCursor != null) {
      fullCursor.moveToFirst();
      while (!fullCursor.isAfterLast()) {
        int book = fullCursor.getInt(fullCursor.getColumnIndexOrThrow("book_number"));
        int chapter = fullCursor.getInt(fullCursor.getColumnIndexOrThrow("chapter"));
        int verse = fullCursor.getInt(fullCursor.getColumnIndexOrThrow("verse"));
        if (verseCursor != null) {
          verseCursor.close();
        }
        verseCursor = getVerseCursor(book, chapter, verse);
        int id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
        int verseNumber = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
        int verseChapter = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
        int verseBook = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
        String verseText = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
        int verseBookmark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
        int verseMark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
        // The date is wrapped in parentheses for display.
        String date = "(" + utils.formatDate(fullCursor.getString(
          fullCursor.getColumnIndexOrThrow("date"))) + ")";
        ms.addRow(new Object[]{id, verseNumber, verseChapter, verseBook,
          verseText, verseBookmark, verseMark, fullCursor.getString(
          fullCursor.getColumnIndexOrThrow("text")), date});
        fullCursor.moveToNext();
      }
      fullCursor.close();
    }
    if (verseCursor != null) {
      verseCursor.close();
    }
    return ms;
  }

  /**
   * Checks if the database is open
   * @return true if it's open
   */
  public boolean isOpen() {
    return db != null && db.isOpen();
  }

  /**
   * Obtiene los libros dentro de un rango de id
   * @param from id inicial para obtener los libros
   * @param to id final para obtener los libros
   * @return cursor con los libros
   */
  public Cursor getBooksRange(int from, int to) {
    String[] columns = {"_id", "nombre"};
    if (db == null || !db.isOpen()) {
      openDatabase(); // abre la base de datos
    }
    Cursor cursor = null;
    if (db != null && db.isOpen()) {
      // BETWEEN includes both ends, so 1 and 5 return five rows.
      cursor = db.query("libros", columns, "_id BETWEEN " +
        from + " AND " + to, null, null, null, null);
      if (cursor != null) {
        cursor.moveToFirst();
      }
    }
    return cursor;
  }

  /**
   * Obtiene el nombre del libro según su id
   *
   * @param bookId id del libro
   * @return nombre del libro
   */
  public String getBookName(int bookId) {
    // Names are cached already decoded. A null result means not cached, and a different key prefix
    // is used for lookups by number.
    String name = prefs.getString("xdetenidSamuel_" + bookId, null);
    if (name == null) {
      if (db == null || !db.isOpen()) {
        openDatabase(); // abre la base de datos
      }
      if (db != null && db.isOpen()) {
        Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE _id = " +
          bookId, null);
        if (cursor != null && cursor.moveToFirst()) {
          name = utils.decodeText(cursor.getString(0), AppState.decodeKey);
          prefs.edit().putString("xdetenidSamuel_" + bookId, name).apply();
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return name;
  }

  /**
   * Obtiene el nombre del libro según su número
   *
   * @param bookNumber número del libro
   * @return nombre del libro
   */
  public String getBookNameByNumber(int bookNumber) {
    String name = prefs.getString("xmiserVolvi_" + bookNumber, null);
    if (name == null) {
      if (db == null || !db.isOpen()) {
        openDatabase(); // abre la base de datos
      }
      if (db != null && db.isOpen()) {
        Cursor cursor = db.rawQuery("SELECT nombre FROM libros WHERE book_number = " +
          bookNumber, null);
        if (cursor != null && cursor.moveToFirst()) {
          name = utils.decodeText(cursor.getString(0), AppState.decodeKey);
          prefs.edit().putString("xmiserVolvi_" + bookNumber, name).apply();
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return name;
  }

  /** Remueve una nota de la base de datos
   * @param id id de la nota a remover
   */
  public void deleteNote(int id) {
    try {
      db.beginTransaction();
      db.delete("notas", "_id = " + id, null);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Obtiene el comentario de un versículo según su numero de libro, capítulo y número de versículo
   * @param bookNumber número del libro
   * @param chapter numero del capítulo
   * @param verseNumber número del versículo
   * @return comentario si está disponible, null en caso contrario
   */
  public String getCommentary(int bookNumber, int chapter, int verseNumber) {
    String commentary = null;
    // The comment table is optional. Without it the method returns null.
    if (tableExists(db, "comentarios")) {
      String query = "SELECT text FROM comentarios WHERE book_number = " + bookNumber +
        " AND chapter_number_from = " + chapter + " AND verse_number_from = " +
        verseNumber;
      Cursor cursor = db.rawQuery(query, null);
      if (cursor != null && cursor.moveToFirst()) {
        // decodificamos el texto de salida
        commentary = utils.decodeText(cursor.getString(0), AppState.decodeKey);
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return commentary;
  }

  /**
   * Obtiene una nota según el número de libro, capítulo y versículo
   * @param bookNumber número del libro
   * @param chapter número del capítulo
   * @param verse número del versículo
   * @return nota si está disponible, null en caso contrario
   */
  public String getNote(int bookNumber, int chapter, int verse) {
    String query = "SELECT _id,text,date FROM notas WHERE book_number = " + bookNumber + " AND " +
      "chapter = " + chapter + " AND verse = " + verse;
    String note = null;
    Cursor cursor = db.rawQuery(query, null);
    if (cursor != null && cursor.moveToFirst()) {
      // Fields are joined as text|date|_id. A '|' inside the note text adds an extra field when
      // the result is split.
      note = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
    }
    if (cursor != null) {
      cursor.close();
    }
    return note;
  }

  /**
   * Verifica si un versículo está marcado en la columna "bis"
   *
   * @param verse_id identificador del versículo
   * @return true: el versículo está marcado
   */
  public boolean isBookmarked(String verse_id) {
    String[] columns = {"bis"};
    String[] args = {verse_id};
    Cursor cursor = db.query("versiculos", columns, "_id = ?", args, null, null, null);
    // Only the exact value "1" counts as bookmarked.
    boolean marked = (cursor != null && cursor.moveToFirst() && (cursor.getString(0).equals("1")));
    if (cursor != null) {
      cursor.close();
    }
    return marked;
  }
}
