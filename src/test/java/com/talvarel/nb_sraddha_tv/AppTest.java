package com.talvarel.nb_sraddha_tv;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.GoogleWebStandIn;
import start.Host;

/**
 * Runs the app from its launcher as the start does, with the stand-ins serving a channel of a few
 * videos (one live, one that is not a video) and a playlist of 60 on another channel, one of
 * them private.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The talks and the live video belong to this channel, and the 60-part playlist belongs to
     * UCother. The latest list shows only this channel's videos.
     */
    static final String CHANNEL = "UCu7cGbQEMgGk8TD0ZYucM5g";
    Host host;

    @Before
    public void startHost() throws Exception {
        GoogleWebStandIn.start();
        // These properties are set before the Host is built, so the app reads them when it starts.
        // Each test gets a fresh storage folder, so a recording made in one test never shows in
        // another.
        System.setProperty("radio.stream.url", "http://localhost/radio");
        System.setProperty("standin.videos.file", videos(true));
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString());
        // This key matches the "key" in the video file. Tests that change or remove it expect
        // empty or failed loads.
        db("developerKey", Map.of("key", "test-key"));
        // Clearing the update entry means no update notice covers home unless a test sets one.
        db("update", null);
        host = new Host();
    }

    @After
    public void closeHost() {
        host.close();
    }

    static void db(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /**
     * The file holds two talks, a channel entry (kind youtube#channel, newest date, not a video),
     * a live video only when live is true, and 60 playlist parts. That makes 63 or 64 entries in
     * all.
     */
    static String videos(boolean live) throws IOException {
        StringBuilder json = new StringBuilder("{\"key\":\"test-key\",\"videos\":[")
                .append(video("old", "Old talk", "2026-01-01", CHANNEL, "PLtalks")).append(',')
                .append(video("new", "New talk", "2026-05-01", CHANNEL, "PLtalks")).append(',')
                .append("{\"kind\":\"youtube#channel\",\"title\":\"The channel\",\"publishedAt\":\"2026-06-01\",\"channelId\":\"" + CHANNEL + "\"}");
        if (live) {
            json.append(",{\"videoId\":\"liveNow\",\"title\":\"Live pooja\",\"publishedAt\":\"2026-03-01\",\"channelId\":\"" + CHANNEL + "\",\"live\":true}");
        }
        for (int i = 1; i <= 60; i++) {
            // A video entry's only "}" is its closing brace, so the replace adds "private":true to
            // part 30 alone.
            json.append(',').append(video("part" + i, "Part " + i, "2025-01-01", "UCother", "PLlong").replace("}", i == 30 ? ",\"private\":true}" : "}"));
        }
        File file = File.createTempFile("videos", ".json");
        Files.writeString(file.toPath(), json.append("]}"));
        return file.toString();
    }

    private static String video(String id, String title, String date, String channel, String playlist) {
        // Ids, titles and dates go in unescaped, so they must contain no quote or backslash.
        return "{\"videoId\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"About " + title + "\",\"publishedAt\":\"" + date
                + "\",\"channelId\":\"" + channel + "\",\"playlistId\":\"" + playlist + "\"}";
    }

    /** A recording in the storage bucket's Pirith folder. */
    static void recording(String name) throws IOException {
        File file = new File(System.getProperty("firebase.storage.dir"), "Pirith/" + name);
        // mkdirs makes the Pirith folder the first time it is needed. An empty file is enough for
        // the player to find the recording.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    /** Starts the app, waits out the splash and allows the permission it asks for. */
    Activity home() {
        host.launch(null);
        // 2100 ms is just past the splash, the same margin HomeTest checks.
        host.advance(2100);
        if (host.permissionRequest != null) {
            host.answerPermission(true);
        }
        return host.top();
    }

    void await(BooleanSupplier condition) {
        if (!host.until(condition)) {
            // The failure message is the screen dump, so a timeout shows what was in front
            // instead.
            fail(host.screen());
        }
    }

    void awaitTop(Class<? extends Activity> type) {
        await(() -> !host.stack.isEmpty() && type.isInstance(host.top()));
    }

    /** The text of the named view in front, or behind the dialog in front. */
    String text(String name) {
        TextView view = (TextView) host.find(name);
        if (view == null) {
            // find only looks at the window in front. While a dialog covers the activity, the name
            // is resolved as an id in the top activity instead, so in that case it must be an id
            // name, not a text.
            view = host.top().findViewById(host.app.getResources().getIdentifier(name, "id", host.app.getPackageName()));
        }
        return view.getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens what a tap on the TV menu's card shows. */
    void tv(String card) {
        home();
        host.tap("btn_tv");
        awaitTop(TvOption.class);
        host.tap(card);
    }

    Intent lastOutside() {
        // This reads the last intent that left the app. It throws when nothing has gone out yet.
        return host.outside.get(host.outside.size() - 1);
    }
}
