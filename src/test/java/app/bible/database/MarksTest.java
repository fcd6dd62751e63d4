/*
 * Checks that bookmarks and marks act as toggles keyed by a verse id passed as a string. The first
 * call adds the entry and returns true, the second removes it and returns false, and the listing
 * queries follow each change.
 */
package app.bible.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class MarksTest extends AppTestCase {

  @Test
  public void bookmarkTogglesOnAndOff() {
    assertTrue(database.toggleBookmark("5"));
    assertTrue(database.isBookmarked("5"));
    Cursor bookmarked = database.getBookmarkedVerses();
    assertEquals(1, bookmarked.getCount());
    // The cursor is read without moveToFirst, so the listing must come back already placed on its
    // first row.
    assertEquals(5, bookmarked.getInt(bookmarked.getColumnIndexOrThrow("_id")));
    bookmarked.close();

    assertFalse(database.toggleBookmark("5"));
    assertFalse(database.isBookmarked("5"));
    bookmarked = database.getBookmarkedVerses();
    assertEquals(0, bookmarked.getCount());
    bookmarked.close();
  }

  @Test
  public void markOtherThanOneTogglesOnAndOff() {
    assertTrue(database.toggleMark("6", 2));
    assertTrue(database.isVerseMarked("6"));
    Cursor marked = database.getMarkedVerses();
    assertEquals(1, marked.getCount());
    // The value passed to toggleMark is what the listing shows in its mark column.
    assertEquals(2, marked.getInt(marked.getColumnIndexOrThrow("mark")));
    marked.close();

    assertFalse(database.toggleMark("6", 2));
    assertFalse(database.isVerseMarked("6"));
    marked = database.getMarkedVerses();
    assertEquals(0, marked.getCount());
    marked.close();
  }
}
