/*
 * Checks book queries against the three-book test database: the count and an inclusive id range (2
 * to 3 gives 2 rows). It also checks name lookup by id and by book number, the conversion between
 * id 2 and book number 20, and the chapters of book 1.
 */
package app.bible.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;

public class BooksTest extends AppTestCase {

  @Test
  public void listsAndNamesBooksAndConvertsTheirNumbers() {
    assertEquals(3, database.getBookCount());

    Cursor range = database.getBooksRange(2, 3);
    assertEquals(2, range.getCount());
    assertEquals("Segundo", range.getString(range.getColumnIndexOrThrow("nombre")));
    range.close();

    assertEquals("Segundo", database.getBookName(2));
    assertEquals("Segundo", database.getBookNameByNumber(20));
    assertEquals(2, database.getBookId(20));
    assertEquals(20, database.getBookNumber(2));
  }

  @Test
  public void countsTheChaptersOfABook() {
    Cursor chapters = database.getChapters(1);
    assertEquals(2, chapters.getCount());
    chapters.close();
    assertEquals(2, database.getChapterCount(1));
  }
}
