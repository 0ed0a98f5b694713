/*
 * Covers the radio screen: the connecting and loading messages before live playback, pause and
 * resume, playing on behind home until the TV screen unbinds it, the off button, the stream-error
 * path to LiveOffError, the sleep-timer dialog and the info dialog's outside links.
 * RadioManager.instance is read directly to see whether the player is bound and playing. A stream
 * failure is injected into Robolectric's media player shadow before the radio opens.
 */
package com.talvarel.nb_sraddha_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.talvarel.nb_sraddha_tv.player.RadioManager;

import it.beppi.knoblibrary.Knob;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;

public class RadioTest extends AppTest {

    private void radio() {
        home();
        host.tap("btn_fm");
        awaitTop(RadioActivity.class);
    }

    private void radioPlaying() {
        radio();
        // 2600 ms covers the 2000 ms connecting phase and the 600 ms of loading seen in the first
        // test, so playback has begun.
        host.advance(2600);
    }

    private int trigger() {
        // Identifies the trigger's icon by the drawable resource it was created from.
        return shadowOf(((ImageButton) host.find("playTrigger")).getDrawable()).getCreatedFromResId();
    }

    /** Whether a sleep timer's thread is counting down. */
    private static boolean timerCounting() {
        // A running timer is detected as any live thread with a stack frame in one of
        // RadioActivity's nested or anonymous classes, whose names start with the outer class name
        // and a dollar sign.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(RadioActivity.class.getName() + "$")));
    }

    @Test
    public void radioPlaysPausesAndGoesOnBehindHomeUntilTvUnbindsIt() {
        radio();
        assertNotNull(host.find("Connecting to stream.."));
        host.advance(2000);
        assertEquals("Loading...", text("name"));
        host.advance(600);
        assertEquals("Live Stream Now", text("name"));
        assertEquals(R.drawable.ic_pause_white, trigger());
        assertTrue(host.find("offBtn").isShown());
        assertNull(host.dialog());
        host.tap("playTrigger");
        assertEquals("Paused", text("name"));
        assertEquals(R.drawable.ic_play_white, trigger());
        host.advance(100);
        host.tap("playTrigger");
        assertEquals("Live Stream Now", text("name"));
        host.back();
        awaitTop(MainActivity.class);
        assertTrue(toast().startsWith("The radio is still playing !"));
        assertTrue(RadioManager.instance.isPlaying());
        host.tap("btn_tv");
        // Opening TV unbinds the radio and stops it, even though leaving the radio screen with
        // back kept it playing.
        assertFalse(RadioManager.instance.isBind());
        assertFalse(RadioManager.instance.isPlaying());
    }

    @Test
    public void offClosesTheRadio() {
        radioPlaying();
        host.tap("offBtn");
        awaitTop(MainActivity.class);
        assertEquals("Radio is Power Off", toast());
        // Off leaves RadioManager.instance null rather than just stopped.
        assertNull(RadioManager.instance);
    }

    @Test
    public void streamErrorOpensLiveOffErrorWhoseButtonClosesIt() {
        // Setting this URL as a data source now throws, so the player fails as soon as it is
        // pointed at the stream.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/radio"), new IOException("refused"));
        radio();
        host.advance(2100);
        awaitTop(LiveOffError.class);
        // LiveOffError sits directly above home, with the radio screen gone from the stack.
        assertEquals(2, host.stack.size());
        host.tap("Go back");
        awaitTop(MainActivity.class);
    }

    @Test
    public void sleepTimerCountsHalfHoursAndStartsAndStops() {
        radioPlaying();
        host.tap("Timer");
        assertEquals("30 Minutes", text("timerDelay"));
        Knob knob = (Knob) host.find("seekNob");
        // Each tap on the knob adds half an hour: 30 minutes, then 1 hour, then 1 hour and 30
        // minutes.
        host.tap("seekNob");
        assertEquals("1 Hours", text("timerDelay"));
        host.tap("seekNob");
        assertEquals("1 Hours and 30 Minutes", text("timerDelay"));
        host.tap("Start");
        // Starting disables the knob and closes the dialog; both must hold before the toast and
        // the countdown thread are checked.
        await(() -> !knob.isEnabled() && host.dialog() == null);
        assertEquals("Timer Started !", toast());
        assertTrue(timerCounting());
        host.tap("Timer");
        assertEquals("1 Hours and 30 Minutes", text("timerDelay"));
        host.tap("Stop");
        host.advance(100);
        assertEquals("Timer Stopped !", toast());
        // Stopping ends the countdown thread and resets the knob to state 0, so the dialog shows
        // 30 minutes again.
        await(() -> !timerCounting());
        assertTrue(knob.isEnabled());
        assertEquals(0, knob.getState());
        host.tap("Timer");
        assertEquals("30 Minutes", text("timerDelay"));
    }

    @Test
    public void infoLinksOpenTheWebProfileDiallerAndStore() {
        radioPlaying();
        host.tap("Info");
        String[][] links = {{"Web page", "http://company.example/"}, {"Profile", "https://profile.example/in/sample-profile/"},
                {"Call", "tel:0000000000"}, {"More apps", "market://search?q=pub:Sample+Publisher"}};
        for (String[] link : links) {
            host.tap(link[0]);
            host.advance(100);
            assertEquals(link[1], lastOutside().getDataString());
        }
        // The third link, Call, goes out as a dial action rather than a direct call.
        assertEquals(Intent.ACTION_DIAL, host.outside.get(2).getAction());
        host.tap("closebtn");
        assertNull(host.dialog());
    }
}
