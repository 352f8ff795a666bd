/*
 * Lets the user create or edit one timer entry: three NumberPickers set hours, minutes and
 * seconds, an EditText takes a title, and a six-page ViewPager2 picks the alarm sound. onCreate
 * reads the "update" extra and then lets InitPicker, InitThings and InitAlarm wire the views. In
 * update mode it then loads the row for the "idx" extra and SetUpdate pushes it into those views,
 * so it has to run after them. Every picker change goes through SetTime, which redraws the
 * HH:MM:SS label. Saving turns the pickers into total seconds with GetSec and inserts or updates a
 * row through DatabaseHelper, storing the alarm as its label from alarmText.
 */
package com.quaravio.timebox;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Arrays;
import java.util.Locale;

public class AddTimeActivity extends AppCompatActivity {
    private NumberPicker hourPicker, minPicker, secPicker;
    private TextView txtTime;
    private EditText editText;
    private boolean isUpdate = false, isKorean;
    private ViewPager2 viewPager;
    private int targetIdx;
    private DisplayMetrics DM;
    private InputMethodManager IMM;
    private MediaPlayer MP;
    private DatabaseHelper DB;

    /**
     * alarms and alarmText are parallel by index. The pager position picks both the raw sound to
     * preview and the label saved to the database, so both arrays need the same order and six
     * entries to match getItemCount and the six indicator views.
     */
    private int[] alarms = {R.raw.alarm, R.raw.clock, R.raw.beep,
            R.raw.kitty, R.raw.bamboo, R.raw.dingdong};
    private String[] alarmText = {"ALARM", "CLOCK", "BEEP",
            "KITTY", "BAMBOO", "DINGDONG"};
    /**
     * Index into both alarm arrays for the page now shown. It starts at 0 and only the page
     * callback changes it.
     */
    private int currentAlarm = 0;
    /**
     * Stays true until the first selection the pager reports. That call builds the player
     * silently, and later selections vibrate and preview the sound.
     */
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        DB = new DatabaseHelper(this);
        DM = getResources().getDisplayMetrics();
        IMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        isKorean = Locale.getDefault().equals(Locale.KOREA);
        Intent intent = getIntent();
        // Without an intent, isUpdate stays false and the screen adds a new entry.
        if(intent != null)
            isUpdate = intent.getBooleanExtra("update", false);
        InitPicker();
        InitThings();
        InitAlarm();
        if(isUpdate) {
            // Falls back to idx 0 when the extra is absent.
            targetIdx = intent.getIntExtra("idx", 0);
            SetUpdate(DB.SelectByIdx(DB.getReadableDatabase(), targetIdx));
        }
    }

    private void InitAlarm() {
        ConstraintLayout layoutIndicator = findViewById(R.id.layoutIndicator);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layoutIndicator.getLayoutParams();
        // Heights scale with the display: the indicator strip is 0.9% of the screen height and the
        // pager 6%. For example, on a 2000-pixel-tall screen they are 18 and 120 pixels.
        layoutParams.height = (int) (DM.heightPixels * 0.009);
        layoutIndicator.setLayoutParams(layoutParams);

        ImageView []inds = new ImageView[] {findViewById(R.id.ind0), findViewById(R.id.ind1),
                findViewById(R.id.ind2), findViewById(R.id.ind3), findViewById(R.id.ind4), findViewById(R.id.ind5)};
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        viewPager = findViewById(R.id.viewPager);
        layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = (int) (DM.heightPixels * 0.06);
        viewPager.setLayoutParams(layoutParams);
        viewPager.setAdapter(new Adapter());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentAlarm = position;
                if(MP != null) {
                    MP.stop();
                    MP.release();
                }
                // Each selection builds a new player for that page's sound. The previous one is
                // stopped and released first so two alarms never overlap.
                MP = MediaPlayer.create(getBaseContext(), alarms[currentAlarm]);
                // On completion the player is only stopped. It stays in MP until the next page
                // selection or onDestroy releases it.
                MP.setOnCompletionListener(mediaPlayer -> MP.stop());
                if(!isFirst) {
                    vibrator.vibrate(500);
                    MP.start();
                }
                if(isFirst)
                    isFirst = false;
                // Clears the tint on every dot and then tints only the selected one, so one
                // indicator is highlighted at a time.
                for(ImageView img : inds)
                    img.setColorFilter(null);
                inds[position].setColorFilter(getColor(R.color.timebox2));

            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_viewpager_alarm, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Labels each page from alarmText by position. Only positions 0 to 5 are requested,
            // because getItemCount returns 6.
            switch (position) {
                case 0:
                    holder.txtView.setText(alarmText[0]);
                    break;
                case 1:
                    holder.txtView.setText(alarmText[1]);
                    break;
                case 2:
                    holder.txtView.setText(alarmText[2]);
                    break;
                case 3:
                    holder.txtView.setText(alarmText[3]);
                    break;
                case 4:
                    holder.txtView.setText(alarmText[4]);
                    break;
                case 5:
                    holder.txtView.setText(alarmText[5]);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return 6;
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        TextView txtView;

        public Holder(View itemView) {
            super(itemView);
            txtView = itemView.findViewById(R.id.txtAlarm);
        }
    }

    /**
     * The picker ranges 0–23, 0–59 and 0–59 cap a timer at 23:59:59, which is 86399 seconds.
     * Wrapping is off, so scrolling stops at the ends instead of rolling over. The formatter
     * appends a Korean or English unit depending on isKorean.
     */
    private void InitPicker() {
        hourPicker = findViewById(R.id.hourPicker);
        if(isKorean)
            hourPicker.setFormatter(value -> value + "시간");
        else
            hourPicker.setFormatter(value -> value + "hour");
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typed.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> SetTime());

        minPicker = findViewById(R.id.minPicker);
        if(isKorean)
            minPicker.setFormatter(value -> value + "분");
        else
            minPicker.setFormatter(value -> value + "min");
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setWrapSelectorWheel(false);
        minPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minPicker.setOnValueChangedListener((picker, oldVal, newVal) -> SetTime());

        secPicker = findViewById(R.id.secPicker);
        if(isKorean)
            secPicker.setFormatter(value -> value + "초");
        else
            secPicker.setFormatter(value -> value + "sec");
        secPicker.setMinValue(0);
        secPicker.setMaxValue(59);
        secPicker.setWrapSelectorWheel(false);
        secPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        secPicker.setOnValueChangedListener((picker, oldVal, newVal) -> SetTime());

        txtTime = findViewById(R.id.txtTime);
        // The label's text size is one eighth of the screen width in pixels, for example 135 px on
        // a 1080-wide screen.
        txtTime.setTextSize(COMPLEX_UNIT_PX,  getResources().getDisplayMetrics().widthPixels / 8f);
        // Draws 00:00:00 and dims the save button before any picker moves.
        SetTime();
    }
    /**
     * Rebuilds the label from all three pickers. It sets the save button's image to half alpha
     * when every value is zero, matching the save handler's refusal of sec == 0. The button stays
     * clickable; only its look changes.
     */
    private void SetTime() {
        int hour = hourPicker.getValue();
        int min = minPicker.getValue();
        int sec = secPicker.getValue();
        String txt = Change(hour) + ":" + Change(min) + ":" + Change(sec);
        txtTime.setText(txt);
        ImageView btnEnd = findViewById(R.id.btnEnd);
        if(hour == 0 && min == 0 && sec == 0)
            btnEnd.setImageAlpha(128);
        else
            btnEnd.setImageAlpha(255);
    }

    /**
     * Zero-pads to two digits with a fixed locale so the result does not depend on the device
     * language. For example, 7 becomes "07".
     */
    private String Change(int n) {
        return String.format(Locale.KOREA, "%02d", n);
    }

    /**
     * Total seconds from the pickers. For example, 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
     */
    private int GetSec() {
        int hour = hourPicker.getValue();
        int min = minPicker.getValue();
        int sec = secPicker.getValue();
        return hour * 3600 + min * 60 + sec;
    }

    private void InitThings() {
        TextView txtTop = findViewById(R.id.txtTop);
        txtTop.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 19f);

        if(isUpdate)
            txtTop.setText("EDIT");

        editText = findViewById(R.id.editText);
        if(isKorean)
            editText.setHint("타이머 이름을 입력하세요");
        else
            editText.setHint("Enter the title");
        editText.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 24f);
        editText.setMaxLines(1);
        // The title is capped at 10 characters on one line. The Done key hides the keyboard
        // through HideKeyboard, and the listener consumes that action.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            HideKeyboard(v);
            return true;
        });

        ImageView btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> onBackPressed());
        ImageView btnEnd = findViewById(R.id.btnEnd);
        // Reads the title, the total seconds and the current page's label. An empty title or zero
        // seconds shows a dialog and writes nothing.
        btnEnd.setOnClickListener(v -> {
            String name = editText.getText().toString();
            int sec = GetSec();
            String alarm = alarmText[currentAlarm];
            if(name.length() == 0 || sec == 0) {
                new AlertDialog.Builder(AddTimeActivity.this)
                        .setMessage("입력 항목이 비어있습니다")
                        .setPositiveButton("확인", (dialogInterface, i) -> {

                        }).show();
                return;
            }
            // Update keeps the row's existing idx, while Insert lets the table assign a new one.
            if(isUpdate) //수정
                DB.Update(DB.getWritableDatabase(), targetIdx, name, sec, alarm);
            else //추가
                DB.Insert(DB.getWritableDatabase(), name, sec, alarm);
            new MakeAd(this).ShowAd();
            // The confirmation can't be dismissed by back or an outside tap. Its button finishes
            // the activity.
            new AlertDialog.Builder(AddTimeActivity.this)
                    .setMessage("저장되었습니다")
                    .setCancelable(false)
                    .setPositiveButton("확인", (dialogInterface, i) -> finish()).show();
        });
    }
    /**
     * Splits stored seconds into pickers. For example, 3723 gives hour 1, leaving 123, then min 2,
     * leaving sec 3.
     */
    private void SetUpdate(TimeBox item) {
        int sec = item.sec;
        int hour = sec / 3600;
        sec -= hour * 3600;
        int min = sec / 60;
        sec -= min * 60;
        hourPicker.setValue(hour);
        minPicker.setValue(min);
        secPicker.setValue(sec);
        editText.setText(item.name);
        // The pager shows the stored alarm, so saving without a swipe keeps it.
        viewPager.setCurrentItem(Arrays.asList(alarmText).indexOf(item.alarm), false);
        // Called explicitly because NumberPicker.setValue does not fire the value-changed
        // listener, so the label would otherwise keep showing 00:00:00.
        SetTime();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the app's own animation pair.
        overridePendingTransition(R.anim.anim_null, R.anim.anim_hide_quaravio);
    }

    private void HideKeyboard(View v) {
        IMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }

    /**
     * When a view has focus and the touch lands outside its on-screen rectangle, the keyboard is
     * hidden and focus cleared. That touch is then consumed and reaches no other view. With focus
     * gone, later touches pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null) {
            Rect outRect = new Rect();
            v.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) event.getX(), (int) event.getY())) {
                HideKeyboard(v);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview player if one was ever created, stopping it first if it is still
        // sounding.
        if(MP != null) {
            if(MP.isPlaying())
                MP.stop();
            MP.release();
        }
    }
}
