/*
 * Shows a full-screen notice screen built from a server answer. onCreate sets up the "notify"
 * preferences, the close button and the locale flag, then selectPushInfo starts NetworkTask.
 * NetworkTask posts one form parameter through RequestHttpURLConnection on a background thread.
 * Its onPostExecute then runs on the main thread and parses the JSON array. Only record 0 drives
 * the screen: the image URL chosen by locale, the link, "R,G,B" colour texts for the page, button,
 * border and text, and the button title, font and visibility. The fields imgUrl and linkUrl are
 * filled by the task and read later by the click listeners, which store the tapped ad id before
 * opening the link.
 */
package com.quaravio.timebox;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends AppCompatActivity {
    // The system property timebox.notice.url points the notice request at another server.
    String QuaraVioUrl = System.getProperty("timebox.notice.url", "https://www.appvendor.example/db/adslistmulti.php");
    String TAG = "NotifyActivity";
    Button btnClose;
    /**
     * imgUrl and linkUrl are set only from record 0 in onPostExecute, and linkUrl stays null until
     * an answer with records arrives.
     */
    String imgUrl, linkUrl, bgColor;
    /**
     * The "notify" preferences file with one editor kept for the whole screen; each write below
     * commits at once through it.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * True only when the default locale equals Locale.KOREA (language ko, country KR), so ko alone
     * or ko with another country counts as not Korean. True picks the kor image and btn_tit title;
     * false picks en and btn_tit_en.
     */
    boolean isKorean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sp = getSharedPreferences("notify", MODE_PRIVATE);
        editor = sp.edit();
        isKorean = Locale.getDefault().equals(Locale.KOREA);

        btnClose = findViewById(R.id.btnClose);
        // Closing goes through onBackPressed so the custom exit animation also runs for this
        // button.
        btnClose.setOnClickListener(v -> onBackPressed());

        selectPushInfo();

    }

    /**
     * Posts the fixed parameter appname=0100_A to QuaraVioUrl; the screen stays as laid out until
     * NetworkTask.onPostExecute handles the answer.
     */
    public void selectPushInfo(){
        ContentValues val = new ContentValues();
        //파라미터도 잡아주고

        val.put("appname", "0100_A");

        // As an inner class the task holds this activity, which onPostExecute uses for
        // findViewById, the editor and the locale flag.
        NetworkTask networkTask = new NetworkTask(QuaraVioUrl, val);
        networkTask.execute();
    }

    /**
     * Runs the POST off the main thread in doInBackground, then builds the screen on the main
     * thread in onPostExecute. A null result, from a failed request or a non-200 status, leaves
     * the list empty and the screen unchanged.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {
        private String url;
        private ContentValues values;

        public NetworkTask(String url, ContentValues values){
            this.url = url;
            this.values = values;
        }


        @Override
        protected String doInBackground(Void... params) {
            // 해당 URL로 부터 결과물을 얻어온다.
            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
            // Returns the whole response body as one string, or null on any failure.
            return requestHttpURLConnection.request(url, values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String stringColor[],stringTextColor[], stringBtnBgcolor[], stringBtnBorderColor[];
            String BtnTitle;
            ImageView img = findViewById(R.id.notifyImg);
            Log.d(TAG, "onPostExecute: "+result);

            try{
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

                //jsonArray변환
                if(result != null){
                    // Expects a top-level array of flat objects, for example
                    // [{"adsid":"7","ads_bgColor":"255,255,255"}]; anything else throws
                    // JSONException, which is caught at the end.
                    JSONArray jsonArray = new JSONArray(result);

                    for(int i = 0; i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();

                        // Each value is read with getString, so numbers become their text and a
                        // JSON null becomes the text "null", which the checks below test for
                        // alongside "".
                        Iterator<String> key = jsonObject.keys();

                        while(key.hasNext()){
                            String k = key.next();
                            String v = jsonObject.getString(k);
                            hashMap.put(k,v);
                        }
                        // Every record is kept in the list, but only index 0 is read below.
                        arrayList.add(hashMap);

                        Log.d(TAG, "onPostExecute kor: "+hashMap.get("kor"));

                        // Like everything below, these three fields come from record 0.
                        if(i == 0) {
                            if(isKorean){ imgUrl = hashMap.get("kor"); } else { imgUrl = hashMap.get("en");}
                            linkUrl = hashMap.get("link");
                            bgColor = hashMap.get("ads_bgColor");
                        }
                    }
                    Log.d(TAG, "onPostExecute arrayList: "+arrayList);
                }

                // 받아온 광고가 없으면 화면을 채우지 않는다
                if(arrayList.isEmpty())
                    return;

//애드아이디, 배경색, 텍스트색, 버튼색, 버튼폰트, 버튼글자색, 버튼보이기
                String adsid = arrayList.get(0).get("adsid");
                String onlyStringColor = arrayList.get(0).get("ads_bgColor");
                // Colours come as "R,G,B" text. For example "255,128,0" splits into
                // ["255","128","0"], and indexes 0 to 2 are later given to Integer.parseInt and
                // then Color.rgb.
                stringColor = onlyStringColor.split(",");
                String onlyStringTextColor = arrayList.get(0).get("btn_titColor");
                stringTextColor = onlyStringTextColor.split(",");
                String onlyStringBtnBgcolor = arrayList.get(0).get("btn_bgColor");
                stringBtnBgcolor = onlyStringBtnBgcolor.split(",");
                String onlyStringBtnBorderColor = arrayList.get(0).get("btn_borderColor");
                stringBtnBorderColor = onlyStringBtnBorderColor.split(",");

                // The ad id is stored under adsid with commit before any styling, so it is saved
                // even when a styling step below throws.
                editor.putString("adsid",adsid);
                editor.commit();

                if(isKorean){
                    BtnTitle = arrayList.get(0).get("btn_tit");
                }else{ BtnTitle = arrayList.get(0).get("btn_tit_en"); }

                String btnTitleFont = arrayList.get(0).get("btn_tit_font");
                String showBtn = arrayList.get(0).get("btn_show");

                Button customfonBtn =  findViewById(R.id.customFontbtn);

                // A view holds one click listener, so this one is replaced by the listener set
                // after the styling block.
                customfonBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Count0531 : ","Btn 눌림 : "+adsid);
                        editor.putString("adsid_click",adsid);
                        editor.commit();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        startActivity(intent);
                    }
                });

/////////////////////////////////////////NULL체크 시작

                try{
                    // measure(0, 0) measures with unspecified bounds, so a width is known before
                    // layout. That pixel width is then used as the corner radius for both border
                    // branches.
                    customfonBtn.measure(0, 0);
                    int dpwidthInPx = customfonBtn.getMeasuredWidth();
                    GradientDrawable customBtnShape = new GradientDrawable();

                    // Only the exact value "Y" shows the button.
                    if("Y".equals(showBtn)){
                        customfonBtn.setVisibility(View.VISIBLE);
                        Log.d(TAG, "btnShow is exist");
                    }else{
                        Log.d(TAG, "btnShow is null");
                        customfonBtn.setVisibility(View.GONE);
                    }
                    // The | operator evaluates every test with no short-circuit. A title of "" or
                    // "null" hides the button even when btn_show is "Y".
                    if("".equals(BtnTitle) | "null".equals(BtnTitle) | stringTextColor[0].equals(null)){
                        customfonBtn.setVisibility(View.GONE);
                        Log.d(TAG, "btn_tit is null");
                    }else{
                        customfonBtn.setText(BtnTitle);
                        Log.d(TAG, "btn_tit is exist");
                    }
                    // Setting a colour needs three comma parts. "255,0" would throw
                    // ArrayIndexOutOfBoundsException and "a,b,c" NumberFormatException; the catch
                    // below logs either, and every later step in this block is skipped.
                    if("".equals(stringTextColor[0]) | "null".equals(stringTextColor[0]) | stringTextColor[0].equals(null)){
                        Log.d(TAG, "textColor is null");
                    }else{
                        Log.d(TAG, "textColor is exist");
                        customfonBtn.setTextColor(Color.rgb(Integer.parseInt(stringTextColor[0]),Integer.parseInt(stringTextColor[1]),Integer.parseInt(stringTextColor[2])));
                    }
                    // A 5-pixel stroke is set in both branches; it is transparent when no border
                    // colour is given.
                    if("".equals(stringBtnBorderColor[0]) | "null".equals(stringBtnBorderColor[0]) | stringTextColor[0].equals(null)){
                        customBtnShape.setCornerRadius(dpwidthInPx);
                        customBtnShape.setStroke(5,Color.parseColor("#00000000"));
                        Log.d(TAG, "borderColor is null");
                    }else{
                        customBtnShape.setCornerRadius(dpwidthInPx);
                        customBtnShape.setStroke(5, Color.rgb(Integer.parseInt(stringBtnBorderColor[0]),Integer.parseInt(stringBtnBorderColor[1]),Integer.parseInt(stringBtnBorderColor[2])));
                        Log.d(TAG, "borderColor is exist");
                    }
                    if("".equals(stringBtnBgcolor[0]) | "null".equals(stringBtnBgcolor[0]) | stringTextColor[0].equals(null)){
                        Log.d(TAG, "bgColor is null");
                        customBtnShape.setColor(Color.parseColor("#00000000"));
                        // The close button text takes the button text colour, if there is one,
                        // when no button background is given, and the button background colour
                        // otherwise.
                        if(!("".equals(stringTextColor[0]) | "null".equals(stringTextColor[0])))
                            btnClose.setTextColor(Color.rgb(Integer.parseInt(stringTextColor[0]),Integer.parseInt(stringTextColor[1]),Integer.parseInt(stringTextColor[2])));
                    }else{
                        Log.d(TAG, "bgColor is exist");
                        customBtnShape.setColor(Color.rgb(Integer.parseInt(stringBtnBgcolor[0]),Integer.parseInt(stringBtnBgcolor[1]),Integer.parseInt(stringBtnBgcolor[2])));
                        btnClose.setTextColor(Color.rgb(Integer.parseInt(stringBtnBgcolor[0]),Integer.parseInt(stringBtnBgcolor[1]),Integer.parseInt(stringBtnBgcolor[2])));
                    }
                    // The codes B, R and L each pick a bundled font; any other code keeps the
                    // default typeface.
                    if("".equals(btnTitleFont) | "null".equals(btnTitleFont) | stringTextColor[0].equals(null)){
                        Log.d(TAG, "tit_font is null");
                    }else{
                        Log.d(TAG, "tit_font is exist"+btnTitleFont);
                        if(btnTitleFont.equals("B"))
                            customfonBtn.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.applesdgothicneob));
                        else if(btnTitleFont.equals("R"))
                            customfonBtn.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.applesdgothicneosb));
                        else if(btnTitleFont.equals("L"))
                            customfonBtn.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.applesdgothicneor));
                    }

                    // The shape is applied last, so an exception in any earlier step skips it and
                    // the button keeps its layout background.
                    customfonBtn.setBackground(customBtnShape);
                }catch(Exception e){
                    // Any exception from this block is only logged, so the final listener, page
                    // background and image are still set up.
                    Log.d(TAG, "null 체크 오류 "+e.toString());
                }
                // Final button listener: records adsid_click with commit, then opens linkUrl in
                // whatever app handles ACTION_VIEW.
                customfonBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Count0531 : ","Btn 눌림 : "+adsid);
                        editor.putString("adsid_click",adsid);
                        editor.commit();
                        // A missing link fails to parse, and one that no app takes is not found.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            startActivity(intent);
                        } catch (NullPointerException | ActivityNotFoundException e) {
                            Log.d(TAG, "link not opened: " + e);
                        }
                    }
                });

                // Same empty-or-"null" rule for the page background. With a colour, the status bar
                // takes it too from API 21, and from API 23 the light-status-bar flag asks for
                // dark icons.
                if("".equals(stringColor[0]) | "null".equals(stringColor[0]) | stringColor[0].equals(null)){
                    img.setBackgroundColor(Color.parseColor("#00000000"));
                    Log.d(TAG, "ads_bgColor is null");
                }else{
                    img.setBackgroundColor(Color.rgb(Integer.parseInt(stringColor[0]),Integer.parseInt(stringColor[1]),Integer.parseInt(stringColor[2])));
                    Log.d(TAG, "ads_bgColor is exist");
                    View decor = getWindow().getDecorView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (decor != null) {
                            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            getWindow().setStatusBarColor(Color.rgb(Integer.parseInt(stringColor[0]), Integer.parseInt(stringColor[1]), Integer.parseInt(stringColor[2])));
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.rgb(Integer.parseInt(stringColor[0]), Integer.parseInt(stringColor[1]), Integer.parseInt(stringColor[2])));
                    }
                }

                // Glide refuses a destroyed screen, which a late answer can find.
                if(!isDestroyed())
                    Glide.with(NotifyActivity.this)
                            .load(imgUrl)
                            .fitCenter()
                            .into(img);

                // Image taps store the same adsid_click key as button taps, so the stored value
                // tells which ad was tapped, not which view.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("Count0531 : ","Img 눌림 : "+adsid);
                        editor.putString("adsid_click",adsid);
                        editor.commit();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            startActivity(intent);
                        } catch (NullPointerException | ActivityNotFoundException e) {
                            Log.d(TAG, "link not opened: " + e);
                        }
                    }
                });

            } catch (JSONException e) {
                // A malformed answer is only printed; the screen keeps its layout defaults.
                e.printStackTrace();
            }
        }

    }

    /**
     * Both the back key and the close button end here, finishing the screen and then playing the
     * custom closing animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_null, R.anim.anim_hide_quaravio);
    }
}
