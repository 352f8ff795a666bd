/*
 * Drives MainActivity's list with synthetic touches over three stored timers A, B and C. A long
 * press followed by moves drags the first row down past the other two, and the new order must show
 * both in storage and in a freshly started activity. A swipe on the second row opens a
 * delete-or-edit dialog, whose positive button removes that row from the list, the grid and
 * storage. start() must run before touch(), since it fills list and the down time.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Drives the ItemTouchHelper that MainActivity attaches with touches, as a user's finger would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TouchHelperCallbackTest {
    private RecyclerView list;
    /**
     * Down time shared by every event of one gesture, set once in start() so all events report the
     * same gesture start.
     */
    private long down;

    @Before
    public void setUp() {
        Support.host();
        Support.store("A", 60, "ALARM");
        Support.store("B", 120, "BEEP");
        // Durations are seconds: 60 shows as 00:01:00 and 180 as 00:03:00.
        Support.store("C", 180, "CLOCK");
    }

    private void touch(int action, float x, float y) {
        Support.touch(list, down, action, x, y);
    }

    private MainActivity start() {
        MainActivity main = Support.main().get();
        list = main.findViewById(R.id.recyclerView);
        Support.rows(list);
        down = SystemClock.uptimeMillis();
        return main;
    }

    @Test
    public void dragStoresTheNewOrder() {
        start();
        View first = list.getChildAt(0);
        // Touch lands at the centre of the first row.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a long press starts the drag
        // Thirty steps cover 2.2 row heights; with 100 px rows each move adds about 7.3 px, ending
        // past C so A lands last. Relayout after each step lets the helper see the rows' new
        // positions.
        for (int step = 1; step <= 30; step++) {
            touch(MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 2.2f / 30);
            list.requestLayout();
            Support.rows(list);
        }
        touch(MotionEvent.ACTION_UP, x, y + first.getHeight() * 2.2f);
        // Fifty idle passes let queued main-thread work from the drop finish before storage is
        // read.
        for (int i = 0; i < 50; i++) Support.idle();

        assertEquals(List.of("B", "C", "A"), Support.stored().stream().map(t -> t.name).toList());
        // A new MainActivity built from storage shows the order was saved, not just held in the
        // adapter.
        MainActivity fresh = Support.main().get();
        assertEquals(List.of("B 00:02:00", "C 00:03:00", "A 00:01:00"), Support.rows(fresh.findViewById(R.id.recyclerView)));
    }

    @Test
    public void swipeOpensTheDialogAndDeleteRemovesTheRow() {
        start();
        // Index 1 is row B, the one expected to disappear.
        Support.swipe(list, 1);
        assertEquals("타이머를 삭제 혹은 편집하시겠습니까?", Support.message());
        Support.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("A 00:01:00", "C 00:03:00"), Support.rows(list));
        // The grid is found from the root view and must show the same rows as the list after the
        // delete.
        RecyclerView grid = list.getRootView().findViewById(R.id.recyclerGrid);
        assertEquals("the grid shares the list", List.of("A 00:01:00", "C 00:03:00"), Support.rows(grid));
        assertEquals(List.of("A", "C"), Support.stored().stream().map(t -> t.name).toList());
    }
}
