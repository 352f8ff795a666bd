/*
 * Drives MainActivity and the screens it opens as a user would, with timers put into the database
 * beforehand through Support. The tests cover the list showing times as HH:MM:SS; adding a timer
 * in AddTimeActivity, which refuses a blank name or a zero duration and plays the alarm of each
 * pager page; editing through the swipe dialog; the text-size option kept in the "PRFS"
 * preferences; the help pages; and the about panel's links and back-press order.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Support.host();
    }

    private static List<String> timers(MainActivity main) {
        return Support.rows(main.findViewById(R.id.recyclerView));
    }

    @Test
    public void startShowsTheStoredTimers() {
        Support.store("Tea", 180, "ALARM");
        Support.store("Work", 3725, "BEEP");
        // 180 seconds shows as 00:03:00 and 3725 as 01:02:05.
        assertEquals(List.of("Tea 00:03:00", "Work 01:02:05"), timers(Support.main().get()));
    }

    /** Fills AddTimeActivity as a user would and presses save. */
    private static void save(AddTimeActivity add, String name, int hour, int min, int sec) {
        ((EditText) add.findViewById(R.id.editText)).setText(name);
        ((NumberPicker) add.findViewById(R.id.hourPicker)).setValue(hour);
        ((NumberPicker) add.findViewById(R.id.minPicker)).setValue(min);
        ((NumberPicker) add.findViewById(R.id.secPicker)).setValue(sec);
        // btnEnd saves; idle lets the resulting dialog appear.
        add.findViewById(R.id.btnEnd).performClick();
        Support.idle();
    }

    @Test
    public void addSavesATimerAndRefusesAnEmptyOne() throws Exception {
        ActivityController<MainActivity> controller = Support.main();
        MainActivity main = controller.get();
        main.findViewById(R.id.btnAddItem).performClick();
        AddTimeActivity add = Support.next(main, AddTimeActivity.class).get();
        // Pauses and stops MainActivity as the add screen covering it would; the later restart and
        // resume make it show the list again.
        controller.pause().stop();

        // A blank name with one minute, and then a name with zero time, are both refused with the
        // same message and nothing is stored.
        save(add, "", 0, 1, 0);
        assertEquals("입력 항목이 비어있습니다", Support.message());
        save(add, "Nap", 0, 0, 0);
        assertEquals("입력 항목이 비어있습니다", Support.message());
        assertTrue(Support.stored().isEmpty());

        // Kept so the test can check that leaving the first page releases this player.
        MediaPlayer first = (MediaPlayer) Support.field(add, "MP");
        ((ViewPager2) add.findViewById(R.id.viewPager)).setCurrentItem(4, false);
        Support.idle();
        assertTrue("the chosen alarm plays", ((MediaPlayer) Support.field(add, "MP")).isPlaying());
        assertEquals("the page left behind frees its player", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotNull(((ImageView) add.findViewById(R.id.ind4)).getColorFilter());
        save(add, "Nap", 1, 2, 3);
        assertEquals("저장되었습니다", Support.message());
        // Confirming the saved dialog closes the add screen.
        Support.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        controller.restart().resume();
        Support.idle();
        assertEquals(List.of("Nap 01:02:03"), timers(main));
        assertEquals("BAMBOO", Support.stored().get(0).alarm);
    }

    @Test
    public void editFromTheSwipeDialogUpdatesThatRow() {
        Support.store("Tea", 180, "ALARM");
        Support.store("Work", 3725, "BEEP");
        ActivityController<MainActivity> controller = Support.main();
        MainActivity main = controller.get();
        // Swiping row 1 (Work) opens the dialog, whose negative button leads to editing.
        Support.swipe(main.findViewById(R.id.recyclerView), 1);
        Support.press(AlertDialog.BUTTON_NEGATIVE);
        AddTimeActivity edit = Support.next(main, AddTimeActivity.class).get();

        // The edit screen opens filled with the swiped timer's title, name and time.
        assertEquals("EDIT", ((TextView) edit.findViewById(R.id.txtTop)).getText().toString());
        assertEquals("Work", ((EditText) edit.findViewById(R.id.editText)).getText().toString());
        assertEquals("01:02:05", ((TextView) edit.findViewById(R.id.txtTime)).getText().toString());
        save(edit, "Rest", 0, 5, 0);
        Support.press(AlertDialog.BUTTON_POSITIVE);

        controller.pause().stop().restart().resume();
        Support.idle();
        assertEquals(List.of("Tea 00:03:00", "Rest 00:05:00"), timers(main));
        // The edit updates the row in place, so there are still two rows.
        assertEquals(2, Support.stored().size());
        assertEquals("the alarm left unswiped stays", "BEEP", Support.stored().get(1).alarm);
    }

    @Test
    public void textSizeIsStoredAppliedHighlightedAndKept() {
        Support.store("Tea", 180, "ALARM");
        MainActivity main = Support.main().get();
        main.findViewById(R.id.btnOption).performClick();
        main.findViewById(R.id.txtSize3).performClick();
        Support.idle();

        // Choosing the third size stores 3 under "textSize".
        assertEquals(3, main.getSharedPreferences("PRFS", Context.MODE_PRIVATE).getInt("textSize", 0));
        assertEquals(main.getColor(R.color.timebox), ((TextView) main.findViewById(R.id.txtSize3)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.bottom_gray), ((TextView) main.findViewById(R.id.txtSize2)).getCurrentTextColor());
        float width = main.getResources().getDisplayMetrics().widthPixels;

        // A new MainActivity reads the stored size; at 720 px wide a name is 720 / 22 ≈ 32.7 px.
        MainActivity fresh = Support.main().get();
        RecyclerView list = fresh.findViewById(R.id.recyclerView);
        Support.rows(list);
        TextView name = list.getChildAt(0).findViewById(R.id.txtView);
        assertEquals(width / 22f, name.getTextSize(), 0.01f);
        assertEquals(fresh.getColor(R.color.timebox), ((TextView) fresh.findViewById(R.id.txtSize3)).getCurrentTextColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void helpPagesShowTheirCaptionDotAndCloseButton() {
        MainActivity main = Support.main().get();
        main.findViewById(R.id.layoutOption1).performClick();
        HelpActivity help = Support.next(main, HelpActivity.class).get();
        ViewPager2 pager = help.findViewById(R.id.viewPager);
        int[] captions = {R.string.desc_1, R.string.desc_2, R.string.desc_3, R.string.desc_4, R.string.desc_5};
        int[] dots = {R.id.ind0, R.id.ind1, R.id.ind2, R.id.ind3, R.id.ind4};
        // For each of the five pages: the caption, its fit, the single lit dot and the close
        // button.
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            Support.idle();
            TextView desc = help.findViewById(R.id.txtDesc);
            assertEquals(help.getString(captions[page]), desc.getText().toString());
            // The caption as laid out holds all of its lines: measured anew, it asks for no more room.
            int height = desc.getHeight();
            desc.measure(View.MeasureSpec.makeMeasureSpec(desc.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertTrue(desc.getMeasuredHeight() <= height);
            for (int dot = 0; dot < 5; dot++)
                assertEquals(dot == page, ((ImageView) help.findViewById(dots[dot])).getColorFilter() != null);
            // The close button is shown on the last page only.
            assertEquals(page == 4 ? View.VISIBLE : View.INVISIBLE, help.findViewById(R.id.btnClose).getVisibility());
        }
    }

    @Test
    public void aboutPanelLinksAndBackOrder() {
        MainActivity main = Support.main().get();
        main.findViewById(R.id.btnOption).performClick();
        main.findViewById(R.id.layoutOption3).performClick();
        View about = main.findViewById(R.id.layoutQuaravio);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.txtVersion)).getText().toString());

        // The mail link opens a chooser that wraps a send intent.
        main.findViewById(R.id.mailAddress).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.findViewById(R.id.homepage).performClick();
        assertEquals("http://www.timebox-maker.example/", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.instaID).performClick();
        assertEquals("http://www.instagram.com/timebox.maker", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btnQuaravio).performClick();
        assertEquals("https://www.instagram.com/timebox.maker/", shadowOf(main).getNextStartedActivity().getDataString());

        // The first back press closes the about panel and returns to the inner options, the second
        // hides those, and only the third finishes.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, about.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutInner).getVisibility());
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutInner).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
