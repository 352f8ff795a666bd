/*
 * Wraps the Mobile Ads SDK for one activity: the constructor starts SDK initialization, and each
 * public method starts an asynchronous load that shows the ad right after it arrives. The two
 * ShowAd overloads load interstitials, differing in ad unit and in whether a load failure opens a
 * dialog. ShowAdReward loads a rewarded ad and registers this object as the reward listener, so a
 * granted reward ends up in onUserEarnedReward. That method adds one to a counter in the "PRFS"
 * preferences, under the key stored in the mission field. Because mission is a single shared
 * field, a second ShowAdReward call made before the first reward arrives changes which counter is
 * credited.
 */
package com.quaravio.timebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class MakeAd implements OnUserEarnedRewardListener {
    private final String TIMEBOX_AD_PUBLIC = "YOUR_TIMEBOX_AD_UNIT_ID"; //Public id
    private final String PICKBOX_AD_PUBLIC = "YOUR_PICKBOX_AD_UNIT_ID";
    private final String CALLA_AD_PUBLIC = "YOUR_CALLA_AD_UNIT_ID";
    private final String DYED_AD_PUBLIC = "YOUR_DYED_AD_UNIT_ID";
    private final String CALLA_REWARD_AD_PUBLIC = "YOUR_CALLA_REWARD_AD_UNIT_ID";
    private final String DAYBOX_AD_PUBLIC = "YOUR_DAYBOX_AD_UNIT_ID";
    private final String AD_TEST = "ca-app-pub-3940256099942544/1033173712";
    private final String REWARD_AD_TEST = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Preference key that onUserEarnedReward credits; set by ShowAdReward and read only when the
     * reward callback fires.
     */
    private String mission;
    private final Activity activity;
    private RewardedAd mRewardAd;
    /**
     * Each holds a loaded ad from its onAdLoaded until a show, dismissal or failure callback
     * clears it.
     */
    private InterstitialAd mInterstitialAd;

    public MakeAd(Activity activity)
    {
        this.activity = activity;

        // Initialization runs asynchronously; ShowAd may be called before this completion callback
        // logs.
        MobileAds.initialize(this.activity, initializationStatus -> {
            Log.d("MobilAds", "Initialized " + initializationStatus);
        });
    }

    public void ShowAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Logs whether the SDK treats the current device as a test device for this request.
        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");

        InterstitialAd.load(activity,TIMEBOX_AD_PUBLIC, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d("setBilling", "onAdLoaded");

                // The content callback is attached before show() so the show and dismissal events
                // are delivered to it.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show. " + adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });

                mInterstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("setBilling", "onAdFailedToLoad " + loadAdError.getMessage());
                // On load failure this overload only logs, so nothing is shown to the user.
                mInterstitialAd = null;
            }
        });
    }

    /**
     * missionID is not read here; this overload loads the AD_TEST unit and adds the no-ad dialog
     * on load failure.
     */
    public void ShowAd(String missionID)
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");

        InterstitialAd.load(activity,AD_TEST, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.d("setBilling", "onAdLoaded");

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad failed to show. " + adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });

                mInterstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("setBilling", "onAdFailedToLoad " + loadAdError.getMessage());
                mInterstitialAd = null;
                // Runs from the load callback, so the dialog appears only after the load has
                // failed.
                ShowNoAdDialog();
            }
        });
    }

    private void ShowNoAdDialog()
    {
        // Built on the activity given to the constructor; the positive button's listener does
        // nothing beyond the default dismissal.
        new AlertDialog.Builder(this.activity)
                .setMessage("")
                .setPositiveButton("", (dialog, which) -> {})
        .show();
    }

    public void ShowAdReward(String mission)
    {
        // Stored before the load starts because the reward arrives later through a separate
        // callback that receives no key.
        this.mission = mission;
        AdRequest adRequest = new AdRequest.Builder().build();

        Log.d("isTestDevice", adRequest.isTestDevice(activity) + "//////////////////////");

        RewardedAd.load(activity, REWARD_AD_TEST, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardAd = rewardedAd;

                mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("RewardAd", "Show Failed : " + adError.getMessage());
                        mRewardAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Only defers to the default behaviour; mRewardAd is cleared on dismissal
                        // or failure, not here.
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("RewardAd", "Dismissed");
                        mRewardAd = null;
                    }
                });

                // MakeAd.this is needed because a plain this inside the anonymous callback would
                // refer to the callback object.
                mRewardAd.show(activity, MakeAd.this);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("RewardAd", "Load Failed : " + loadAdError.getMessage());
                // No reward is granted on failure, so the counter under mission stays unchanged.
                mRewardAd = null;
            }
        });
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        Log.d("RewardAd", "Earned : " + rewardItem.getAmount());
        SharedPreferences prefPosition = activity.getSharedPreferences("PRFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorPosition = prefPosition.edit();
        // Always adds 1, whatever rewardItem.getAmount() reports; a missing key counts as 0, so
        // the first reward stores 1 and a stored 2 becomes 3. apply() writes to disk
        // asynchronously, while the in-memory value updates at once.
        editorPosition.putInt(mission, prefPosition.getInt(mission, 0) + 1).apply();
    }
}
