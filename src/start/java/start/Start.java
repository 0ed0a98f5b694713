package start;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GoogleWebStandIn;

/**
 * Starts the app under Robolectric as its users start it, with the stand-ins of stubs/ running,
 * then does the user's steps given in -Dtaps (comma-separated): a view's id name or text to tap
 * (name#n for the n-th), back, grant or deny (the permission prompt), offline or online (the
 * device's network), scroll:NAME (that list to its end), wait:MILLIS. After the
 * splash and after each step it prints the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Each default yields to a -D given on the command line, so another database, storage
        // folder, video list or stream can be used without editing this.
        setDefault("firebase.database.file", "start/database.json");
        setDefault("firebase.storage.dir", "start/storage");
        setDefault("standin.videos.file", "start/videos.json");
        setDefault("radio.stream.url", "http://localhost/radio");
        GoogleWebStandIn.start();
        Host host = new Host().launch(System.getProperty("notification"));
        // The splash is still in front at 1900 ms and has handed over to home by 2100 ms, so 2500
        // ms always lands on home.
        host.advance(2500);
        host.settle();
        System.out.print(host.screen());
        for (String step : System.getProperty("taps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            if (step.equals("back")) {
                host.back();
            } else if ((step.equals("grant") || step.equals("deny")) && host.permissionRequest != null) {
                host.answerPermission(step.equals("grant"));
            } else if (step.equals("offline") || step.equals("online")) {
                host.setOnline(step.equals("online"));
            } else if (step.startsWith("wait:")) {
                host.advance(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("scroll:") && host.find(step.substring(7)) instanceof RecyclerView) {
                host.scroll(step.substring(7));
            } else if (host.find(step) != null) {
                host.tap(step);
            } else {
                System.out.println("(nothing named " + step + " shows)");
                // A step that finds nothing is neither settled nor printed, so the last screen
                // shown stays current.
                continue;
            }
            host.settle();
            // Going back from the last screen empties the stack. Nothing after that can be tapped,
            // so the run ends here.
            if (host.stack.isEmpty()) {
                System.out.println("(the app has closed)");
                return;
            }
            System.out.print(host.screen());
        }
    }

    private static void setDefault(String name, String value) {
        if (System.getProperty(name) == null) {
            System.setProperty(name, value);
        }
    }
}
