/*
 * Counts down one timer whose name, seconds and alarm label come in as intent extras, and shows
 * the time left as HH:MM:SS. onCreate picks the alarm sound, builds the views in Init and only
 * then starts the counting thread in InitThread, because that thread uses txtTime, btnPlay and
 * setTime. The play button flips isStop, and the thread reads that flag once a second, lowering
 * sec only while it is false. When sec reaches zero while the timer is running, the thread
 * vibrates, rings the alarm unless the vibrate switch is on, builds a Push and shows the finish
 * image. onDestroy sets isStop before it interrupts the thread, so a closed screen never rings,
 * and then it frees the player.
 */
package com.quaravio.timebox;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Locale;

/**
 * Runs one timer. It starts paused; a tap on the play button or the screen toggles play and pause.
 */
public class TimerActivity extends AppCompatActivity {
    private TextView txtTime;
    /**
     * Counted down on the timer thread and read on the UI thread.
     */
    private int sec;
    /**
     * setTime keeps the starting time as text, captured before any counting, and the thread hands
     * it to Push when the timer ends.
     */
    private String name, setTime;
    /**
     * Starts true, so the thread ticks but does not count until the first tap.
     */
    private boolean isStop = true;
    /**
     * Made in onCreate for the chosen alarm and released in onDestroy.
     */
    private MediaPlayer MP;
    private Thread timeThread;
    private Vibrator vibrator;
    private ImageView btnPlay;

    /**
     * Parallel arrays: the label at index i in alarmText names the sound at index i here.
     */
    private int[] alarms = {R.raw.alarm, R.raw.clock, R.raw.beep,
            R.raw.kitty, R.raw.bamboo, R.raw.dingdong};
    private String[] alarmText = {"ALARM", "CLOCK", "BEEP",
            "KITTY", "BAMBOO", "DINGDONG"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        // With no "sec" extra this is 0, so the thread's loop never runs, and since isStop is
        // still true nothing rings.
        sec = intent.getIntExtra("sec", 0);
        String alarm = intent.getStringExtra("alarm");
        // An unknown label rings the first alarm, as in CycleTimerActivity.
        int currentAlarm = 0;
        // The bound of 6 matches the length of both alarm arrays.
        for(int i = 0; i < 6; i++) {
            if(alarmText[i].equals(alarm)) {
                currentAlarm = i;
                break;
            }
        }
        MP = MediaPlayer.create(this, alarms[currentAlarm]);
        MP.setOnCompletionListener(mediaPlayer -> mediaPlayer.stop());

        // Must come before InitThread, which reads the views and setTime that Init sets.
        Init();
        InitThread();
    }

    private void Init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        TextView txtVib = findViewById(R.id.txtVib);
        // Text sizes are fractions of the screen width in pixels; at 720 px wide the time is 720 /
        // 7 ≈ 102.9 px.
        txtVib.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 26f);
        txtTime = findViewById(R.id.txtTime);
        txtTime.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 7f);
        txtTime.setText(GetTime());
        TextView txtName = findViewById(R.id.txtName);
        txtName.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 11f);
        txtName.setText(name);
        TextView txtSetTime = findViewById(R.id.txtSetTime);
        txtSetTime.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 20f);
        // Read before counting starts, so it holds the full duration; 3725 seconds gives
        // "01:02:05".
        setTime = GetTime();
        txtSetTime.setText(setTime);

        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(v -> {
            vibrator.vibrate(100);
            // Pause image while running, square image while paused.
            isStop = !isStop;
            if(!isStop)
                btnPlay.setImageResource(R.drawable.img_btn_pause);
            else
                btnPlay.setImageResource(R.drawable.img_btn_square);
        });
        // A tap on any of these three areas acts as a tap on the play button, vibration included.
        findViewById(R.id.layoutTop).setOnClickListener(v -> btnPlay.callOnClick());
        findViewById(R.id.layoutMiddle).setOnClickListener(v -> btnPlay.callOnClick());
        findViewById(R.id.layoutBottom).setOnClickListener(v -> btnPlay.callOnClick());

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }

    private void InitThread() {
        timeThread = new Thread(() -> {
            while(sec != 0) {
                // While paused the loop still redraws and sleeps, so a resume takes effect within
                // about a second.
                if(!isStop)
                    sec--;
                // Views may only be changed on the UI thread.
                runOnUiThread(() -> txtTime.setText(GetTime()));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // onDestroy interrupts the thread after setting isStop.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Skipped when the loop ended through onDestroy's interrupt, because isStop was set
            // first.
            if(!isStop) {
                vibrator.vibrate(500);
                SwitchCompat switchCompat = findViewById(R.id.switchVib);
                // A checked vibrate switch silences the alarm and leaves only the vibration.
                if(!switchCompat.isChecked())
                    MP.start();
                new Push(this, name, setTime);
                runOnUiThread(() -> btnPlay.setImageResource(R.drawable.img_btn_finish));
            }
        });
        timeThread.start();
    }

    /**
     * Works on a local copy so that hours, minutes and seconds all come from one reading of the
     * field the thread changes; 3725 gives hour 1, then 125 left, min 2, sec 5, so "01:02:05".
     */
    private String GetTime() {
        int sec = this.sec;
        int hour = sec / 3600;
        sec -= hour * 3600;
        int min = sec / 60;
        sec -= min * 60;
        return Change(hour) + ":" + Change(min) + ":" + Change(sec);
    }

    private String Change(int n) {
        // %02d pads to two digits, so 5 becomes "05", but it does not cut off larger values: 100
        // hours shows as "100". The fixed locale keeps the digits the same whatever the device's
        // locale is.
        return String.format(Locale.KOREA, "%02d", n);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must come before the interrupt so that the thread, once it leaves its loop, skips the
        // alarm.
        isStop = true;
        timeThread.interrupt();
        // A playing player is stopped before it is released.
        if (MP != null) {
            if (MP.isPlaying()) {
                MP.stop();
            }
            MP.release();
        }
    }
}
