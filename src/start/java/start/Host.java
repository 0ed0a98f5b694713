package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvarel.nb_sraddha_tv.player.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system's part for the app under Robolectric, and no more: it opens the
 * activities the app starts as a back stack, runs the services it starts and binds, answers the
 * permission prompt as the user does, and gives the media player something to play. The rest is
 * the app's own classes.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A back stack. The last entry is the activity in front.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by class name, one controller per service class, as the system keeps one instance.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (browser, dialler, store), which this host does not open. */
    public final List<Intent> outside = new ArrayList<>();
    /** Every activity opened, in order. */
    public final List<Class<? extends Activity>> opened = new ArrayList<>();
    /** The system's permission prompt, while it waits for the user's answer. */
    public Intent permissionRequest;
    /**
     * The activity that asked, which later gets the answer.
     */
    private Activity permissionRequester;
    /**
     * How many toasts screen() has already reported, so each toast shows once.
     */
    private int toasts;
    /**
     * The last load seen per WebView. Weak keys let closed views go. A new load object means a new
     * page.
     */
    private final Map<WebView, Object> pageLoads = new WeakHashMap<>();

    public Host() {
        // The device plays any source for three minutes after half a second of preparation, and
        // its players refuse calls in the wrong state as real ones do.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        // (Set once MediaPlayer.create is through, whose shadow steps through states of its own.)
        ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper())
                .post(() -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)));
        // Created up front and its binder registered, so every bindService connects to this one
        // instance.
        ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class).create();
        services.put(RadioService.class.getName(), radio);
        // Any later bind gets this binder through onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.get().onBind(null));
    }

    /** Opens the launcher activity that the manifest names, as a tap on the app's icon does. */
    public Host launch(String notification) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Naming the class explicitly gives the intent a component, which open() requires.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        if (notification != null) {
            intent.putExtra("activity", notification);
        }
        open(intent);
        return this;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets millis of the app's time pass, handing on what the app starts, stops and finishes. */
    public void advance(long millis) {
        // Steps of 100 ms, so time rounds up to whole steps. 250 runs three steps, 300 ms.
        for (long passed = 0; passed < millis; passed += 100) {
            step(100);
        }
    }

    /** Lets three seconds of the app's time pass, and more until its background tasks are done. */
    public void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at least 30 rounds (3 s of app time). After that it stops once the AsyncTask pool
        // has been idle and empty for 5 rounds in a row. It never runs more than 400 rounds (40
        // s).
        for (int round = 0, quiet = 0; round < 400 && (round < 30 || quiet < 5); round++) {
            step(100);
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                // Real time, so background threads can finish while the looper's clock stands
                // still.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the app until condition holds, waiting for its background threads too; false if it never does. */
    public boolean until(BooleanSupplier condition) {
        // At most 1000 rounds of 10 ms: 10 s of app time and about 10 s of real sleep.
        for (int round = 0; round < 1000; round++) {
            step(10);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean changed = true;
        // Repeats until a pass changes nothing, since opening, starting or finishing one thing can
        // set off another.
        while (changed) {
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                open(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Services are found by the component's class name, so start intents must be
                // explicit.
                ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
                if (service == null) {
                    service = Robolectric.buildService(serviceClass(intent), intent).create();
                    services.put(intent.getComponent().getClassName(), service);
                }
                // Each start is delivered as a fresh command with start id 1.
                service.startCommand(0, 1);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                // Removed, so a later start builds and creates a new instance, as after a real
                // stop.
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
                changed = true;
            }
            // Back to front, so removing an entry does not skip the one after it.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    if (wasTop) {
                        // Only the top one was resumed, so only it needs pausing.
                        finished.pause();
                    }
                    finished.stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        // The activity below a finished top comes back to the front through
                        // restart, then resume.
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (!stack.isEmpty()) {
                // Only the WebViews of the top activity have their loads finished.
                changed |= finishPageLoads(top().getWindow().getDecorView());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The web engine's part: each new page or data loaded into a WebView finishes loading. */
    private boolean finishPageLoads(View view) {
        boolean loaded = false;
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            Object load = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : web.getLastLoadData();
            // put returns the previous load. A different object means a new load. The load is
            // recorded even without a client, so a client set later does not get it.
            if (load != null && load != pageLoads.put((WebView) view, load) && web.getWebViewClient() != null) {
                // Data loads have no URL, so they report about:blank.
                web.getWebViewClient().onPageFinished((WebView) view, load instanceof String ? (String) load : "about:blank");
                loaded = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loaded |= finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
        return loaded;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open(Intent intent) {
        // The prompt is held until answerPermission. The activity in front now is the one that
        // receives the result.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            permissionRequest = intent;
            permissionRequester = top();
            return;
        }
        ComponentName component = intent.getComponent();
        // Implicit intents and other packages' components are only recorded.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) {
                // As on a device: the old top pauses, the new one is created and resumed, then the
                // old one stops.
                previous.pause();
            }
            opened.add(type);
            // setup takes the activity through create, start, resume and visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (previous != null) {
                previous.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog showing over the top activity, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Newest first. Only a dialog that belongs to the top activity counts.
            if (dialog.isShowing() && owner(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity owner(Context context) {
        // Dialog contexts are often wrappers, such as a theme wrapper, around the activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** What the user sees in front: the dialog if one shows, else the top activity. */
    public View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Finds a shown view by its id's name or its text; name#n takes the n-th such view, from 1. */
    public View find(String what) {
        String name = what.contains("#") ? what.substring(0, what.indexOf('#')) : what;
        // "list#2" means name "list" and the second match. Without '#' the first match is taken. A
        // non-number after '#' throws.
        int index = what.contains("#") ? Integer.parseInt(what.substring(what.indexOf('#') + 1)) : 1;
        List<View> found = new ArrayList<>();
        collect(window(), name, found);
        // Null when fewer views match than asked.
        return found.size() >= index ? found.get(index - 1) : null;
    }

    private void collect(View view, String name, List<View> found) {
        // Hidden views and everything inside them are not searched.
        if (!view.isShown()) {
            return;
        }
        // Text must match whole and exactly.
        if (name.equals(idName(view)) || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }

    private String idName(View view) {
        try {
            // Ids up to 0 mean no id. Ids without a resource entry throw and count as none.
            return view.getId() <= 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Taps the named view, or the list row or clickable view that holds it. */
    public void tap(String what) {
        View view = find(what);
        if (view == null) {
            throw new IllegalArgumentException("Nothing named " + what + " shows");
        }
        while (view != null) {
            ViewParent parent = view.getParent();
            // A list row is tapped through its list, so the list's item listener fires rather than
            // the row's own click.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            // Climbs until something clickable. If nothing above is, the tap does nothing.
            view = parent instanceof View ? (View) parent : null;
        }
    }

    /** Scrolls the named list to its last row and flings on past it, as a finger does. */
    public void scroll(String what) {
        RecyclerView list = (RecyclerView) find(what);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Lets the jump lay out before the extra scroll.
        advance(100);
        // Scrolls 100 px beyond the end, so scroll listeners see movement at the last row.
        list.smoothScrollBy(0, 100);
    }

    /** Back, as the device's back key: to the dialog in front if it can be cancelled, else to the activity. */
    public void back() {
        Dialog dialog = dialog();
        // A dialog that cannot be cancelled takes the back key and nothing happens.
        if (dialog != null && shadowOf(dialog).isCancelable()) {
            dialog.cancel();
        } else if (dialog == null) {
            top().onBackPressed();
        }
    }

    /** Connects the device to a network or takes it off, as airplane mode does. */
    public void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline. That is the state CommonFunction checks first.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Answers the system's permission prompt as the user does. */
    public void answerPermission(boolean grant) {
        Intent request = permissionRequest;
        // Cleared before answering. A prompt must be pending, or the next line throws.
        permissionRequest = null;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granted app-wide, so later permission checks pass too.
            shadowOf(app).grantPermissions(names);
        }
        // Delivered to the asking activity as the system's result, with the names and one result
        // per name.
        shadowOf(permissionRequester).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The screen in front and its visible texts, [id] marking what can be tapped. */
    public String screen() {
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
        describe(top().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        // Only toasts shown since the last call are reported, and only the latest one's text.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast().replace('\n', ' ')).append('\n');
        }
        if (permissionRequest != null) {
            out.append("-- the system asks to allow ").append(String.join(", ", permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append(" (grant / deny)\n");
        }
        for (Intent intent : outside) {
            out.append("-- opened outside the app: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
        }
        // Each outside intent is reported once.
        outside.clear();
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            // For loaded data, the first src attribute's value is shown, e.g. <iframe src="a">
            // gives a. Data with no src is shown whole.
            text = "(web page: " + (web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                    : web.getLastLoadData().data.replaceAll("(?s).*src=\"([^\"]*)\".*", "$1")) + ")";
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            text = "(a list of " + ((RecyclerView) view).getAdapter().getItemCount() + " rows)";
        }
        // Ids are listed only for views that can be tapped or are lists.
        String id = view.isClickable() || view instanceof AdapterView || view instanceof RecyclerView ? idName(view) : null;
        if (!text.isEmpty() || id != null) {
            out.append("  ").append(text.replace('\n', ' ')).append(id != null ? " [" + id + "]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Closes every activity, as the system does when the app's task ends. */
    public void close() {
        while (!stack.isEmpty()) {
            // Closes from the top down, each through pause, stop and destroy.
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            // Services are destroyed only after every activity is gone.
            service.destroy();
        }
    }
}
