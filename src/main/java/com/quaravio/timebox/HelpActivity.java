/*
 * Shows a full-screen, five-page help pager in which each page plays a bundled video under a
 * caption, with a description line, indicator dots and a close button that follow the selected
 * page. onCreate reads the display metrics into DM before Init runs, and both Init and the inner
 * Adapter size text and views from those pixel counts. The page count of five is fixed in several
 * places (listDesc, the indicator array, the adapter's switch and getItemCount, and the last-page
 * check), so they must change together. Leaving the screen goes through onBackPressed, so the
 * close button and the system back action share the same exit animation.
 */
package com.quaravio.timebox;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class HelpActivity extends AppCompatActivity {
    /**
     * Set once in onCreate and read later by Init and by onBindViewHolder, so it must be assigned
     * before Init is called.
     */
    private DisplayMetrics DM;
    private ViewPager2 viewPager;
    /**
     * Indexed directly by pager position in onPageSelected, so it needs at least as many entries
     * as getItemCount returns.
     */
    private int[] listDesc = {
            R.string.desc_1,
            R.string.desc_2,
            R.string.desc_3,
            R.string.desc_4,
            R.string.desc_5
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_help);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Width and height here are raw pixels, which is why the text sizes below use
        // COMPLEX_UNIT_PX rather than sp.
        DM = getResources().getDisplayMetrics();

        Init();
    }

    private void Init()
    {
        final TextView txtDesc = findViewById(R.id.txtDesc);
        // Description text scales with screen width; for example, a 1080 px wide screen gives 1080
        // / 26 ≈ 41.5 px.
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DM.widthPixels / 26f);

        ConstraintLayout layoutIndicator = findViewById(R.id.layoutIndicator);
        ConstraintLayout.LayoutParams paramsIndicator = (ConstraintLayout.LayoutParams)layoutIndicator.getLayoutParams();
        // Indicator strip height is 0.9% of screen height, truncated by the int cast; for example,
        // 1920 px gives 17.28, stored as 17.
        paramsIndicator.height = (int)(DM.heightPixels * 0.009);
        layoutIndicator.setLayoutParams(paramsIndicator);

        // One dot per page, in page order, because onPageSelected uses the position as the array
        // index.
        final ImageView inds[] = new ImageView[] {
                findViewById(R.id.ind0),
                findViewById(R.id.ind1),
                findViewById(R.id.ind2),
                findViewById(R.id.ind3),
                findViewById(R.id.ind4)
        };

        final ImageView btnClose = findViewById(R.id.btnClose);
        // Routed through onBackPressed rather than finish so that the custom exit transition below
        // also plays.
        btnClose.setOnClickListener(v-> onBackPressed());

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new Adapter());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                txtDesc.setText(listDesc[position]);

                for(int i = 0; i < inds.length; i++)
                    inds[i].setColorFilter(null);
                // Every tint is cleared first, so exactly one dot stays highlighted; for example,
                // moving to page 2 leaves only ind2 tinted. INVISIBLE, unlike GONE, keeps the
                // close button's space in the layout, so nothing shifts between pages.
                inds[position].setColorFilter(getColor(R.color.timebox2));

                // The close button only appears on the last page
                if(position != 4)
                    btnClose.setVisibility(View.INVISIBLE);
                else
                    btnClose.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the activity's exit animation is replaced by these
        // two resources.
        overridePendingTransition(R.anim.anim_littlemove_right, R.anim.anim_hide_detail);
    }

    private class Adapter extends RecyclerView.Adapter<Holder>
    {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; passing
            // parent still lets the item's layout params resolve.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viewpager_help, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            String str = "";
            switch (position) {
                case 0:
                    str = "ADD +";
                    holder.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample_add));
                    break;
                case 1:
                    str = "EDIT";
                    holder.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample_edit));
                    break;
                case 2:
                    str = "TIMER";
                    holder.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample_timer_status));
                    break;
                case 3:
                    str = "CYCLE";
                    holder.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample_cycle));
                    break;
                case 4:
                    str = "ALARM";
                    holder.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample_alarm));
                    break;
            }
            holder.videoView.setTranslationY(-1);
            holder.imgView.bringToFront();
            holder.txtTop.setText(str);
            // Caption size is width / 20 px; on a 1080 px wide screen that is 54 px, larger than
            // the description text's width / 26.
            holder.txtTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, DM.widthPixels / 20f);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull Holder holder) {
            super.onViewAttachedToWindow(holder);
            // Playback is tied to attachment, so a page's video runs only while its view is
            // attached, and stopPlayback on detach stops it when the page leaves.
            holder.videoView.start();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull Holder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.videoView.stopPlayback();
        }

        @Override
        public int getItemCount() {
            // Fixed count; it must match the cases in onBindViewHolder, listDesc and the indicator
            // dots.
            return 5;
        }
    }

    private class Holder extends RecyclerView.ViewHolder
    {
        TextView txtTop;
        VideoView videoView;
        ImageView imgView;
        View viewLeft;
        View viewRight;

        public Holder(@NonNull View itemView) {
            super(itemView);

            // Only these three views are looked up; viewLeft and viewRight are not assigned here.
            txtTop = itemView.findViewById(R.id.txtTop);
            videoView = itemView.findViewById(R.id.videoView);
            imgView = itemView.findViewById(R.id.imgView);
        }
    }
}
