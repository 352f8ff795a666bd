/*
 * Runs stored timers one after another. onCreate loads a TimeBox for each idx in the "cycle" int
 * array extra, then Init sets up the views, InitGrid collects nine tiles, and Cycle starts the
 * first timer. Cycle copies the next item into the shared fields name, sec and alarm, prepares its
 * MediaPlayer and starts InitThread's background thread. That thread counts sec down once per
 * second while isStop is false and posts UI updates. When its loop ends while running, it rings,
 * moves the progress bar one step and calls Cycle again on the UI thread, until every item has
 * run. isStop starts true, so nothing counts until a tap.
 */
package com.quaravio.timebox;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CycleTimerActivity extends AppCompatActivity {
    private final List<TimeBox> list = new ArrayList<>();
    private DatabaseHelper DB;
    private TextView txtTime, txtName, txtSetTime, txtVib;
    /**
     * sec is the remaining time of the current timer: the background thread writes it and the UI
     * thread reads it. currentTimer indexes the next item to start, and pre is the last tile
     * animated.
     */
    private int sec, currentTimer = 0, pre;
    private String name, alarm;
    /**
     * True means paused. The timer thread reads it every tick and the play button toggles it.
     */
    private boolean isStop = true;
    private MediaPlayer MP;
    private Thread timeThread;
    private Vibrator vibrator;
    private View viewProgress;
    /**
     * Screen width divided by the number of timers. The progress bar is that wide and shifts right
     * by that much after each finished timer. For example, 1080 px with 4 timers gives 270 px per
     * step.
     */
    private int progressWidth;
    private ImageView btnPlay;
    private View view1, view2, view3, view4, view5, view6, view7, view8, view9;
    private View[] tiles;

    /**
     * Parallel arrays: the alarm label stored in the database is looked up in alarmText, and the
     * same index selects the sound.
     */
    private int[] alarms = {R.raw.alarm, R.raw.clock, R.raw.beep,
            R.raw.kitty, R.raw.bamboo, R.raw.dingdong};
    private String[] alarmText = {"ALARM", "CLOCK", "BEEP",
            "KITTY", "BAMBOO", "DINGDONG"};
    private int currentAlarm = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_timer);
        DB = new DatabaseHelper(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Intent intent = getIntent();
        if(intent != null) {
            int []idxs = intent.getIntArrayExtra("cycle");

            SQLiteDatabase db = DB.getReadableDatabase();
            // Items are looked up in array order, and that order becomes the play order.
            for(int idx : idxs) {
                TimeBox item = DB.SelectByIdx(db, idx);
                if(item == null) {
                    finish();
                } else {
                    list.add(item);
                }
            }
            // With no item found there is nothing to run, and finish() above closes the screen.
            if(list.isEmpty())
                return;
            //아이템들을 다 가져왔으면 사이클 타이머 시작
            Init();
            InitGrid();
            Cycle();
        }
    }

    private void Init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        txtVib = findViewById(R.id.txtVib);
        txtVib.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 26f);
        txtTime = findViewById(R.id.txtTime);
        txtTime.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 7f);
        txtName = findViewById(R.id.txtName);
        txtName.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 11f);
        txtSetTime = findViewById(R.id.txtSetTime);
        txtSetTime.setTextSize(COMPLEX_UNIT_PX, dm.widthPixels / 20f);

        // Toggles pause: the pause icon shows while running and the square icon while stopped. The
        // timer thread sees the new flag on its next tick.
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(v -> {
            vibrator.vibrate(100);
            isStop = !isStop;
            if(!isStop)
                btnPlay.setImageResource(R.drawable.img_btn_pause);
            else
                btnPlay.setImageResource(R.drawable.img_btn_square);
        });
        //화면 아무데나 클릭해도 Play 되도록 설정
        findViewById(R.id.layoutTop).setOnClickListener(v -> btnPlay.callOnClick());
        findViewById(R.id.layoutMiddle).setOnClickListener(v -> btnPlay.callOnClick());
        findViewById(R.id.layoutBottom).setOnClickListener(v -> btnPlay.callOnClick());

        viewProgress = findViewById(R.id.viewProgress);
        // One segment per timer, matching the step applied after each timer ends.
        progressWidth = dm.widthPixels / list.size();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewProgress.getLayoutParams();
        params.width = progressWidth;
        viewProgress.setLayoutParams(params);

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
    }
    private void Cycle() {
        // Reached once the post-increment below has passed the last item.
        if(currentTimer == list.size()) { //모든 타이머 종료
            vibrator.vibrate(3000);
            btnPlay.setImageResource(R.drawable.img_btn_finish);
            new AlertDialog.Builder(CycleTimerActivity.this)
                    .setMessage("사이클 종료")
                    .setCancelable(false)
                    .setPositiveButton("확인", (dialogInterface, i) -> {
                        finish();
                        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
                    }).show();
        } else {
            // Post-increment reads the current item and leaves currentTimer pointing at the next.
            TimeBox item = list.get(currentTimer++);
            name = item.name;
            sec = item.sec;
            alarm = item.alarm;
            // Maps the stored label back to a sound index. If no label matches, currentAlarm keeps
            // its previous value, starting from 0.
            for(int i = 0; i < 6; i++) {
                if(alarmText[i].equals(alarm)) {
                    currentAlarm = i;
                    break;
                }
            }

            // The previous player is released now if silent, else when it finishes ringing. On a
            // closed screen onDestroy has released it already.
            if(MP != null && !isDestroyed() && !MP.isPlaying())
                MP.release();
            MP = MediaPlayer.create(this, alarms[currentAlarm]);
            // Stops the player that finished, not MP, which by then may be the next timer's.
            MP.setOnCompletionListener(mediaPlayer -> {
                mediaPlayer.stop();
                if(mediaPlayer != MP)
                    mediaPlayer.release();
            });
            ResetText();
            InitThread();
        }
    }

    /**
     * txtTime is the countdown, refreshed every tick. txtSetTime shows the item's full duration,
     * since only this method writes it.
     */
    private void ResetText() {
        txtTime.setText(GetTime());
        txtName.setText(name);
        txtSetTime.setText(GetTime());
    }
    private void InitGrid() {
        View viewGrid = findViewById(R.id.layoutGrid);
        view1 = viewGrid.findViewById(R.id.view1);
        view2 = viewGrid.findViewById(R.id.view2);
        view3 = viewGrid.findViewById(R.id.view3);
        view4 = viewGrid.findViewById(R.id.view4);
        view5 = viewGrid.findViewById(R.id.view5);
        view6 = viewGrid.findViewById(R.id.view6);
        view7 = viewGrid.findViewById(R.id.view7);
        view8 = viewGrid.findViewById(R.id.view8);
        view9 = viewGrid.findViewById(R.id.view9);
        tiles = new View[]{view1, view2, view3, view4, view5, view6, view7, view8, view9};
    }

    /**
     * Fades viewFlash from half to full opacity over 300 ms. The tick handler calls it while sec
     * is below 6, flashing through the last seconds.
     */
    private void Flash() {
        View view = findViewById(R.id.viewFlash);
        Animation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Each pass decrements sec if running, posts a UI refresh and sleeps one second. Pausing only
     * skips the decrement, so the loop keeps ticking. An interrupt breaks the loop, and an item
     * whose sec is already 0 skips it entirely.
     */
    private void InitThread() {
        //타이머 쓰레드
        timeThread = new Thread(() -> {
            while(sec != 0) {
                if(!isStop)
                    sec--;
                runOnUiThread(() -> {
                    txtTime.setText(GetTime());
                    if(!isStop) {
                        Animation anim = AnimationUtils.loadAnimation(getBaseContext(),
                                R.anim.anim_scale_9_to_1);
                        // Picks a random tile 0–8. If it repeats the last one, 8 subtracts a
                        // random 0–8, 0 adds one, and others step to a neighbour. For example, 4
                        // after 4 becomes 3 or 5.
                        int n = new Random().nextInt(100) % 9;
                        if(pre != n) {
                            pre = n;
                        } else {
                            if(n == 8)
                                pre = n - new Random().nextInt(100) % 9;
                            else if(n == 0)
                                pre = n + new Random().nextInt(100) % 9;
                            else
                                pre = new Random().nextBoolean() ? n - 1 : n + 1;
                        }
                        tiles[pre].startAnimation(anim);
                        if(sec < 6)
                            Flash();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                    break;
                }
            }
            // Skipped when paused or when onDestroy has already set isStop, so a closed screen
            // neither rings nor starts the next timer.
            if(!isStop) {
                //타이머가 끝난 후 할 일
                vibrator.vibrate(500);
                //진동 전용 모드가 아니면 알람음 재생
                SwitchCompat switchCompat = findViewById(R.id.switchVib);
                // With the vibration-only switch on, the timer just vibrates and the sound stays
                // off.
                if(!switchCompat.isChecked())
                    MP.start();

                // Moving the bar and starting the next timer touch views and may open a dialog, so
                // they run on the UI thread.
                runOnUiThread(() -> {
                    //프로그레스 오른쪽으로 한 칸 이동
                    float currentX = viewProgress.getTranslationX();
                    viewProgress.setTranslationX(currentX + progressWidth);
                    Cycle(); //다음 타이머 실행
                });
            }
        });
        timeThread.start();
    }

    private String GetTime() {
        // Takes one snapshot of the field so all three parts come from the same value, even if the
        // timer thread changes it meanwhile. For example, 3723 gives 01:02:03.
        int sec = this.sec;
        int hour = sec / 3600;
        sec -= hour * 3600;
        int min = sec / 60;
        sec -= min * 60;
        return Change(hour) + ":" + Change(min) + ":" + Change(sec);
    }

    private String Change(int n) {
        return String.format(Locale.KOREA, "%02d", n);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the end-of-cycle dialog.
        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isStop is set before the interrupt, so once the thread leaves its loop it skips ringing
        // and calling Cycle.
        isStop = true;
        if(timeThread != null)
            timeThread.interrupt();
        if (MP != null) {
            if (MP.isPlaying()) {
                MP.stop();
            }
            MP.release();
        }
    }
}
