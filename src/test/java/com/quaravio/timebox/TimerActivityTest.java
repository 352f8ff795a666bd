/*
 * Checks that a stored two-second timer, opened by tapping its row in MainActivity, stays paused
 * until play is pressed and then counts down to zero. It also checks that the run posts one
 * notification titled with the timer's name. The vibrate switch decides whether the alarm
 * MediaPlayer is left playing or silent. Both tests go through run(), which does the tapping, the
 * waiting and the shared assertions.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Support.host();
        // The 2 is seconds, as the "00:00:02" shown on opening bears out; the name Tea is what the
        // notification title must match.
        Support.store("Tea", 2, "BEEP");
        // Held as a field so run() can poll the active notifications and the first test can read
        // all posted ones through the Robolectric shadow.
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the row as a user would and runs the timer it opens until it ends. */
    private TimerActivity run(boolean vibrateOnly) throws Exception {
        MainActivity main = Support.main().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Support.rows(list);
        list.getChildAt(0).performClick();
        TimerActivity timer = Support.next(main, TimerActivity.class).get();
        TextView time = timer.findViewById(R.id.txtTime);
        assertEquals("00:00:02", time.getText().toString());
        ((SwitchCompat) timer.findViewById(R.id.switchVib)).setChecked(vibrateOnly);

        // Sleeping 1.5 s of real time, less than the 2-second timer, then idling shows that
        // nothing counted down before play was pressed.
        Thread.sleep(1500);
        Support.idle();
        assertEquals("paused until play", "00:00:02", time.getText().toString());
        timer.findViewById(R.id.btnPlay).performClick();
        // The first active notification marks the end of the countdown, with 5000 ms as the limit;
        // the idle after it lets queued main-thread work show 00:00:00.
        Support.waitFor(() -> notifications.getActiveNotifications().length > 0, 5000);
        Support.idle();
        assertEquals("00:00:00", time.getText().toString());
        return timer;
    }

    @Test
    public void countsDownRingsAndPostsTheNotification() throws Exception {
        TimerActivity timer = run(false);
        // The activity's MP field holds the alarm player; with the switch off it must still be
        // playing after the countdown.
        MediaPlayer player = (MediaPlayer) Support.field(timer, "MP");
        assertTrue(player.isPlaying());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Tea", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void vibrateOnlyKeepsTheAlarmSilent() throws Exception {
        TimerActivity timer = run(true);
        // With the switch checked, the same countdown ends with MP not playing.
        assertFalse(((MediaPlayer) Support.field(timer, "MP")).isPlaying());
    }
}
