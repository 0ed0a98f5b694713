/*
 * Drives the Pirith section: the 16-tile list, the player a tile opens, its playback position
 * text, the ring that seeks on touch, the play and pause button, and how reopening the same tile
 * or another one treats a running or paused player. Recordings are created as empty files in the
 * Pirith folder of the storage directory, and the tests expect the position text to report 3
 * minutes for them. A tile with no file behind it ends in an error dialog.
 */
package com.talvarel.nb_sraddha_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talvarel.nb_sraddha_tv.pirith.PirithActivity;
import com.talvarel.nb_sraddha_tv.pirith.PirithPlayListActivity;

import org.junit.Test;

public class PirithTest extends AppTest {

    private void pirith(String tile) {
        home();
        host.tap("btn_pirith");
        awaitTop(PirithPlayListActivity.class);
        host.tap(tile);
        awaitTop(PirithActivity.class);
    }

    private int playButton() {
        // Tells the play and pause icons apart by the drawable resource the button's background
        // was built from.
        return shadowOf(host.find("playImageView").getBackground()).getCreatedFromResId();
    }

    @Test
    public void pirithListShowsSixteenTilesTwoToARowAndOpensOne() throws Exception {
        recording("chanda_piritha.mp3");
        // The fifth tile's intent carries the recording's file name and the drawable shown for it.
        pirith("cardView#5");
        assertEquals("chanda_piritha.mp3", host.top().getIntent().getStringExtra("url"));
        assertEquals(R.drawable.chanda_piritha, host.top().getIntent().getIntExtra("image", 0));
        host.advance(1000);
        host.back();
        awaitTop(PirithPlayListActivity.class);
        RecyclerView tiles = host.top().findViewById(R.id.recyclerView);
        assertEquals(16, tiles.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) tiles.getLayoutManager()).getSpanCount());
    }

    @Test
    public void recordingPlaysShowsItsTimeAndSeeksByTheRing() throws Exception {
        recording("maha_piritha.mp3");
        pirith("cardView#1");
        await(() -> text("playbackPosition").contains(" / 3 Mins"));
        // After 64 more seconds the text reads 1 minute and 4 to 6 seconds; the range allows for
        // the time spent before the first await matched.
        host.advance(64_000);
        assertTrue(text("playbackPosition").matches("1 Mins [4-6] Sec / 3 Mins "));
        View ring = host.find("album_art");
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the ring's right edge, halfway down, moves playback back to 45 to 47
        // seconds, so the touch point, not the elapsed time, sets the position.
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ring.getWidth(), ring.getHeight() / 2f, 0));
        host.advance(1000);
        assertTrue(text("playbackPosition").matches("4[5-7] Sec / 3 Mins "));
        host.tap("playImageView");
        assertEquals(R.drawable.play_dark_icon, playButton());
        String paused = text("playbackPosition");
        host.advance(3000);
        // While paused, the text does not move across three seconds of clock time.
        assertEquals(paused, text("playbackPosition"));
        host.tap("playImageView");
        assertEquals(R.drawable.pause_dark_icon, playButton());
    }

    @Test
    public void sameRecordingGoesOnAndAnotherReplacesAPausedOne() throws Exception {
        recording("Angulimala_piritha.mp3");
        recording("Mora_piritha.mp3");
        pirith("cardView#2");
        await(() -> text("playbackPosition").contains(" / 3 Mins"));
        // The second tile's recording is paused before leaving, so opening the third tile covers a
        // new recording replacing a paused one.
        host.tap("playImageView");
        host.back();
        awaitTop(PirithPlayListActivity.class);
        host.tap("cardView#3");
        awaitTop(PirithActivity.class);
        await(() -> text("playbackPosition").contains(" / 3 Mins"));
        host.advance(10_000);
        host.back();
        awaitTop(PirithPlayListActivity.class);
        // Reopening the tile that is already playing shows no dialog and carries on from about 11
        // to 13 seconds rather than restarting.
        host.tap("cardView#3");
        awaitTop(PirithActivity.class);
        host.advance(1000);
        assertNull(host.dialog());
        assertTrue(text("playbackPosition").matches("1[1-3] Sec / 3 Mins "));
        host.tap("playImageView");
        host.back();
        awaitTop(PirithPlayListActivity.class);
        host.tap("cardView#3");
        awaitTop(PirithActivity.class);
        host.advance(1000);
        // After pausing and reopening, play resumes from the paused point, so the position still
        // reads 11 to 14 seconds.
        host.tap("playImageView");
        host.advance(1000);
        assertTrue(text("playbackPosition").matches("1[1-4] Sec / 3 Mins "));
    }

    @Test
    public void aCheckThatEndsAfterTheListIsGoneOpensNothing() {
        home();
        host.tap("btn_pirith");
        awaitTop(PirithPlayListActivity.class);
        host.tap("cardView#1");
        // The list goes before the check answers, as on rotation.
        host.stack.remove(host.stack.size() - 1).pause().stop().destroy();
        host.settle();
        assertFalse(host.opened.contains(PirithActivity.class));
    }

    @Test
    public void missingRecordingShowsAnErrorThatClosesThePlayer() {
        // No recording is created for the fourth tile, so loading fails and shows the Error
        // dialog; Dismiss then closes the player as well.
        pirith("cardView#4");
        await(() -> host.find("Error") != null);
        host.tap("Dismiss");
        awaitTop(PirithPlayListActivity.class);
    }
}
