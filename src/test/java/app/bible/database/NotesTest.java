package app.bible.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class NotesTest extends AppTestCase {

  @Test
  public void noteIsSavedUpdatedListedAndDeleted() {
    assertNull(database.getNote(10, 1, 2));
    database.saveNote(10, 1, 2, "Primera");
    int id = database.getNoteId(10, 1, 2);
    assertTrue(id > 0);
    database.saveNote(10, 1, 2, "Segunda");
    assertEquals(id, database.getNoteId(10, 1, 2));

    String[] note = database.getNote(10, 1, 2).split("\\|");
    assertEquals("Segunda", note[0]);
    assertTrue(note[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals(String.valueOf(id), note[2]);

    Cursor notes = database.getNotes();
    assertEquals(1, notes.getCount());
    notes.moveToFirst();
    assertEquals(2, notes.getInt(notes.getColumnIndexOrThrow("_id")));
    assertEquals("La luz entra por la ventana.", notes.getString(notes.getColumnIndexOrThrow("texto")));
    assertEquals("Segunda", notes.getString(notes.getColumnIndexOrThrow("notas")));
    assertTrue(notes.getString(notes.getColumnIndexOrThrow("date")).matches("\\(\\d\\d/\\d\\d/\\d{4}\\)"));
    notes.close();

    database.deleteNote(id);
    assertNull(database.getNote(10, 1, 2));
    assertEquals(0, database.getNoteId(10, 1, 2));
  }
}
