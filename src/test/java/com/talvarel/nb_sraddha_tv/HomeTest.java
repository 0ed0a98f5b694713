/*
 * Checks the app's entry path under the Host harness: the splash screen's timing and full-screen
 * flag, the home buttons, the phone-state permission prompt and the alert that follows a refusal,
 * the screen each notification type routes to, and the update notice read from the database's
 * update node. Several tests close the shared host and build a new one, so each launch starts
 * fresh with the database value or notification set just before it.
 */
package com.talvarel.nb_sraddha_tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

import java.util.Map;

import start.Host;

public class HomeTest extends AppTest {

    @Test
    public void splashShowsFullScreenThenOpensHome() {
        host.launch(null);
        Activity splash = host.top();
        assertTrue(splash instanceof SplashActivity);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // At 1900 ms the splash must still be in front, and by 2100 ms home has replaced it, so
        // the splash delay falls between these two points.
        host.advance(1900);
        assertSame(splash, host.top());
        host.advance(200);
        assertTrue(host.top() instanceof MainActivity);
        // A plain launch leaves home alone on the stack and gives it no "activity" extra, which
        // only a notification launch would carry.
        assertEquals(1, host.stack.size());
        assertFalse(host.top().getIntent().hasExtra("activity"));
    }

    @Test
    public void homeShowsItsButtonsAsksForThePhoneStateAndSubscribes() {
        host.launch(null);
        host.advance(2100);
        assertEquals("Radio", text("btn_fm"));
        assertEquals("TV", text("btn_tv"));
        assertEquals("Pirith", text("btn_pirith"));
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE"},
                host.permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("Live"));
        assertEquals(Build.MODEL, Crashlytics.getValues().get("Model"));
    }

    @Test
    public void refusedPermissionShowsAnAlertWhoseAllowAsksAgain() {
        host.launch(null);
        host.advance(2100);
        host.answerPermission(false);
        assertNotNull(host.find("Permission Denied"));
        // Allow must issue the permission request again after a short advance, and granting it
        // this time leaves no dialog showing.
        host.tap("Allow");
        host.advance(100);
        assertNotNull(host.permissionRequest);
        host.answerPermission(true);
        assertNull(host.dialog());
    }

    @Test
    public void notificationOpensTheScreenOfItsType() {
        assertEquals(PlaylistDetails.class, opens("{\"type\":\"program\",\"resourceId\":\"new\"}"));
        assertEquals("new", host.top().getIntent().getStringExtra("videoId"));
        assertEquals(DetailsActivity.class, opens("{\"type\":\"live\"}"));
        assertEquals(RadioActivity.class, opens("{\"type\":\"radio\"}"));
        assertEquals(MainActivity.class, opens("{\"type\":\"news\"}"));
    }

    private Class<?> opens(String notification) {
        host.settle();
        // Pending work is settled before the old host closes, so host.opened below lists only the
        // screens of this launch.
        host.close();
        host = new Host().launch(notification);
        host.advance(2100);
        // Index 2 is the screen opened after splash and home. With two or fewer screens opened,
        // the routed screen is whatever is on top, as for news, which stays on home.
        return host.opened.size() > 2 ? host.opened.get(2) : host.top().getClass();
    }

    @Test
    public void updateNoticeShowsOnlyForAnotherAvailableVersion() {
        // Neither entry shows a notice. Version 27 marked yes stays silent while 28 marked yes
        // shows one, and an entry marked no stays silent even at 28.
        assertNull(updateNotice(Map.of("same", Map.of("isAvalible", "yes", "version", "27"), "off", Map.of("isAvalible", "no", "version", "28"))));
        assertEquals("we have released new software update.We have added new features for you.The new update fixed previous version bugs",
                updateNotice(Map.of("plain", Map.of("isAvalible", "yes", "version", "28"))));
        host.tap("Dismiss");
        assertNull(host.dialog());
        // With a msg field, the notice shows that text instead of the fixed wording.
        assertEquals("Faster lists", updateNotice(Map.of("new", Map.of("isAvalible", "yes", "version", "29", "msg", "Faster lists"))));
        host.tap("Update");
        host.advance(100);
        assertEquals("market://details?id=com.talvarel.nb_sraddha_tv", lastOutside().getDataString());
        // Update sends a store intent out of the app and closes it, leaving the stack empty.
        assertTrue(host.stack.isEmpty());
    }

    /** The notice's text once home has checked for updates, or null when none shows. */
    private String updateNotice(Map<String, Object> update) {
        host.close();
        db("update", update);
        host = new Host().launch(null);
        host.advance(2100);
        // until gives false when no dialog appears within its wait, which maps to null. The
        // database is written after the old host closes and before the new launch, so home reads
        // the new value.
        return host.until(() -> host.dialog() != null) ? text("updateBody") : null;
    }
}
