/*
 * Checks the study lookups by book number, chapter and verse. Subheadings and commentary give null
 * when there is none, and commentary also gives null when its table is gone. Picking a blessing
 * raises that verse's sent counter.
 */
package app.bible.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;

public class StudyTest extends AppTestCase {

  @Test
  public void subheadingOfAVerse() {
    assertEquals("Encabezado de ejemplo", database.getSubheading(10, 1, 1));
    assertNull(database.getSubheading(10, 1, 2));
  }

  @Test
  public void commentaryOfAVerseAndNoneWithoutTheTable() {
    assertEquals("Comentario de ejemplo.", database.getCommentary(10, 1, 1));
    assertNull(database.getCommentary(10, 1, 2));
    SQLiteDatabase file = openFile();
    // The table is dropped through a separate connection, so getCommentary has to answer null
    // instead of failing when comentarios is missing.
    file.execSQL("DROP TABLE comentarios");
    file.close();
    assertNull(database.getCommentary(10, 1, 1));
  }

  @Test
  public void blessingGivesTheLeastSentVerseAndCountsItSent() {
    // bless row 2 (book number 10, chapter 2, verse 1) has the lowest sent, 1.
    assertEquals(Arrays.asList("1", "1", "2", "Primero", "El agua corre hacia el río."),
      database.getRandomBlessing());
    SQLiteDatabase file = openFile();
    // The chosen row's sent went from 1 to 2.
    assertEquals(2, DatabaseUtils.longForQuery(file, "SELECT sent FROM bless WHERE id = 2", null));
    file.close();
  }
}
