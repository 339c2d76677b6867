/*
 * Drives the app in place of Flutter's Dart side and a user. start() hooks DartExecutor and
 * launches MainActivity; exec() turns each launcher line into a call, an answer, a tap or a device
 * command, then pump() runs the main looper until no activity starts or finishes. Calls from the
 * app toward Dart wait in pending and are answered oldest first. screens is the activity stack
 * this host keeps itself, and each activity's result goes back to its caller through
 * ShadowActivity.receiveResult.
 */
package com.ixlebex.fixed_assets.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.Utils;
import com.ixlebex.fixed_assets.MainActivity;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Dart side and the user's hands: starts AssetApplication and MainActivity, runs the launcher's
 * commands, answers the app's calls toward Dart and prints what the app shows and sends. The
 * launcher (ShellHost) and the tests both drive the app through it.
 */
public class Host {
    /** A device command of the launcher (`printer …`, `rfid …`, `scan …`). */
    public interface DeviceCommand {
        void run(Host host, String args) throws Exception;
    }

    private static final class Pending {
        final String engine;
        final MethodChannel.Result result;

        Pending(String engine, MethodChannel.Result result) {
            this.engine = engine;
            this.result = result;
        }
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
        }
    }

    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final Deque<Pending> pending = new ArrayDeque<>();
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final Map<String, DeviceCommand> devices = new HashMap<>();
    /** The activity that started each intent: its result goes back there. */
    private final Map<Intent, Activity> starters = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Instrumentation.ActivityMonitor startWatch = new Instrumentation.ActivityMonitor() {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
            if (who instanceof Activity) {
                starters.put(intent, (Activity) who);
            }
            return null; // the start goes on
        }
    };
    private MainActivity main;
    /** An intent for another app waiting for its answer: no screen, only the caller and the intent. */
    private Screen otherApp;

    public Host(PrintStream out) {
        this.out = out;
        Devices.register(this);
    }

    public void addDevice(String name, DeviceCommand command) {
        devices.put(name, command);
    }

    public void start() throws Exception {
        DartExecutor.dartSide = this::onDartCall;
        // a device creates the manifest's providers at start, blankj's among them; Robolectric does not
        Utils.init(RuntimeEnvironment.getApplication());
        addInstaller();
        ShadowInstrumentation.getInstrumentation().addMonitor(startWatch);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        screens.push(new Screen(controller, null, null));
        pump();
        print("READY app=" + RuntimeEnvironment.getApplication().getClass().getName()
                + " activity=" + main.getClass().getSimpleName()
                + " device=" + Build.MANUFACTURER + " " + Build.MODEL);
    }

    /** The system's package installer, which opens an APK the app hands it. */
    private static void addInstaller() throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        packages.addIntentFilterForActivity(installer, filter);
    }

    public void stop() {
        while (!screens.isEmpty()) {
            screens.pop().controller.pause().stop().destroy();
        }
        DartExecutor.dartSide = null;
        ShadowInstrumentation.getInstrumentation().removeMonitor(startWatch);
    }

    public MainActivity mainActivity() {
        return main;
    }

    public Activity topActivity() {
        return screens.peek().controller.get();
    }

    /** What the host has printed so far, one entry a line. */
    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** The last printed line starting with the prefix, or null. */
    public synchronized String last(String prefix) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i);
            }
        }
        return null;
    }

    public synchronized void print(String line) {
        lines.add(line);
        if (out != null) {
            out.println(line);
            out.flush();
        }
    }

    /** Runs one launcher command; false on quit. */
    public boolean exec(String line) {
        line = line.trim();
        if (line.isEmpty()) {
            return true;
        }
        String[] parts = line.split("\\s+", 2);
        String cmd = parts[0];
        String args = parts.length > 1 ? parts[1] : "";
        try {
            switch (cmd) {
                case "call": call(args); break;
                case "answer": answer(args); break;
                case "fail": fail(args); break;
                case "listen": listen(args); break;
                case "screen": screen(); break;
                case "click": click(args); break;
                case "type": type(args); break;
                case "enter": enter(args); break;
                case "item": item(args); break;
                case "back": back(); break;
                case "wait": waitFor(Long.parseLong(args.trim())); break;
                case "broadcast": broadcast(args); break;
                case "quit": print("bye"); return false;
                default:
                    DeviceCommand device = devices.get(cmd);
                    if (device == null) {
                        print("unknown command: " + cmd);
                    } else {
                        device.run(this, args);
                    }
            }
        } catch (Exception e) {
            print("failed " + e);
        }
        pump();
        return true;
    }

    // ---- Dart ----

    private FlutterEngine engine(String id) {
        if (id == null) {
            return main.getFlutterEngine();
        }
        FlutterEngine engine = FlutterEngineCache.getInstance().get(id);
        if (engine == null) {
            throw new IllegalArgumentException("no engine " + id);
        }
        return engine;
    }

    /** `call [@ENGINE] CHANNEL METHOD JSON` */
    private void call(String args) throws Exception {
        String engineId = null;
        if (args.startsWith("@")) {
            String[] split = args.split("\\s+", 2);
            engineId = split[0].substring(1);
            args = split.length > 1 ? split[1] : "";
        }
        String[] parts = args.split("\\s+", 3);
        Object arguments = Json.parse(parts.length > 2 ? parts[2] : null);
        engine(engineId).getDartExecutor().callFromDart(parts[0], parts[1], arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print("reply " + Json.write(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                print("notImplemented");
            }
        });
    }

    private void onDartCall(DartExecutor executor, String channel, String method, Object arguments,
            MethodChannel.Result result) {
        String id = FlutterEngineCache.getInstance().idOf(executor);
        String engine = id == null ? "" : "@" + id + " ";
        synchronized (this) {
            if (result != null) {
                pending.add(new Pending(engine, result));
            }
        }
        print("dart " + engine + channel + " " + method + " " + Json.write(arguments));
    }

    /** `answer JSON`: answers the oldest pending call toward Dart. */
    public void answer(String json) throws Exception {
        Pending call = nextPending();
        if (call != null) {
            call.result.success(Json.parse(json));
        }
    }

    /** `fail CODE MESSAGE` */
    private void fail(String args) {
        Pending call = nextPending();
        if (call != null) {
            String[] parts = args.split("\\s+", 2);
            call.result.error(parts[0], parts.length > 1 ? parts[1] : null, null);
        }
    }

    private synchronized Pending nextPending() {
        Pending call = pending.poll();
        if (call == null) {
            print("nothing to answer");
        }
        return call;
    }

    /** `listen [@ENGINE] CHANNEL` */
    private void listen(String args) {
        String engineId = null;
        if (args.startsWith("@")) {
            String[] split = args.split("\\s+", 2);
            engineId = split[0].substring(1);
            args = split[1];
        }
        String channel = args.trim();
        boolean listening = engine(engineId).getDartExecutor().listen(channel, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                print("event " + channel + " " + Json.write(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print("event-error " + channel + " " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                print("event-end " + channel);
            }
        });
        print(listening ? "listening " + channel : "no stream on " + channel);
    }

    // ---- screens ----

    /** Runs the main looper and follows the activities that start and finish. */
    public void pump() {
        // Gives up after 20 looper rounds even if activities keep starting or finishing, unlike a
        // device, which would keep following them.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!launchStarted() && !closeFinished()) {
                return;
            }
        }
    }

    /** Launches each started activity with the activity that started it (none for a context's start). */
    private boolean launchStarted() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Robolectric logs each start in its app-wide queue and again in its for-result queue
            shadowOf(main).getNextStartedActivityForResult();
            changed |= launch(starters.remove(intent), intent);
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private boolean launch(Activity caller, Intent intent) {
        Class<? extends Activity> type = null;
        if (intent.getComponent() != null) {
            try {
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            print("intent " + intent.getAction() + " " + intent.getDataString() + " " + intent.getType());
            // An intent naming no class of this app is only printed: no other app runs. It waits
            // in otherApp until answerOtherApp delivers a result to the caller.
            if (caller != null) {
                otherApp = new Screen(null, caller, intent);
            }
            return false;
        }
        screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, intent));
        return true;
    }

    /** The latest intent the app started for another app's answer, or null. */
    public Intent otherAppRequest() {
        return otherApp == null || otherApp.caller.isFinishing() ? null : otherApp.intent;
    }

    /** That app's answer: the result goes to the activity that started the intent, with its request code. */
    public void answerOtherApp(int resultCode, Intent data) {
        Screen request = otherApp;
        otherApp = null;
        shadowOf(request.caller).receiveResult(request.intent, resultCode, data);
    }

    private boolean closeFinished() {
        Screen top = screens.peek();
        // The first screen, built in start() with neither a caller nor an intent, is never popped
        // here, so a finishing MainActivity stays on the stack.
        if (top == null || top.caller == null && top.intent == null || !top.controller.get().isFinishing()) {
            return false;
        }
        screens.pop();
        Activity activity = top.controller.get();
        if (top.caller != null && !top.caller.isFinishing()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(top.caller).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        top.controller.pause().stop().destroy();
        return true;
    }

    private Dialog shownDialog() {
        // the latest dialog still shown: a progress dialog stays under a loading one that has closed
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The latest popup still shown, put on the screen: Robolectric's PopupWindow adds no window. */
    private PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        View decor = popup.getContentView().getRootView();
        if (decor.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            params.width = popup.getWidth();
            params.height = popup.getHeight();
            topActivity().getWindowManager().addView(decor, params);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return popup;
    }

    private View root() {
        PopupWindow popup = shownPopup();
        if (popup != null) {
            return popup.getContentView().getRootView();
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return topActivity().getWindow().getDecorView();
    }

    /** `screen`: the top activity, popup or dialog and its shown views. */
    private void screen() {
        Activity activity = topActivity();
        if (activity instanceof FlutterActivity && !(activity instanceof MainActivity)) {
            FlutterEngine engine = ((FlutterActivity) activity).getFlutterEngine();
            String id = FlutterEngineCache.getInstance().idOf(engine.getDartExecutor());
            print("screen flutter @" + id + " route " + engine.getNavigationChannel().getInitialRoute());
            return;
        }
        PopupWindow popup = shownPopup();
        Dialog dialog = shownDialog();
        print("screen " + activity.getClass().getSimpleName()
                + (popup != null ? " popup " + popup.getClass().getSimpleName()
                : dialog != null ? " dialog " + dialog.getClass().getSimpleName() : ""));
        describe(root());
    }

    private void describe(View view) {
        if (!view.isShown()) {
            return;
        }
        String name = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (name != null || text != null && text.length() > 0) {
            StringBuilder line = new StringBuilder("  ").append(name == null ? "-" : name)
                    .append(' ').append(view.getClass().getSimpleName());
            if (text != null) {
                line.append(" \"").append(text).append('"');
            }
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                line.append(" checked");
            }
            if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
                line.append(" progress=").append(((ProgressBar) view).getProgress());
            }
            if (view instanceof WebView) {
                line.append(PageCommand.state((WebView) view));
            }
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                line.append(" items=").append(((RecyclerView) view).getAdapter().getItemCount());
            }
            print(line.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The shown view with that id name (PARENT/ID: inside that parent), in the top popup, dialog or activity. */
    public View find(String name) {
        View view = locate(name);
        if (!view.isShown()) {
            throw new IllegalArgumentException("view " + name.trim() + " is hidden");
        }
        return view;
    }

    /** The view with that id name (PARENT/ID: inside that parent), a shown one first. */
    private View locate(String name) {
        View view = root();
        for (String part : name.trim().split("/")) {
            View found = find(view, part, true);
            view = found != null ? found : find(view, part, false);
            if (view == null) {
                throw new IllegalArgumentException("no view " + name);
            }
        }
        return view;
    }

    private static View find(View view, String name, boolean shown) {
        if ((view.isShown() || !shown) && name.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** `click ID`: a tap, which a disabled or hidden view ignores. */
    private void click(String id) {
        View view = locate(id);
        if (!view.isShown() || !view.isEnabled()) {
            print("not clicked: " + id.trim() + (view.isShown() ? " is disabled" : " is hidden"));
        } else {
            view.performClick();
        }
    }

    /** `type ID TEXT` */
    private void type(String args) {
        String[] parts = args.split("\\s+", 2);
        ((EditText) find(parts[0])).setText(parts.length > 1 ? parts[1] : "");
    }

    /** `enter ID`: the keyboard's action key (the field's imeOptions action: search, done, next…). */
    private void enter(String id) {
        TextView field = (TextView) find(id);
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info);
        field.onEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
    }

    /** `item LIST POSITION` */
    private void item(String args) {
        String[] parts = args.split("\\s+");
        View list = find(parts[0]);
        int position = Integer.parseInt(parts[1]);
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            pump();
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View child = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(child, position, adapterView.getItemIdAtPosition(position));
        }
    }

    private void back() {
        PopupWindow popup = shownPopup();
        Dialog dialog = shownDialog();
        if (popup != null && popup.isFocusable()) {
            popup.dismiss();
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else {
            // With no focusable popup and no shown dialog, back goes to the top activity's
            // onBackPressed; if that activity finishes, pump() then closes it.
            topActivity().onBackPressed();
        }
    }

    /** `wait MS`: lets background work and the main looper's clock run that long. */
    public void waitFor(long millis) throws InterruptedException {
        // Sleeps in real time, 10 ms a step, and moves the looper clock by the same 10 ms each
        // step, so a 1000 ms wait is about 100 steps. Delayed messages run at the step that
        // reaches them, not at their exact time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        pump();
    }

    /** `broadcast ACTION [JSON extras]`: a broadcast from the system or another app. */
    @SuppressWarnings("unchecked")
    private void broadcast(String args) throws Exception {
        String[] parts = args.split("\\s+", 2);
        Intent intent = new Intent(parts[0]);
        Object extras = Json.parse(parts.length > 1 ? parts[1] : null);
        if (extras instanceof Map) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) extras).entrySet()) {
                // Each extra is stored as a String via String.valueOf, so JSON 5 arrives as "5",
                // unlike a real sender's typed extras.
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
            intent.putExtras(bundle);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
