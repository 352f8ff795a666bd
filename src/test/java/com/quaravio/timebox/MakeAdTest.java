/*
 * Checks MakeAd inside a running MainActivity. A plain ShowAd shows no dialog and counts nothing,
 * while each ShowAdReward adds one to the int in the "PRFS" preferences named by its key, so two
 * rewards for "daily" give 2.
 */
package com.quaravio.timebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MakeAd on the ads stand-in of stubs/ads. */
@RunWith(RobolectricTestRunner.class)
public class MakeAdTest {
    @Test
    public void aRewardRaisesTheMissionCounterByOne() {
        Support.host();
        MainActivity main = Support.main().get();
        SharedPreferences prefs = main.getSharedPreferences("PRFS", Context.MODE_PRIVATE);
        MakeAd ad = new MakeAd(main);

        ad.ShowAd("mission");
        Support.idle();
        assertNull("no 'no ad' dialog", Support.dialog());
        ad.ShowAdReward("daily");
        Support.idle();
        assertEquals(1, prefs.getInt("daily", 0));
        ad.ShowAdReward("daily");
        Support.idle();
        assertEquals(2, prefs.getInt("daily", 0));
        // The key given to ShowAd is not counted.
        assertEquals(0, prefs.getInt("mission", 0));
    }
}
