/*
 * Checks the note lifecycle for book number 10, chapter 1, verse 2, and that listing notes leaves
 * none of its own cursors open. The second test swaps BibleDatabase's private db for a connection
 * whose cursor factory records every cursor it makes.
 */
package app.bible.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotesTest extends AppTestCase {

  @Test
  public void noteIsSavedUpdatedListedAndDeleted() {
    assertNull(database.getNote(10, 1, 2));
    database.saveNote(10, 1, 2, "Primera");
    int id = database.getNoteId(10, 1, 2);
    assertTrue(id > 0);
    // Saving again for the same verse updates the note in place, so the note id stays the same.
    database.saveNote(10, 1, 2, "Segunda");
    assertEquals(id, database.getNoteId(10, 1, 2));

    // getNote packs the text, the stored timestamp and the note id into one string joined by "|".
    String[] note = database.getNote(10, 1, 2).split("\\|");
    assertEquals("Segunda", note[0]);
    assertTrue(note[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals(String.valueOf(id), note[2]);

    Cursor notes = database.getNotes();
    assertEquals(1, notes.getCount());
    notes.moveToFirst();
    // _id 2 and texto belong to the verse itself (chapter 1, verse 2 of book 1), not to the note.
    assertEquals(2, notes.getInt(notes.getColumnIndexOrThrow("_id")));
    assertEquals("La luz entra por la ventana.", notes.getString(notes.getColumnIndexOrThrow("texto")));
    assertEquals("Segunda", notes.getString(notes.getColumnIndexOrThrow("notas")));
    // The listing shows the date as dd/MM/yyyy inside parentheses.
    assertTrue(notes.getString(notes.getColumnIndexOrThrow("date")).matches("\\(\\d\\d/\\d\\d/\\d{4}\\)"));
    notes.close();

    database.deleteNote(id);
    assertNull(database.getNote(10, 1, 2));
    // After deletion, getNote gives null and getNoteId gives 0.
    assertEquals(0, database.getNoteId(10, 1, 2));
  }

  @Test
  public void listingNotesClosesEveryCursorItOpens() throws Exception {
    database.saveNote(10, 1, 1, "Una");
    database.saveNote(10, 1, 2, "Otra");
    List<Cursor> opened = new ArrayList<>();
    SQLiteDatabase tracked = SQLiteDatabase.openDatabase(
      context.getDatabasePath("bible.db").getPath(), (db, driver, table, query) -> {
        Cursor cursor = new SQLiteCursor(driver, table, query);
        opened.add(cursor);
        return cursor;
      }, SQLiteDatabase.OPEN_READWRITE);
    Field db = BibleDatabase.class.getDeclaredField("db");
    db.setAccessible(true);
    ((SQLiteDatabase) db.get(database)).close();
    db.set(database, tracked);

    Cursor notes = database.getNotes();
    assertEquals(2, notes.getCount());
    notes.close();
    // Every cursor the factory made must be closed once the returned cursor is closed, including
    // the returned cursor itself.
    for (Cursor cursor : opened) {
      assertTrue(cursor.isClosed());
    }
  }
}
