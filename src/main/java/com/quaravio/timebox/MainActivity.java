/*
 * Hosts the timer list in two views and a queue for running several timers in sequence. Timers
 * load from DatabaseHelper into `list` on every onStart; a linear list and a three-column grid
 * both show that same list. Tapping a list row opens TimerActivity. Tapping a grid cell appends
 * the timer to `cycleList`, which a collapsible panel shows and which btnChange sends to
 * CycleTimerActivity as an array of idx values. A saved text-size choice in SharedPreferences is
 * read on every bind, and two overlay panels (options and layoutQuaravio) are toggled with
 * animations.
 */
package com.quaravio.timebox;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Backing list shared by reference with Adapter and GridAdapter, so both views and GetTime
     * always index the same positions; LoadAndSet refills it in place rather than replacing it.
     */
    private final List<TimeBox> list = new ArrayList<>();
    /**
     * Timers queued for a cycle run, in tap order; entries are the TimeBox objects taken from
     * `list` at tap time, and the same timer may appear more than once.
     */
    private final List<TimeBox> cycleList = new ArrayList<>();

    private DatabaseHelper DB;
    private DisplayMetrics DM;
    private SharedPreferences sp;

    private RecyclerView recyclerView, recyclerGrid, recyclerCycle;
    private ConstraintLayout btnAddItem, layoutList, layoutCycle;
    private GridAdapter gridAdapter;
    private Adapter adapter;
    private CycleAdapter cycleAdapter;
    private View backRecycler, layoutQuaravio;
    private View layoutInner;
    private TextView txtTimeBox;

    /**
     * True while the cycle layout is showing instead of the list layout; flipped on every
     * btnChange press.
     */
    private boolean isCycle = false;
    private boolean isGrabbed = false;
    /**
     * Set by the overlay's alpha animation listener so HideOrShowOption ignores taps while the 600
     * ms fade runs.
     */
    private boolean isAnimating = false;
    private int grabbedPos;

    private ImageView btnChange;
    private ConstraintLayout layoutBtnCycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DB = new DatabaseHelper(this);
        DM = getResources().getDisplayMetrics();
        sp = getSharedPreferences("PRFS", MODE_PRIVATE);

        // Order matters: InitInner ends with SetTextSize, which notifies all three adapters, so it
        // must run after the three recycler setups have created them.
        InitButton();
        InitRecyclerView();
        InitRecyclerGrid();
        InitRecyclerCycle();
        InitInner(); // 0.905
    }

    /**
     * Wires the header, the list/cycle switch, the cycle panel toggle and the profile link; sizes
     * are taken from the screen's DisplayMetrics rather than fixed dimensions.
     */
    private void InitButton()
    {
        btnAddItem = findViewById(R.id.btnAddItem);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnAddItem.getLayoutParams();
        // The add button takes 8% of screen height, e.g. 160 px on a 2000 px tall screen; rows and
        // the cycle button use the same ratio.
        params.height = (int) (DM.heightPixels * 0.08f);
        btnAddItem.setOnClickListener(v ->
        {
            startActivity(new Intent(this, AddTimeActivity.class));
            overridePendingTransition(R.anim.anim_show_quaravio, R.anim.anim_null);
        });

        // TimeBox <-> Cycle 변경 버튼
        layoutList = findViewById(R.id.layoutList);
        layoutCycle = findViewById(R.id.layoutCycle);

        txtTimeBox = findViewById(R.id.txtTimeBox);
        // Header text size scales with width: a 1080 px wide screen gives 1080 / 19 ≈ 56.8 px.
        txtTimeBox.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 19.0f);
        txtTimeBox.setText(Html.fromHtml("<b>TIME</b> BOX"));

        btnChange = findViewById(R.id.btnChange);
        btnChange.setOnClickListener(v ->
        {
            // A non-empty queue means the button is in its "start cycle" state: the queue is
            // handed off and then cleared before the mode switch below.
            if(cycleList.size() != 0)
            {
                Intent intent = new Intent(this, CycleTimerActivity.class);
                int[] arr = new int[cycleList.size()];
                for(int i = 0; i < cycleList.size(); i++)
                    arr[i] = cycleList.get(i).idx;

                // The receiver gets only the idx values, in queue order, so it must look timers up
                // itself.
                intent.putExtra("cycle", arr);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);

                // Clearing here means a later press toggles modes instead of relaunching the same
                // cycle.
                cycleList.clear();
                cycleAdapter.notifyDataSetChanged();
            }

            // The mode toggles even after a cycle was launched, so returning lands on the other
            // layout.
            isCycle = !isCycle;
            if(isCycle)
            {
                btnChange.setImageResource(R.drawable.img_btn_list);
                btnChange.setColorFilter(Color.WHITE);
                txtTimeBox.setText(Html.fromHtml("<b>CYCLE</b>"));

                layoutList.setVisibility(View.INVISIBLE);
                layoutCycle.setVisibility(View.VISIBLE);
                txtTimeBox.startAnimation(GetAlphaAnimation(View.VISIBLE));
                layoutList.startAnimation(GetAlphaAnimation(View.INVISIBLE));
                layoutCycle.startAnimation(GetAlphaAnimation(View.VISIBLE));
            }
            else
            {
                btnChange.setImageResource(R.drawable.img_btn_grid);
                btnChange.setColorFilter(Color.WHITE);
                txtTimeBox.setText(Html.fromHtml("<b>TIME</b> BOX"));

                layoutList.setVisibility(View.VISIBLE);
                layoutCycle.setVisibility(View.INVISIBLE);
                txtTimeBox.startAnimation(GetAlphaAnimation(View.VISIBLE));
                layoutList.startAnimation(GetAlphaAnimation(View.VISIBLE));
                layoutCycle.startAnimation(GetAlphaAnimation(View.INVISIBLE));
            }
        });
        // A tap anywhere on the bottom bar behaves exactly like btnChange.
        findViewById(R.id.layoutBottom).setOnClickListener(v -> btnChange.callOnClick());

        // Cycle 재생.
        ImageView btnCycle = findViewById(R.id.btnCycle);
        btnCycle.setColorFilter(getColor(R.color.timebox));

        layoutBtnCycle = findViewById(R.id.layoutBtnCycle);
        ConstraintLayout.LayoutParams paramsCycle = (ConstraintLayout.LayoutParams) layoutBtnCycle.getLayoutParams();
        paramsCycle.height = (int) (DM.heightPixels * 0.08f);
        // Toggles the cycle panel: MeasureAndSet resizes it first, then the panel, its backdrop
        // and the button are moved together by the same distance so they stay aligned.
        layoutBtnCycle.setOnClickListener(v ->
        {
            int moveY = MeasureAndSet();
            // A positive translation means the panel is pushed down (collapsed); this branch
            // brings it back to 0 and turns the arrow icon 180 degrees.
            if(recyclerCycle.getTranslationY() > 0)
            {
                btnCycle.setRotation(180f);
                MoveLayouts(0);

                // With translation already 0, a from-moveY animation makes the views appear to
                // slide up from where they were.
                recyclerCycle.startAnimation(GetTranslateAnimation(moveY, false));
                backRecycler.startAnimation(GetTranslateAnimation(moveY, false));
                v.startAnimation(GetTranslateAnimation(moveY, false));
            }
            else
            {
                // With an empty queue the panel is not moved; only a dialog with a single dismiss
                // button is shown.
                if(cycleList.size() == 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("등록")
                            .setPositiveButton("확인", (dialog, which) -> {});
                    builder.show();
                    return;
                }

                btnCycle.setRotation(0f);
                // Pushes the panel down by its own height; the matching animation starts at -moveY
                // so the views appear to slide from 0 down to moveY.
                MoveLayouts(moveY);

                recyclerCycle.startAnimation(GetTranslateAnimation(moveY, true));
                backRecycler.startAnimation(GetTranslateAnimation(moveY, true));
                v.startAnimation(GetTranslateAnimation(moveY, true));
            }
        });

        // 인스타그램 페이지로 이동
        findViewById(R.id.btnQuaravio).setOnClickListener(v ->
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.instagram.com/timebox.maker/"));
            startActivity(intent);
        });
    }

    /**
     * Keeps the three cycle-panel views at one shared vertical offset; 0 is expanded, a positive
     * value collapsed.
     */
    private void MoveLayouts(int moveY)
    {
        recyclerCycle.setTranslationY(moveY);
        backRecycler.setTranslationY(moveY);
        layoutBtnCycle.setTranslationY(moveY);
    }

    /**
     * Sizes the cycle recycler to its content but at most five units of itemSize, sizes the
     * backdrop one unit taller, and returns the recycler height as the slide distance. Example: a
     * 2000 px tall screen gives itemSize (int)(2000 * 0.84 * 0.08) = 134 and a cap of 670; a
     * measured 400 gives 400 here and a 534 px backdrop.
     */
    private int MeasureAndSet()
    {
        // 0.84 * 0.08 * 5, 최대 5개
        recyclerCycle.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight reports the height the
        // content wants, which is what the cap is applied to.
        int itemSize = (int) (DM.heightPixels * 0.84 * 0.08);
        int measuredHeight = Math.min(recyclerCycle.getMeasuredHeight(), itemSize * 5);

        // Set
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerCycle.getLayoutParams();
        params.height = measuredHeight;
        recyclerCycle.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) backRecycler.getLayoutParams();
        // The backdrop is one item taller than the list so it also covers the strip behind the
        // cycle button.
        params.height = itemSize + measuredHeight;
        backRecycler.setLayoutParams(params);

        return measuredHeight;
    }

    /**
     * 300 ms fade: VISIBLE fades in from 0 to 1, any other value fades out.
     */
    private Animation GetAlphaAnimation(int vis)
    {
        Animation animation;
        if(vis == View.VISIBLE) animation = new AlphaAnimation(0.0f, 1.0f);
        else animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        return animation;
    }
    /**
     * 300 ms vertical slide ending at the view's current position; true starts at -moveY, false at
     * +moveY, matching the two MoveLayouts calls in the panel toggle.
     */
    private Animation GetTranslateAnimation(int moveY, boolean isShow)
    {
        Animation animation;
        if(isShow) animation = new TranslateAnimation(0, 0, -moveY, 0);
        else animation = new TranslateAnimation(0, 0, moveY, 0);
        animation.setDuration(300);
        return animation;
    }

    private void InitRecyclerView()
    {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(list);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new Decoration());
        // Overscroll glow is turned off only on API levels below Android 12 (S).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        InitTouchHelper();
    }

    private void InitTouchHelper()
    {
        // Row height in pixels, the same 8% used when binding rows, handed to the drag/swipe
        // callback.
        float height = (DM.heightPixels * 0.08f);

        TouchHelperCallback helperCallback = new TouchHelperCallback(adapter, height, this);
        ItemTouchHelper helper = new ItemTouchHelper(helperCallback);
        helper.attachToRecyclerView(recyclerView);
    }

    private void InitRecyclerGrid()
    {
        recyclerGrid = findViewById(R.id.recyclerGrid);
        // Three columns; GridDecoration relies on span indexes 0, 1 and 2.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerGrid.setLayoutManager(manager);

        gridAdapter = new GridAdapter(list);
        recyclerGrid.setAdapter(gridAdapter);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) recyclerGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerGrid.addItemDecoration(new GridDecoration());
    }

    private void InitRecyclerCycle()
    {
        recyclerCycle = findViewById(R.id.recyclerCycle);
        recyclerCycle.setLayoutManager(new LinearLayoutManager(this));
        cycleAdapter = new CycleAdapter(cycleList);
        recyclerCycle.setAdapter(cycleAdapter);
        recyclerCycle.addItemDecoration(new Decoration());
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) recyclerCycle.setOverScrollMode(View.OVER_SCROLL_NEVER);

        backRecycler = findViewById(R.id.backRecycler);
    }

    /**
     * Sets up the options overlay and the layoutQuaravio panel, their links, and the three
     * text-size choices, then applies the saved size.
     */
    private void InitInner()
    {
        ImageView btnOption = findViewById(R.id.btnOption);
        btnOption.setOnClickListener(v -> HideOrShowOption());

        layoutQuaravio = findViewById(R.id.layoutQuaravio);

        layoutInner = findViewById(R.id.layoutInner);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutInner.getLayoutParams();
        // The overlay covers 90.5% of screen height.
        params.height = (int) (DM.heightPixels * 0.905);
        layoutInner.setLayoutParams(params);

        TextView txtVersion = layoutQuaravio.findViewById(R.id.txtVersion);
        txtVersion.setText("1.0");

        // The empty listener makes this row consume taps so they don't reach layoutInner's own
        // listener, which would close the overlay.
        layoutInner.findViewById(R.id.layoutOption0).setOnClickListener(v -> {});
        layoutInner.findViewById(R.id.layoutOption1).setOnClickListener(v ->
        {
            startActivity(new Intent(getBaseContext(), HelpActivity.class));
            overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
        });
        layoutInner.findViewById(R.id.layoutOption2).setOnClickListener(v ->
        {
            startActivity(new Intent(this, NotifyActivity.class));
            overridePendingTransition(R.anim.anim_show_quaravio, R.anim.anim_null);
        });
        layoutInner.findViewById(R.id.layoutOption3).setOnClickListener(v -> HideOrShowQuaravio());
        // Tapping the overlay background outside the option rows closes it.
        layoutInner.setOnClickListener(v -> HideOrShowOption());

        layoutQuaravio.findViewById(R.id.btnClose).setOnClickListener(v -> HideOrShowQuaravio());
        layoutQuaravio.findViewById(R.id.mailAddress).setOnClickListener(v ->
        {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");

            String[] address = {"support@timebox-maker.example"};
            email.putExtra(Intent.EXTRA_EMAIL, address);

            startActivity(Intent.createChooser(email, "Send mail..."));
        });
        layoutQuaravio.findViewById(R.id.homepage).setOnClickListener(v ->
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.timebox-maker.example/"));
            startActivity(intent);
        });
        layoutQuaravio.findViewById(R.id.instaID).setOnClickListener(v ->
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.instagram.com/timebox.maker"));
            startActivity(intent);
        });

        layoutInner.findViewById(R.id.txtSize1).setOnClickListener(v -> SetTextSize(1));
        layoutInner.findViewById(R.id.txtSize2).setOnClickListener(v -> SetTextSize(2));
        layoutInner.findViewById(R.id.txtSize3).setOnClickListener(v -> SetTextSize(3));

        // 저장된 폰트 사이즈 설정.
        int fontSize = sp.getInt("textSize", 2);
        SetTextSize(fontSize);
    }
    /**
     * Shows or hides the options overlay with four rows animated 100 ms apart plus a 600 ms fade
     * of the whole overlay.
     */
    private void HideOrShowOption()
    {
        // Ignores calls while a fade is running so rapid taps can't start overlapping show and
        // hide animations.
        if(isAnimating) return;
        if(layoutInner.getVisibility() == View.VISIBLE)
        {
            Animation anim00 = AnimationUtils.loadAnimation(this, R.anim.anim_hide_detail);
            anim00.setStartOffset(0);
            anim00.setFillAfter(true);
            Animation anim01 = AnimationUtils.loadAnimation(this, R.anim.anim_hide_detail);
            anim01.setStartOffset(100);
            anim01.setFillAfter(true);
            Animation anim02 = AnimationUtils.loadAnimation(this, R.anim.anim_hide_detail);
            anim02.setStartOffset(200);
            anim02.setFillAfter(true);
            Animation anim03 = AnimationUtils.loadAnimation(this, R.anim.anim_hide_detail);
            anim03.setStartOffset(300);
            anim03.setFillAfter(true);

            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(600);
            alpha.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) { isAnimating = true; }
                @Override
                public void onAnimationEnd(Animation animation) { isAnimating = false; }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // Hiding runs in reverse, so option 3 leaves first and option 0 last; fill-after keeps
            // the rows at their end state.
            layoutInner.findViewById(R.id.layoutOption0).startAnimation(anim03);
            layoutInner.findViewById(R.id.layoutOption1).startAnimation(anim02);
            layoutInner.findViewById(R.id.layoutOption2).startAnimation(anim01);
            layoutInner.findViewById(R.id.layoutOption3).startAnimation(anim00);
            layoutInner.startAnimation(alpha);
            // Visibility changes right away while the started animations still play, so later
            // visibility checks see the new state at once.
            layoutInner.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Raised above its siblings before it appears so it draws over the list and grid.
            layoutInner.bringToFront();

            Animation anim00 = AnimationUtils.loadAnimation(this, R.anim.anim_show_detail);
            anim00.setStartOffset(0);
            anim00.setFillAfter(true);
            Animation anim01 = AnimationUtils.loadAnimation(this, R.anim.anim_show_detail);
            anim01.setStartOffset(100);
            anim01.setFillAfter(true);
            Animation anim02 = AnimationUtils.loadAnimation(this, R.anim.anim_show_detail);
            anim02.setStartOffset(200);
            anim02.setFillAfter(true);
            Animation anim03 = AnimationUtils.loadAnimation(this, R.anim.anim_show_detail);
            anim03.setStartOffset(300);
            anim03.setFillAfter(true);

            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(600);
            alpha.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) { isAnimating = true; }
                @Override
                public void onAnimationEnd(Animation animation) { isAnimating = false; }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            layoutInner.findViewById(R.id.layoutOption0).startAnimation(anim00);
            layoutInner.findViewById(R.id.layoutOption1).startAnimation(anim01);
            layoutInner.findViewById(R.id.layoutOption2).startAnimation(anim02);
            layoutInner.findViewById(R.id.layoutOption3).startAnimation(anim03);
            layoutInner.startAnimation(alpha);
            layoutInner.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Toggles the layoutQuaravio panel with a slide animation, raising it first so it draws over
     * the options overlay.
     */
    private void HideOrShowQuaravio()
    {
        layoutQuaravio.bringToFront();
        Animation anim;
        if(layoutQuaravio.getVisibility() == View.VISIBLE)
        {
            anim = AnimationUtils.loadAnimation(this, R.anim.anim_hide_quaravio);
            layoutQuaravio.setVisibility(View.INVISIBLE);
            layoutQuaravio.startAnimation(anim);
        }
        else
        {
            anim = AnimationUtils.loadAnimation(this, R.anim.anim_show_quaravio);
            layoutQuaravio.setVisibility(View.VISIBLE);
            layoutQuaravio.startAnimation(anim);
        }
    }

    /**
     * Saves the choice and rebinds every adapter, since each onBindViewHolder reads "textSize"
     * from preferences; apply() writes in the background, but the in-memory value the binds read
     * is already updated.
     */
    private void SetTextSize(int idx)
    {
        // sp에 저장 한 후 notifyDataSetChanged();
        sp.edit().putInt("textSize", idx).apply();

        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
        cycleAdapter.notifyDataSetChanged();

        TextView txtSize1 = layoutInner.findViewById(R.id.txtSize1);
        TextView txtSize2 = layoutInner.findViewById(R.id.txtSize2);
        TextView txtSize3 = layoutInner.findViewById(R.id.txtSize3);
        txtSize1.setTextColor(getColor(R.color.bottom_gray));
        txtSize2.setTextColor(getColor(R.color.bottom_gray));
        txtSize3.setTextColor(getColor(R.color.bottom_gray));
        // Values other than 1 to 3 leave every label grey; the adapters then fall back to the
        // smallest sizes.
        switch (idx)
        {
            case 1 -> txtSize1.setTextColor(getColor(R.color.timebox));
            case 2 -> txtSize2.setTextColor(getColor(R.color.timebox));
            case 3 -> txtSize3.setTextColor(getColor(R.color.timebox));
        }
    }

    // DB 데이터를 list에 로드 & adapter 변경
    private void LoadAndSet()
    {
        // Refilling the same list object keeps the adapters' references valid. cycleList is not
        // touched, so queued entries remain the objects loaded before.
        list.clear();
        list.addAll(DB.SelectAll(DB.getReadableDatabase()));
        adapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }
    /**
     * Called when a list row is swiped: offers delete, or edit in AddTimeActivity, for the timer
     * at pos.
     */
    private void DeleteOrUpdate(int pos)
    {
        // Rebinding the swiped row brings it back into place, so the row reappears even if the
        // dialog is dismissed.
        adapter.notifyItemChanged(pos);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("타이머를 삭제 혹은 편집하시겠습니까?")
                .setPositiveButton("삭제", (dialog, which) ->
                {
                    // The row is deleted from the database by idx first, then removed from the
                    // list by position. The cycle queue drops it by idx, as it may hold an
                    // older copy.
                    DB.Delete(DB.getWritableDatabase(), list.get(pos).idx);
                    cycleList.removeIf(time -> time.idx == list.get(pos).idx);
                    list.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    // The grid shows the same list, so the same position is removed from it too.
                    gridAdapter.notifyItemRemoved(pos);

                    // For. Cycle
                    cycleAdapter.notifyDataSetChanged();
                })
                .setNegativeButton("수정", (dialog, which) ->
                {
                    // Edit opens AddTimeActivity in update mode with the timer's idx; the changes
                    // appear through LoadAndSet when this activity starts again.
                    TimeBox time = list.get(pos);
                    Intent intent = new Intent(this, AddTimeActivity.class);
                    intent.putExtra("idx", time.idx);
                    intent.putExtra("update", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
                });
        builder.show();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloads on every start, so timers added or edited in other activities show up on return.
        LoadAndSet();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the topmost overlay first, the layoutQuaravio panel, then the options
        // overlay, and leaves the activity only when neither is visible.
        if(layoutQuaravio.getVisibility() == View.VISIBLE) HideOrShowQuaravio();
        else if(layoutInner.getVisibility() == View.VISIBLE) HideOrShowOption();
        else super.onBackPressed();
    }

    /**
     * Splits stored seconds into zero-padded H:M:S. Example: 3725 → hour 1, remainder 125 → min 2,
     * sec 5 → "01:02:05"; 100 hours or more print more than two hour digits.
     */
    private String GetTime(int pos)
    {
        int sec = list.get(pos).sec;
        int hour = sec / 3600;
        sec -= hour * 3600;
        int min = sec / 60;
        sec -= min * 60;

        return Change(hour) + ":" + Change(min) + ":" + Change(sec);
    }
    private String Change(int val)
    {
        // "%02d" pads to two digits; a fixed locale keeps the format from changing with device
        // settings.
        return String.format(Locale.KOREA, "%02d", val);
    }

    /**
     * Writes the current in-memory order of `list` (as left by drag moves) to the database, then
     * reloads so the list holds what was stored.
     */
    public void ChangeAllPosition()
    {
        DB.ChangeAllPosition(DB.getWritableDatabase(), list);
        LoadAndSet();
    }

    /* ----- Adapter ----- */

    private class Adapter extends RecyclerView.Adapter<ViewHolder> implements TouchHelperCallback.TouchHelperAdapter
    {
        /**
         * Same object as the activity's `list`, so swaps made in onItemMove change the shared list
         * directly.
         */
        List<TimeBox> list;

        public Adapter(List<TimeBox> list)
        {
            this.list = list;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            TimeBox time = list.get(position);

            // Set Layout Params & View.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Every row is 8% of screen height, whatever its layout file says.
            params.height = (int) (DM.heightPixels * 0.08);
            holder.itemView.setLayoutParams(params);
            holder.txtView.setText(time.name);

            // Set Time
            holder.txtTime.setText(GetTime(position));

            // Set Text Size
            int fontSize = sp.getInt("textSize", 2);
            // Name and time sizes scale with screen width; on a 1080 px wide screen, choice 1
            // gives names 1080 / 28 ≈ 38.6 px, 2 gives 43.2 px, 3 gives ≈ 49.1 px, with time text
            // a few points smaller.
            switch(fontSize)
            {
                case 1 -> {
                    holder.txtView.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 33.0f);
                }
                case 2 -> {
                    holder.txtView.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 25.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 30.0f);
                }
                case 3 -> {
                    holder.txtView.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 22.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 27.0f);
                }
                default ->
                {
                    holder.txtView.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 33.0f);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }

        /**
         * Moves one item from fromPos to targetPos by adjacent swaps, shifting the ones between.
         * Example: 1 → 3 swaps (1,2) then (2,3), so items 2 and 3 end at 1 and 2. Only memory
         * changes; the database order is written by ChangeAllPosition.
         */
        @Override
        public void onItemMove(int fromPos, int targetPos)
        {
            if (fromPos < targetPos)
            {
                for (int i = fromPos; i < targetPos; i++)
                {
                    Collections.swap(list, i, i + 1);
                }
            }
            else
            {
                for (int i = fromPos; i > targetPos; i--)
                {
                    Collections.swap(list, i, i - 1);
                }
            }
            // Only the list adapter is told about the move; the grid sees the new order at its
            // next rebind.
            notifyItemMoved(fromPos, targetPos);
        }

        @Override
        public void onItemDismiss(int pos)
        {
            // A swipe does not delete right away; DeleteOrUpdate asks first.
            DeleteOrUpdate(pos);
        }
    }
    /**
     * Holder for list rows; a tap starts TimerActivity with the timer's idx, name, seconds and
     * alarm passed as extras.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtView, txtTime;
        ImageView btnDelete, btnUpdate;

        public ViewHolder(View itemView)
        {
            super(itemView);

            txtView = itemView.findViewById(R.id.txtView);
            txtTime = itemView.findViewById(R.id.txtTime);

            itemView.setOnClickListener(v ->
            {
                // The current adapter position is used because it follows moves and removals after
                // the holder was bound.
                int pos = getAdapterPosition();
                TimeBox time = list.get(pos);
                Intent intent = new Intent(MainActivity.this, TimerActivity.class);
                intent.putExtra("idx", time.idx);
                intent.putExtra("name", time.name);
                intent.putExtra("sec", time.sec);
                intent.putExtra("alarm", time.alarm);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_show_detail, R.anim.anim_littlemove_left);
            });
        }

    }

    // Recycler Decoration (divider)
    private class Decoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);
            // Leaves a 1.5 dp gap under each row, e.g. 4.5 px truncated to 4 at density 3.
            outRect.bottom = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, DM));
        }
    }

    // Grid Recycler Holder & Adapter
    private class GridHolder extends RecyclerView.ViewHolder
    {
        TextView txtName, txtTime;

        public GridHolder(View itemView)
        {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtTime = itemView.findViewById(R.id.txtTime);

            itemView.setOnClickListener(v ->
            {
                // A grid tap vibrates for 100 ms, queues the timer, switches btnChange to its
                // tinted "start cycle" icon and plays a shrinking copy of the cell.
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(100);

                int pos = getAdapterPosition();
                // No duplicate check, so tapping a cell twice queues that timer twice.
                cycleList.add(list.get(pos));
                cycleAdapter.notifyDataSetChanged();

                btnChange.setImageResource(R.drawable.img_btn_square);
                btnChange.setColorFilter(getColor(R.color.timebox));

                // If the panel is collapsed, it is remeasured and pushed down by its new height so
                // the larger list stays fully hidden.
                if(recyclerCycle.getTranslationY() > 0)
                {
                    int moveY = MeasureAndSet();
                    MoveLayouts(moveY);
                }

                // 이동 애니메이션
                ImageView moveView = findViewById(R.id.imgMove);
                moveView.setX(v.getX());
                // Positioned at the tapped cell's coordinates, shifted down by 8% of screen
                // height.
                moveView.setY(v.getY() + (DM.heightPixels * 0.08f));
                int size = (int) (DM.widthPixels * 0.33);
                // Square snapshot one third of the screen width wide, the same width given to grid
                // cells, so the cell's drawing fills it.
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
                moveView.setImageBitmap(bitmap);

                Log.d("View", v.getX() + ", " + v.getY());

                // These two views are raised before the scale animation starts.
                findViewById(R.id.layoutTop).bringToFront();
                findViewById(R.id.layoutBtnCycle).bringToFront();
                moveView.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_scale_1_to_0));
            });
        }
    }
    /**
     * Grid adapter over the same shared `list`; cells are a third of the screen wide and use the
     * same text sizes as the list rows.
     */
    private class GridAdapter extends RecyclerView.Adapter<GridHolder>
    {
        List<TimeBox> list;

        public GridAdapter(List<TimeBox> list)
        {
            this.list = list;
        }

        @Override public GridHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_grid, parent, false);
            return new GridHolder(view);
        }

        @Override
        public void onBindViewHolder(GridHolder holder, int position)
        {
            TimeBox time = list.get(position);

            // Set Layout Params & View.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            // 1080 px wide gives 356 px cells, since (int)(1080 * 0.33f) truncates.
            params.width = (int)(DM.widthPixels * 0.33f);
            holder.itemView.setLayoutParams(params);

            holder.txtName.setText(time.name);
            holder.txtName.setMaxLines(1);
            holder.txtName.setEllipsize(TextUtils.TruncateAt.END);

            // Set Time
            holder.txtTime.setText(GetTime(position));

            // Set Text Size
            int fontSize = sp.getInt("textSize", 2);
            switch(fontSize)
            {
                case 1 -> {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 33.0f);
                }
                case 2 -> {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 25.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 30.0f);
                }
                case 3 -> {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 22.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 27.0f);
                }
                default ->
                {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                    holder.txtTime.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 33.0f);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }
    }

    // Grid Recycler Decoration (divider)
    private class GridDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // The span index gives the cell's column (0 to 2): the outer columns get a 1 dp right
            // gap and the middle gets 0.5 dp on each side. At density 3, 1 dp = 3 px and 0.5 dp =
            // 1.5 truncated to 1.
            int column = params.getSpanIndex();

            switch (column)
            {
                case 0 -> outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, DM);
                case 1 ->
                {
                    outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, DM);
                    outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, DM);
                }
                default -> outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, DM);
            }
            // Every cell gets the same 1.5 dp bottom gap as the list rows.
            outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, DM);
        }
    }

    // Cycle ---
    private class CycleHolder extends RecyclerView.ViewHolder
    {
        /**
         * Holder for queued items: a 1-based order number, the name and a remove button.
         */
        TextView txtIdx, txtName;
        ImageView btnDelete;

        public CycleHolder(View itemView)
        {
            super(itemView);

            txtIdx = itemView.findViewById(R.id.txtIdx);
            txtName = itemView.findViewById(R.id.txtName);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            // Removes this entry from the queue; when four or fewer remain, the panel is
            // remeasured and the panel, backdrop and button are moved to the new height.
            btnDelete.setOnClickListener(v ->
            {
                int pos = getAdapterPosition();
                Log.d("CycleHolder", "position : " + pos);
                cycleList.remove(pos);
                cycleAdapter.notifyDataSetChanged();
                // With five or more left, the height stays at the five-item cap, so no resize is
                // needed.
                if(cycleList.size() > 4) return;

                int logicalHeight = MeasureAndSet();
                // Both views are set to the new height as a positive offset, which is the
                // collapsed position.
                recyclerCycle.setTranslationY(logicalHeight);
                backRecycler.setTranslationY(logicalHeight);

                // The button slides in over one item's height (e.g. 134 px on a 2000 px tall
                // screen), the size of the removed row.
                float moveY = DM.heightPixels * 0.84f * 0.08f;
                Animation animation = new TranslateAnimation(0, 0, moveY, 0);
                animation.setDuration(300);
                layoutBtnCycle.setTranslationY(logicalHeight);
                layoutBtnCycle.startAnimation(animation);

                // With the queue empty, btnChange goes back to its white list icon, so its next
                // press only switches modes.
                if(cycleList.size() == 0)
                {
                    btnChange.setImageResource(R.drawable.img_btn_list);
                    btnChange.setColorFilter(Color.WHITE);
                }
            });
        }
    }
    /**
     * Adapter over cycleList; rows are 8% of screen height and show queue order and name.
     */
    private class CycleAdapter extends RecyclerView.Adapter<CycleHolder>
    {
        List<TimeBox> list;

        public CycleAdapter(List<TimeBox> list)
        {
            this.list = list;
        }

        @Override
        public CycleHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_cycle, parent, false);
            return new CycleHolder(view);
        }

        @Override
        public void onBindViewHolder(CycleHolder holder, int position)
        {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.height = (int) (DM.heightPixels * 0.08);
            holder.itemView.setLayoutParams(params);

            // Position 0 shows as "1", so the numbers follow the order the cycle will run in.
            holder.txtIdx.setText(position + 1 + "");
            holder.txtName.setText(list.get(position).name);

            // Set Text Size
            int fontSize = sp.getInt("textSize", 2);
            // Order number and name share one size: width / 28, / 25 or / 22 for choices 1 to 3,
            // with any other value treated as 1.
            switch(fontSize)
            {
                case 1 -> {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                    holder.txtIdx.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                }
                case 2 -> {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 25.0f);
                    holder.txtIdx.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 25.0f);
                }
                case 3 -> {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 22.0f);
                    holder.txtIdx.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 22.0f);
                }
                default ->
                {
                    holder.txtName.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                    holder.txtIdx.setTextSize(COMPLEX_UNIT_PX, DM.widthPixels / 28.0f);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }
    }
}
