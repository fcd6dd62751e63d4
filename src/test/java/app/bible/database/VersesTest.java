/*
 * Checks verse reads by book id and chapter, by verse id and by book number, plus the search that
 * highlights matches. The search test covers matching in any case, literal handling of regex
 * characters, and the closed cursor returned when nothing matches.
 */
package app.bible.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class VersesTest extends AppTestCase {

  @Test
  public void readsAChapterAVerseAndAVerseByBookNumber() {
    Cursor verses = database.getVerses(1, 1);
    assertEquals(3, verses.getCount());
    // Position 1 is the second row, which holds verse number 2 of chapter 1.
    verses.moveToPosition(1);
    assertEquals(2, verses.getInt(verses.getColumnIndexOrThrow("numero")));
    assertEquals("La luz entra por la ventana.",
      verses.getString(verses.getColumnIndexOrThrow("texto")));
    verses.close();

    Cursor verse = database.getVerse(4);
    assertEquals("El agua corre hacia el río.", verse.getString(verse.getColumnIndexOrThrow("texto")));
    verse.close();

    // Book number 10 is the book with _id 1.
    Cursor byNumber = database.getVerseCursor(10, 2, 1);
    assertEquals(4, byNumber.getInt(byNumber.getColumnIndexOrThrow("_id")));
    byNumber.close();
  }

  @Test
  public void searchWrapsAMatchInAnyCaseMatchesLiterallyAndClosesWhenNothingMatches() {
    Cursor found = database.searchVerses(1, 1, "SOL");
    assertEquals(1, found.getCount());
    found.moveToFirst();
    // The highlighted text keeps the verse's own case, "sol", although the query was "SOL". Only
    // the match is wrapped, in a background span around a font tag.
    assertEquals("El <span style='background-color: #ffeb3b'><font color='#3e2723'>sol</font>"
      + "</span> sale por la mañana.", found.getString(found.getColumnIndexOrThrow("texto")));
    found.close();

    // Regular-expression characters in the query match only as themselves.
    found = database.searchVerses(1, 1, "(uno+dos)");
    assertEquals(1, found.getCount());
    found.moveToFirst();
    assertEquals(3, found.getInt(found.getColumnIndexOrThrow("_id")));
    found.close();

    // With no match the cursor comes back already closed, so callers have to check isClosed, not
    // only getCount.
    assertTrue(database.searchVerses(1, 1, "montaña").isClosed());
  }
}
