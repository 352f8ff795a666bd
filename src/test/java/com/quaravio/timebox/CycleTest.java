/*
 * Tests the cycle feature. setUp stores two one-second timers, A with ALARM and B with BEEP, opens
 * MainActivity, taps layoutBottom to show the cycle panel and lays out the grid. queue taps grid
 * cells, which adds their timers to the panel's list. The tests check the panel's rows and its
 * opening and closing; that btnChange hands the queue to CycleTimerActivity as an int array of
 * timer indices and empties the panel; that the timers ring their own alarms one after another;
 * and that a cycle naming only absent timers finishes at once.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Building a cycle in MainActivity's grid, and running it in CycleTimerActivity. */
@RunWith(RobolectricTestRunner.class)
public class CycleTest {
    private MainActivity main;
    private RecyclerView grid, cycle;

    @Before
    public void setUp() {
        // Gives each sound a length, so the shadow players can start and complete.
        Support.host();
        Support.store("A", 1, "ALARM");
        Support.store("B", 1, "BEEP");
        main = Support.main().get();
        main.findViewById(R.id.layoutBottom).performClick();
        grid = main.findViewById(R.id.recyclerGrid);
        cycle = main.findViewById(R.id.recyclerCycle);
        // Lays out the grid; without a layout it has no children for getChildAt.
        Support.rows(grid);
    }

    private void queue(int... cells) {
        for (int cell : cells) {
            // Each tap is followed by idle so the panel list updates before the next tap.
            grid.getChildAt(cell).performClick();
            Support.idle();
        }
    }

    @Test
    public void gridTapsQueueTimersInThePanel() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutCycle).getVisibility());
        assertEquals(List.of("A 00:00:01", "B 00:00:01"), Support.rows(grid));
        View panelButton = main.findViewById(R.id.layoutBtnCycle);
        panelButton.performClick();
        assertEquals("등록", Support.message());

        // Cells 1, 0, 1 queue B, A, B: the same timer may be queued twice, and rows are numbered
        // from 1.
        queue(1, 0, 1);
        assertEquals(List.of("1 B DEL", "2 A DEL", "3 B DEL"), Support.rows(cycle));
        panelButton.performClick();
        // Closing moves the list down by a positive translation, and opening brings it back to 0.
        assertTrue("closed", cycle.getTranslationY() > 0);
        panelButton.performClick();
        assertEquals("open", 0f, cycle.getTranslationY(), 0f);

        // Deleting the first row renumbers the rest from 1.
        cycle.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(List.of("1 A DEL", "2 B DEL"), Support.rows(cycle));
    }

    /**
     * The data source a player records for a raw resource, used to compare against the players
     * that were created.
     */
    private static DataSource sound(int raw) {
        return DataSource.toDataSource("android.resource://com.quaravio.timebox/" + raw);
    }

    @Test
    public void changeRunsTheQueueOneTimerAfterAnother() throws Exception {
        queue(0, 1);
        main.findViewById(R.id.btnChange).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A and B were stored first, so their indices are 1 and 2, in queue order.
        assertArrayEquals(new int[]{1, 2}, intent.getIntArrayExtra("cycle"));
        Support.idle();
        assertEquals("the queue handed on leaves the panel", 0, cycle.getChildCount());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player CycleTimerActivity creates, in order of creation.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CycleTimerActivity timer = Robolectric.buildActivity(CycleTimerActivity.class, intent).setup().get();
        Support.idle();
        timer.findViewById(R.id.btnPlay).performClick();
        // Waits up to 8 s of real time for the end-of-cycle dialog; the two one-second timers need
        // about two.
        Support.waitFor(() -> Support.dialog() != null, 8000);

        assertEquals("사이클 종료", Support.message());
        assertEquals(List.of(sound(R.raw.alarm), sound(R.raw.beep)), players.stream().map(ShadowMediaPlayer::getDataSource).toList());
        assertEquals("the first rang and was released", ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals("the second rings", ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        int width = timer.getResources().getDisplayMetrics().widthPixels;
        // Two timers, each expected to move the bar by width / 2 in integer division, so a width
        // of 721 expects 720.
        assertEquals(width / 2 * 2, timer.findViewById(R.id.viewProgress).getTranslationX(), 0f);
    }

    @Test
    public void aCycleWhoseTimersAreAllGoneClosesAtOnce() {
        // Only indices 1 and 2 are stored, so 7 matches no timer.
        Intent intent = new Intent(main, CycleTimerActivity.class).putExtra("cycle", new int[]{7});
        ActivityController<CycleTimerActivity> timer = Robolectric.buildActivity(CycleTimerActivity.class, intent).setup();
        assertTrue(timer.get().isFinishing());
        timer.destroy();
    }
}
