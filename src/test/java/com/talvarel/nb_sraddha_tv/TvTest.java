/*
 * Covers the TV menu and what its cards lead to: live video, latest videos, the program list read
 * from the database, paged playlists, the video screen, the web player with its stop prompt and
 * error page, and the looping recording screen. Videos come from the JSON file AppTest writes,
 * which some tests replace. The database's developerKey and programList nodes are written before
 * launching to steer the API key and the playlists shown. Lists are read through the mList_videos
 * RecyclerView, either from its laid-out children or from its adapter count.
 */
package com.talvarel.nb_sraddha_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.talvarel.nb_sraddha_tv.SathyakKriyawa.SathyakKriyawa;
import com.talvarel.nb_sraddha_tv.Service.MusicService;
import com.talvarel.nb_sraddha_tv.WebViewPlayer.WebViewPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TvTest extends AppTest {

    private List<String> titles() {
        // Only rows laid out as child views are read, so this sees what fits on screen, not the
        // whole adapter.
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.mList_videos);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    private int rows() {
        // The adapter count covers every loaded row, including rows that are not laid out.
        return ((RecyclerView) host.top().findViewById(R.id.mList_videos)).getAdapter().getItemCount();
    }

    @Test
    public void tvMenuOpensEachScreen() {
        String[] cards = {"liveCardView", "newCardView", "oldCardView", "sathyakKriyawaCardView"};
        List<Class<?>> screens = List.of(DetailsActivity.class, LatestVideoActivity.class, ProgramList.class, SathyakKriyawa.class);
        // Cards and screens are matched by index. The first card is reached through tv, which
        // starts home and opens the menu; each later card is tapped straight from the menu.
        tv(cards[0]);
        for (int i = 0; i < cards.length; i++) {
            if (i > 0) {
                host.tap(cards[i]);
            }
            int card = i;
            await(() -> host.opened.contains(screens.get(card)));
            host.settle();
            // Everything above the menu is finished one screen at a time, with a settle between
            // each, so TvOption is back in front before the next card, whatever chain of screens
            // this card opened.
            while (!(host.top() instanceof TvOption)) {
                host.top().finish();
                host.settle();
            }
        }
    }

    @Test
    public void liveTvPlaysTheChannelsLiveVideo() {
        tv("liveCardView");
        awaitTop(WebViewPlayer.class);
        // The live card goes to the one video marked live in the file.
        assertEquals("liveNow", host.top().getIntent().getStringExtra("videoId"));
    }

    @Test
    public void liveTvWithNothingLiveShowsLiveOffError() throws Exception {
        // The video file is rewritten without the live entry, so nothing on the channel is live.
        System.setProperty("standin.videos.file", videos(false));
        tv("liveCardView");
        awaitTop(LiveOffError.class);
        assertFalse(host.opened.contains(WebViewPlayer.class));
    }

    @Test
    public void latestVideosListTheChannelsVideosNewestFirst() {
        tv("newCardView");
        awaitTop(LatestVideoActivity.class);
        await(() -> rows() == 3);
        host.settle();
        // Ordered by publish date, newest first. The channel-kind entry is left out although it is
        // newer, and so are the other channel's videos.
        assertEquals(List.of("New talk", "Live pooja", "Old talk"), titles());
        assertNull(host.dialog());
    }

    @Test
    public void latestVideosThatCannotBeFetchedCloseTheLoader() {
        // Pointing at a file that does not exist makes the fetch fail, which closes the loader and
        // shows the failure toast.
        System.setProperty("standin.videos.file", "missing.json");
        tv("newCardView");
        awaitTop(LatestVideoActivity.class);
        await(() -> host.dialog() == null);
        assertEquals("Something went wrong.please try again shortly !", toast());
    }

    @Test
    public void apiKeyComesFromTheDatabase() {
        // A key that differs from the one in the video file leaves the list empty, which shows the
        // key sent is the one read from developerKey.
        db("developerKey", Map.of("key", "revoked-key"));
        tv("newCardView");
        awaitTop(LatestVideoActivity.class);
        host.settle();
        assertEquals(0, rows());
    }

    @Test
    public void programListShowsThePlaylistsAndOpensOne() {
        // Each programList child gives a header shown in the list, a playlist id in Footer and an
        // image name; tapping a header passes its Footer on as playlistID.
        db("programList/Playlist 00", Map.of("Header", "Long series", "Footer", "PLlong", "img_ids", "long"));
        db("programList/Playlist 01", Map.of("Header", "Talks", "Footer", "PLtalks", "img_ids", "talks"));
        tv("oldCardView");
        awaitTop(ProgramList.class);
        await(() -> host.find("Talks") != null);
        assertEquals(2, ((ListView) host.find("ListView1")).getCount());
        // Once the playlists have loaded, the shimmer placeholder is no longer found.
        assertNull(host.find("shrimmingContainer"));
        host.tap("Talks");
        awaitTop(PlaylistPlayer.class);
        assertEquals("PLtalks", host.top().getIntent().getStringExtra("playlistID"));
        assertEquals("Talks", text("playlist_name"));
        // PLtalks holds only the two talk videos; the live video has no playlist.
        await(() -> rows() == 2);
        host.settle();
        assertNull(host.dialog());
    }

    @Test
    public void aMissingApiKeyClosesTheLoaderAndSaysSo() {
        // With developerKey removed, both the latest list and the playlist fail; their two toasts
        // differ by a single period.
        db("developerKey", null);
        db("programList/Playlist 00", Map.of("Header", "Talks", "Footer", "PLtalks", "img_ids", "talks"));
        tv("newCardView");
        awaitTop(LatestVideoActivity.class);
        await(() -> host.dialog() == null);
        assertEquals("Something went wrong.please try again shortly !", toast());
        host.back();
        awaitTop(TvOption.class);
        host.tap("oldCardView");
        await(() -> host.find("Talks") != null);
        host.tap("Talks");
        awaitTop(PlaylistPlayer.class);
        await(() -> host.dialog() == null);
        assertEquals("Something went wrong please try again shortly !", toast());
    }

    @Test
    public void emptyProgramListShowsTheEmptyNote() {
        // With no programList node, the empty note shows and the list view does not.
        db("programList", null);
        tv("oldCardView");
        awaitTop(ProgramList.class);
        await(() -> host.find("emptyContainer") != null);
        assertNull(host.find("ListView1"));
    }

    @Test
    public void playlistLoadsItsNextPageAtTheEndAndOpensAVideo() {
        db("programList/Playlist 00", Map.of("Header", "Long series", "Footer", "PLlong", "img_ids", "long"));
        tv("oldCardView");
        awaitTop(ProgramList.class);
        await(() -> host.find("Long series") != null);
        host.tap("Long series");
        awaitTop(PlaylistPlayer.class);
        // The first page holds 50 of the 60 videos, and scrolling to the end fetches the remaining
        // 10.
        await(() -> rows() == 50);
        host.scroll("mList_videos");
        await(() -> rows() == 60);
        host.settle();
        RecyclerView list = (RecyclerView) host.top().findViewById(R.id.mList_videos);
        List<String> titles = new ArrayList<>();
        List<String> playlist = new ArrayList<>();
        for (int i = 0; i < rows(); i++) {
            // Binding a fresh view holder for each position reads every row's title, laid out or
            // not, to check the order across both pages. Part 30, marked private, still appears in
            // its place.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(android.R.id.text1)).getText().toString());
            playlist.add("Part " + (i + 1));
        }
        assertEquals(60, titles.size());
        assertEquals(playlist, titles);
        // Scrolling to the end again lays out Part 60 so it can be found by its text.
        host.scroll("mList_videos");
        host.settle();
        host.tap("Part 60");
        awaitTop(PlaylistDetails.class);
    }

    @Test
    public void videoScreenShowsTheVideoAndPlaysIt() {
        tv("newCardView");
        awaitTop(LatestVideoActivity.class);
        await(() -> host.find("Old talk") != null);
        host.tap("Old talk");
        awaitTop(PlaylistDetails.class);
        assertEquals("Old talk", text("videoTitle"));
        assertEquals("About Old talk", text("videoDescription"));
        // playVideo on the details screen passes the same video id on to the web player.
        host.tap("playVideo");
        awaitTop(WebViewPlayer.class);
        assertEquals("old", host.top().getIntent().getStringExtra("videoId"));
    }

    @Test
    public void webPlayerLoadsTheEmbedAndAsksBeforeStopping() {
        host.launch("{\"type\":\"program\",\"resourceId\":\"new\"}");
        host.advance(2100);
        host.tap("playVideo");
        awaitTop(WebViewPlayer.class);
        WebView web = (WebView) host.find("youtubeOFFPlayer");
        // The embed page is loaded as data containing the embed address built from the video id
        // new.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://www.youtube.com/embed/new"));
        host.back();
        // Back asks before stopping; NO keeps the player, while STOP returns to the details
        // screen.
        assertNotNull(host.find("Are You Sure Stop ?"));
        host.tap("NO");
        host.advance(100);
        assertTrue(host.top() instanceof WebViewPlayer);
        host.back();
        host.tap("STOP");
        awaitTop(PlaylistDetails.class);
    }

    @Test
    public void webPlayerErrorShowsTheErrorPageAndBackClosesAtOnce() {
        host.launch("{\"type\":\"program\",\"resourceId\":\"new\"}");
        host.advance(2100);
        host.tap("playVideo");
        awaitTop(WebViewPlayer.class);
        WebView web = (WebView) host.find("youtubeOFFPlayer");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An image request that is not for the main frame; its HTTP error must leave the page
        // unchanged.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.youtube.com/favicon.ico"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        client.onReceivedHttpError(web, image, new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null));
        // No URL has been loaded, so the player ignored the subresource error.
        assertNull(shadowOf(web).getLastLoadedUrl());
        // A main-frame error, by contrast, loads the bundled error page, and after that back
        // closes the player without the stop prompt.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.youtube.com/embed/new");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        host.back();
        awaitTop(PlaylistDetails.class);
    }

    @Test
    public void sathyakKriyawaLoopsTheRecordingUntilStopped() {
        tv("sathyakKriyawaCardView");
        awaitTop(SathyakKriyawa.class);
        // The recording plays through MusicService's static player, which is set to loop.
        await(() -> MusicService.player != null && MusicService.player.isPlaying());
        assertTrue(MusicService.player.isLooping());
        host.tap("playSathyakKriyawa");
        // Stopping shows up as the service leaving host.services, and the button label turns to
        // Play.
        await(() -> !host.services.containsKey(MusicService.class.getName()));
        assertEquals("Play", text("playSathyakKriyawa"));
        host.tap("playSathyakKriyawa");
        await(() -> MusicService.player != null && MusicService.player.isPlaying());
        assertEquals("Stop", text("playSathyakKriyawa"));
        host.back();
        awaitTop(TvOption.class);
        host.tap("newCardView");
        // Tapping another card on the menu stops the service that is still playing.
        await(() -> !host.services.containsKey(MusicService.class.getName()));
    }
}
