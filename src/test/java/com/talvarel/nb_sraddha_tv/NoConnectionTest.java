/*
 * Checks that taps needing the network, made while offline, raise the no-internet notice with its
 * dialNo button instead of opening the next screen. It also checks that a video list opened
 * offline closes back to home once that notice is answered.
 */
package com.talvarel.nb_sraddha_tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.talvarel.nb_sraddha_tv.pirith.PirithActivity;
import com.talvarel.nb_sraddha_tv.pirith.PirithPlayListActivity;

import org.junit.Test;

public class NoConnectionTest extends AppTest {

    /** Taps name while offline and answers the no-internet notice that shows. */
    private void noInternet(String name) {
        // The network goes off just before the tap and back on after the notice is answered, so
        // later steps in the same test run online.
        host.setOnline(false);
        host.tap(name);
        await(() -> host.find("dialNo") != null);
        host.tap("dialNo");
        host.setOnline(true);
        host.settle();
    }

    @Test
    public void offlineTapsShowTheNoInternetNoticeAndStay() {
        home();
        noInternet("btn_fm");
        assertTrue(host.top() instanceof MainActivity);
        host.tap("btn_tv");
        awaitTop(TvOption.class);
        noInternet("newCardView");
        assertTrue(host.top() instanceof TvOption);
        host.back();
        awaitTop(MainActivity.class);
        host.tap("btn_pirith");
        awaitTop(PirithPlayListActivity.class);
        noInternet("cardView#1");
        assertFalse(host.opened.contains(PirithActivity.class));
        assertFalse(host.opened.contains(RadioActivity.class));
        assertFalse(host.opened.contains(LatestVideoActivity.class));
    }

    @Test
    public void videoListsThatLoseTheConnectionCloseOnTheNotice() {
        // Each pass closes the host and starts home again, so the second list begins on a fresh
        // stack rather than where the first left off.
        for (Class<? extends Activity> list : new Class[]{LatestVideoActivity.class, PlaylistPlayer.class}) {
            host.close();
            Activity home = home();
            host.setOnline(false);
            home.startActivity(new Intent(home, list));
            awaitTop(list);
            await(() -> host.find("dialNo") != null);
            host.tap("dialNo");
            awaitTop(MainActivity.class);
        }
    }
}
