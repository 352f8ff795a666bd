/*
 * Runs NotifyActivity against a local NoticeServer. The server's URL is passed in through the
 * timebox.notice.url system property, which tearDown clears again. The tests check that a served
 * record fills the image and button, stores its adsid in the "notify" preferences and records
 * adsid_click when the button opens its link; that the button is hidden unless btn_show is Y; that
 * the first of several records gives both id and link; that an empty link leaves the screen open;
 * that an answer arriving after close still stores the id; and that a record without the expected
 * fields leaves the screen empty.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import notice.NoticeServer;

/** NotifyActivity against the stand-in notice server of stubs/notice, started here. */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
    private HttpServer server;

    private void serve(Path data) throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        server = NoticeServer.start(0, data);
        System.setProperty("timebox.notice.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/db/adslistmulti.php");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("timebox.notice.url");
    }

    private SharedPreferences prefs(NotifyActivity screen) {
        return screen.getSharedPreferences("notify", Context.MODE_PRIVATE);
    }

    @Test
    public void showsTheRecordAndOpensItsLink() throws Exception {
        serve(Path.of("stubs/notice/notices.json"));
        Support.host();
        MainActivity main = Support.main().get();
        main.findViewById(R.id.layoutOption2).performClick();
        NotifyActivity screen = Support.next(main, NotifyActivity.class).get();
        Button button = screen.findViewById(R.id.customFontbtn);
        ImageView image = screen.findViewById(R.id.notifyImg);
        // The image comes over the network, so this waits up to 10 s of real time.
        Support.waitFor(() -> image.getDrawable() != null, 10000);

        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("SEE MORE", button.getText().toString());
        assertEquals(Color.rgb(255, 255, 255), button.getCurrentTextColor());
        assertEquals(Color.rgb(255, 122, 69), ((Button) screen.findViewById(R.id.btnClose)).getCurrentTextColor());
        assertEquals("17", prefs(screen).getString("adsid", null));
        // Nothing is counted as a click until the button is pressed.
        assertNull(prefs(screen).getString("adsid_click", null));

        button.performClick();
        assertEquals("17", prefs(screen).getString("adsid_click", null));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.timebox-maker.example/notice", opened.getDataString());
    }

    private NotifyActivity open(String records) throws Exception {
        Path data = Files.createTempFile("notices", ".json");
        Files.writeString(data, records);
        serve(data);
        NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        // A stored adsid shows that the answer has been handled.
        Support.waitFor(() -> prefs(screen).contains("adsid"), 3000);
        return screen;
    }

    /**
     * Builds one line of JSON for the server with only id, link and show flag varying; the other
     * fields are empty or fixed.
     */
    private static String record(String adsid, String link, String show) {
        return "{\"appname\":\"0100_A\",\"adsid\":\"" + adsid + "\",\"en\":\"\",\"link\":\"" + link + "\","
                + "\"ads_bgColor\":\"\",\"btn_tit_en\":\"GO\",\"btn_titColor\":\"0,0,0\",\"btn_bgColor\":\"\","
                + "\"btn_borderColor\":\"\",\"btn_tit_font\":\"\",\"btn_show\":\"" + show + "\"}\n";
    }

    @Test
    public void hidesTheButtonUnlessItsShowFlagIsY() throws Exception {
        NotifyActivity screen = open(record("5", "http://a.example/", "N"));
        assertEquals("5", prefs(screen).getString("adsid", null));
        assertEquals(View.GONE, screen.findViewById(R.id.customFontbtn).getVisibility());
    }

    @Test
    public void theFirstRecordGivesTheLinkAsWellAsTheId() throws Exception {
        NotifyActivity screen = open(record("5", "http://first.example/", "Y") + record("6", "http://second.example/", "Y"));
        screen.findViewById(R.id.customFontbtn).performClick();
        assertEquals("5", prefs(screen).getString("adsid_click", null));
        assertEquals("http://first.example/", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLinkThatNothingOpensLeavesTheScreenUp() throws Exception {
        // Makes startActivity throw when no activity resolves the intent, as happens with an empty
        // link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NotifyActivity screen = open(record("5", "", "Y"));
        // Taps both the image and the button; the click is still recorded and the screen stays up.
        screen.findViewById(R.id.notifyImg).performClick();
        screen.findViewById(R.id.customFontbtn).performClick();
        assertEquals("5", prefs(screen).getString("adsid_click", null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void closingBeforeTheAnswerComesLoadsNothing() throws Exception {
        serve(Path.of("stubs/notice/notices.json"));
        List<Runnable> asks = new ArrayList<>();
        // Collects the background tasks instead of running them, so the answer can be released
        // after the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(asks::add);
        ActivityController<NotifyActivity> screen = Robolectric.buildActivity(NotifyActivity.class).setup();
        screen.pause().stop().destroy();
        asks.forEach(Runnable::run); // the answer comes after the screen is closed
        Support.idle();
        // The id is still stored even though the screen is gone.
        assertEquals("17", prefs(screen.get()).getString("adsid", null));
    }

    @Test
    public void anEmptyAnswerLeavesTheScreenUnfilled() throws Exception {
        // The record lacks the fields the screen needs.
        NotifyActivity screen = open("{\"appname\":\"0200_A\",\"adsid\":\"9\"}\n");
        // The condition is never true, so this waits the full 1.5 s to give the fetch its time.
        Support.waitFor(() -> false, 1500);
        assertFalse(prefs(screen).contains("adsid"));
        assertEquals(View.GONE, screen.findViewById(R.id.customFontbtn).getVisibility());
        assertNull(((ImageView) screen.findViewById(R.id.notifyImg)).getDrawable());
    }
}
