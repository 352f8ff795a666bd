/*
 * Checks DatabaseHelper on a database opened from the Robolectric application, where rows()
 * renders each stored timer as "idx name sec alarm". One test shows that ChangeAllPosition
 * renumbers idx from 1 in the order it is given, and that later inserts carry on from there. The
 * other shows that names with apostrophes survive Insert, Update and ChangeAllPosition unchanged.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    private final SQLiteDatabase db = helper.getWritableDatabase();

    private List<String> rows() {
        return helper.SelectAll(db).stream().map(t -> t.idx + " " + t.name + " " + t.sec + " " + t.alarm).toList();
    }

    @Test
    public void changeAllPositionRenumbersFromOne() {
        helper.Insert(db, "A", 1, "ALARM");
        helper.Insert(db, "B", 2, "BEEP");
        helper.Insert(db, "C", 3, "CLOCK");
        // Leaves A at 1 and C at 3; reversed they become C, A, which are renumbered 1 and 2, so D
        // gets 3 and idx 4 finds nothing.
        helper.Delete(db, 2);
        List<TimeBox> reordered = helper.SelectAll(db);
        java.util.Collections.reverse(reordered);

        helper.ChangeAllPosition(db, reordered);
        helper.Insert(db, "D", 4, "KITTY");
        assertEquals(List.of("1 C 3 CLOCK", "2 A 1 ALARM", "3 D 4 KITTY"), rows());
        assertNull(helper.SelectByIdx(db, 4));
    }

    @Test
    public void quotesInTitlesAreStoredAsTyped() {
        helper.Insert(db, "Mom's tea", 60, "BEEP");
        helper.Update(db, 1, "It's 'on'", 90, "DINGDONG");
        helper.ChangeAllPosition(db, helper.SelectAll(db));
        assertEquals(List.of("1 It's 'on' 90 DINGDONG"), rows());
        assertEquals("It's 'on'", helper.SelectByIdx(db, 1).name);
    }
}
