/*
 * Part of the device stand-in (stubs/device): the phone and the person using it. It starts the app through its
 * launcher intent (or a named activity with extras), plays a script of steps from a file and after each step saves
 * the screen as a PNG (a WebView's local page drawn by headless Chromium, if installed) and the visible views as text
 * under target/device. Like the system it starts the activities the app asks for, finishes them, brings back the one
 * below with its result, runs the services the app starts and asks for permissions. Not a test:
 * surefire leaves it out unless named:  mvn -B test -Dtest=DeviceRun -Ddevice.script=stubs/device/start.script
 */
package com.synomex.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Plays a device script (-Ddevice.script; one step a line, # starts a comment, "quoted text" may hold spaces):
 * <pre>
 *   start | start .Activity name=value n:int=1 f:bool=true t:long=2 @data=uri   launcher / named activity
 *   tap id-name | tap "text"          a touch on the middle of the view with that id (or text, hint, description)
 *   type id-name|"hint" "text"        text typed into a field
 *   menu id-name|"title"              an options (or toolbar) menu item
 *   back                              the back key
 *   allow | deny                      the answer to the system's permission question
 *   wait seconds | wait Activity|"text" [seconds]   time passes / until that screen or text shows (60 s)
 *   url /hook | url https://...       the web page navigates there (the app's WebViewClient decides)
 *   shot                              nothing; the screen is saved as after every step
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {
    /** An activity on the back stack, who waits for its result, whether it is in front, the result it gets. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        int requestCode;
        boolean resumed = true;
        Runnable result;
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> notes = new ArrayList<>();
    private final Map<WebView, String> pages = new IdentityHashMap<>();
    private final Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private final File out = new File("target/device");
    private int toasts = ShadowToast.shownToastCount();
    private Consumer<Boolean> permission;

    @Test
    public void play() throws Exception {
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }
        int n = 0;
        File script = new File(System.getProperty("device.script", "stubs/device/start.script"));
        for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            if ((line = line.trim()).isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> step = new ArrayList<>();
            for (Matcher m = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+").matcher(line); m.find(); ) {
                step.add(m.group());
            }
            String failure = null;
            try {
                play(step);
            } catch (Exception | AssertionError e) {
                failure = e.toString();
                e.printStackTrace(System.out);
            }
            String name = line.replaceAll("[^A-Za-z0-9._]+", "-").replaceAll("^-|-$", "");
            save(String.format("%02d-%s", ++n, name.substring(0, Math.min(40, name.length()))), line, failure);
            if (failure != null) {
                fail("step `" + line + "`: " + failure);
            }
        }
    }

    private void play(List<String> step) throws Exception {
        String verb = step.get(0), arg = step.size() > 1 ? step.get(1) : null;
        if (verb.equals("start")) {
            start(step);
        } else if (verb.equals("tap")) {
            View v = find(arg, true);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            run(0.1, null);
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        } else if (verb.equals("type")) {
            View field = find(arg, true);
            field.requestFocus();
            ((TextView) field).setText(unquote(step.get(2)));
        } else if (verb.equals("menu")) {
            menu(arg);
        } else if (verb.equals("back")) {
            List<View> windows = windows();
            View top = windows.get(windows.size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            run(0.1, null);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (verb.equals("allow") || verb.equals("deny")) {
            if (permission == null) {
                throw new AssertionError("the system asks for no permission");
            }
            permission.accept(verb.equals("allow"));
            permission = null;
        } else if (verb.equals("wait")) {
            if (arg.matches("[0-9.]+")) {
                run(Double.parseDouble(arg), null);
            } else if (!run(step.size() > 2 ? Double.parseDouble(step.get(2)) : 60, () -> arg.startsWith("\"")
                    ? find(arg, false) != null : !stack.isEmpty() && top().getClass().getName().matches("(.*\\.)?" + arg))) {
                throw new AssertionError(arg + " did not show");
            }
            return;
        } else if (verb.equals("url")) {
            WebView web = null;
            for (View v : views(windows(), true)) {
                web = v instanceof WebView ? (WebView) v : web;
            }
            if (web == null) {
                throw new AssertionError("no web page on the screen");
            }
            String url = arg.contains(":") || web.getUrl() == null ? arg : URI.create(web.getUrl()).resolve(arg).toString();
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url);
            }
        } else if (!verb.equals("shot")) {
            throw new IllegalArgumentException("unknown step " + verb);
        }
        run(1, null);
    }

    // ---- the system's part: activities started, finished and brought back; permissions asked ----

    private Activity top() {
        return stack.peek().controller.get();
    }

    private void start(List<String> step) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (step.size() > 1) {
            String name = step.get(1);
            intent = new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            for (String extra : step.subList(2, step.size())) {
                String[] kv = unquote(extra).split("=", 2);
                String key = kv[0].replaceAll(":.*", ""), type = kv[0].replaceAll("^[^:]*:?", "");
                if (key.equals("@data")) {
                    intent.setData(Uri.parse(kv[1]));
                } else if (type.equals("int") || type.equals("long") || type.equals("bool")) {
                    intent.putExtra(key, type.equals("int") ? Integer.parseInt(kv[1])
                            : type.equals("long") ? Long.parseLong(kv[1]) : Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(key, kv[1]);
                }
            }
        }
        launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
    }

    private void launch(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && !stack.isEmpty()) {
            Activity asker = top();
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            notes.add("the system asks to allow " + String.join(", ", names) + " (steps: allow | deny)");
            permission = granted -> {
                int[] results = new int[names.length];
                Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (granted) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                }
                shadowOf(asker).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                        Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            };
            return;
        }
        ComponentName component = intent.getComponent();
        ResolveInfo info = component != null ? null : app.getPackageManager().resolveActivity(intent, 0);
        if (component == null && (info == null || !info.activityInfo.packageName.equals(app.getPackageName()))) {
            notes.add("handed to another app: " + intent);
            return;
        }
        String name = component != null ? component.getClassName() : info.activityInfo.name;
        int flags = intent.getFlags();
        for (Screen s : stack) {
            Activity a = s.controller.get();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                a.finish();
            } else if (a.getClass().getName().equals(name) && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && s == stack.peek())) {
                for (Screen above : stack) {
                    if (above == s) {
                        break;
                    }
                    above.controller.get().finish();
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    s.controller.newIntent(intent);
                    return;
                }
                a.finish();
                break;
            }
        }
        Screen below = stack.peek();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Screen s = new Screen();
        s.controller = Robolectric.buildActivity(ReflectionHelpers.loadClass(getClass().getClassLoader(), name)
                .asSubclass(Activity.class), intent).setup();
        s.caller = below;
        s.requestCode = requestCode;
        stack.push(s);
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Starts what the app asked for, ends what it finished and brings the new top back (after its result). */
    private void follow() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadow.getNextStartedActivityForResult()) != null; ) {
            started.add(0, s);
        }
        shadow.clearNextStartedActivities();
        // the system runs the services the app starts (SynomexService owns the socket's event listener)
        for (Intent service; (service = shadow.getNextStartedService()) != null; ) {
            android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(service, 0);
            if (found == null) {
                continue; // no such service on this phone
            }
            String name = found.serviceInfo.name;
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("no service " + name, e);
                }
            }
            services.get(name).withIntent(service).startCommand(0, services.size());
        }
        for (ShadowActivity.IntentForResult s : started) {
            launch(s.intent, s.requestCode);
        }
        for (Screen s : new ArrayList<>(stack)) {
            Activity activity = s.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            stack.remove(s);
            if (s.caller != null && s.requestCode >= 0) {
                int code = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                s.caller.result = () -> shadowOf(s.caller.controller.get()).callOnActivityResult(s.requestCode, code, data);
            }
            if (s.resumed) {
                s.controller.pause();
            }
            s.controller.stop().destroy();
            for (View root : roots()) {
                if (root == activity.getWindow().peekDecorView() || activityOf(root.getContext()) == activity) {
                    activity.getWindowManager().removeViewImmediate(root);
                }
            }
        }
        Screen top = stack.peek();
        if (top != null && !top.resumed) {
            top.controller.restart();
            if (top.result != null) {
                top.result.run();
                top.result = null;
            }
            top.controller.resume().visible();
            top.resumed = true;
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Time passes on the main looper (and in real time for the app's threads) until the condition holds. */
    private boolean run(double seconds, BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            follow();
            // the WebView engine's part: a page the app loaded finishes loading (javascript: URLs run in the page)
            for (View v : views(windows(), false)) {
                String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
                WebViewClient client = url == null ? null : shadowOf((WebView) v).getWebViewClient();
                if (url != null && !url.startsWith("javascript:") && !url.equals(pages.put((WebView) v, url)) && client != null) {
                    client.onPageStarted((WebView) v, url, null);
                    client.onPageFinished((WebView) v, url);
                }
            }
            if (until != null && until.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return until == null;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    // ---- the person's part: what is on the screen, menus ----

    /** The top activity's window and the windows shown above it (dialogs), bottom first. */
    private List<View> windows() {
        List<View> roots = roots(), shown = new ArrayList<>();
        View decor = stack.isEmpty() ? null : top().getWindow().peekDecorView();
        for (View root : roots.subList(Math.max(0, roots.indexOf(decor)), roots.size())) {
            if (root.isShown() && root.getWidth() > 0) {
                shown.add(root);
            }
        }
        return shown;
    }

    private static List<View> roots() {
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    /** The views of the windows, each before its children; only the VISIBLE ones if asked. */
    private static List<View> views(List<View> windows, boolean visible) {
        List<View> views = new ArrayList<>();
        Deque<View> todo = new ArrayDeque<>(windows);
        while (!todo.isEmpty()) {
            View v = todo.pollFirst();
            if (v.getVisibility() == View.VISIBLE || !visible) {
                views.add(v);
                for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
                    todo.addFirst(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return views;
    }

    /** The view on screen with that id name, or ("quoted") with that text, hint or description; topmost first. */
    private View find(String what, boolean required) {
        List<View> views = views(windows(), true);
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if ((what.startsWith("\"") ? unquote(what).equalsIgnoreCase(label(v)) : what.equals(name(v.getId())))
                    && v.getGlobalVisibleRect(new Rect())) {
                return v;
            }
        }
        if (required) {
            throw new AssertionError("no view " + what + " on the screen");
        }
        return null;
    }

    private static String label(View v) {
        CharSequence s = v instanceof TextView ? ((TextView) v).getText() : null;
        s = (s == null || s.length() == 0) && v instanceof TextView ? ((TextView) v).getHint() : s;
        s = s == null || s.length() == 0 ? v.getContentDescription() : s;
        return s == null ? null : s.toString().trim();
    }

    private String name(int id) {
        try {
            return id == View.NO_ID || id == 0 ? null : app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    private static String unquote(String s) {
        return s.replace("\"", "");
    }

    /** An options menu item (as the overflow lists it) or an item of a toolbar's own menu. */
    private void menu(String what) {
        Activity activity = top();
        Menu options = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
        MenuItem item = item(options, what);
        if (item != null) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            return;
        }
        for (View v : views(windows(), true)) {
            Menu bar = v instanceof androidx.appcompat.widget.Toolbar ? ((androidx.appcompat.widget.Toolbar) v).getMenu()
                    : v instanceof android.widget.Toolbar ? ((android.widget.Toolbar) v).getMenu() : null;
            if (bar != null && (item = item(bar, what)) != null) {
                bar.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + what);
    }

    private MenuItem item(Menu menu, String what) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i), sub = item.hasSubMenu() ? item(item.getSubMenu(), what) : null;
            if (what.startsWith("\"") ? unquote(what).equalsIgnoreCase(String.valueOf(item.getTitle()))
                    : what.equals(name(item.getItemId()))) {
                return item;
            }
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    // ---- what the screen shows: a PNG and the visible views as text ----

    private void save(String name, String step, String failure) throws Exception {
        List<View> windows = windows();
        String what = (stack.isEmpty() ? "no activity" : top().getClass().getName())
                + (windows.size() > 1 ? " and " + (windows.size() - 1) + " window(s) above it" : "");
        StringBuilder text = new StringBuilder("# Device stand-in: the screen after step `" + step + "`: " + what
                + ".\n# Visible views, one a line: class #id-name \"text\" [left,top][right,bottom] in screen pixels.\n");
        text.append(failure != null ? "STEP FAILED: " + failure + "\n" : "");
        for (String note : notes) {
            text.append("NOTE: ").append(note).append('\n');
        }
        notes.clear();
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            text.append("TOAST: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (!windows.isEmpty()) {
            View base = windows.get(0);
            Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            for (View root : windows) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                Rect at = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(),
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
                if (root != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                canvas.save();
                canvas.translate(at.left, at.top);
                root.draw(canvas);
                drawPages(root, canvas, text);
                canvas.restore();
                text.append("== window ").append(root == base ? what.replaceAll(" and .*", "") : "above it: " + lp.getTitle())
                        .append(" at ").append(at.toShortString()).append('\n');
                describe(root, at, 0, text);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            Files.write(new File(out, name + ".png").toPath(), titled(png.toByteArray(), "Device stand-in screenshot after step `"
                    + step + "`: " + what + (failure != null ? " (step failed)" : "")));
        }
        Files.write(new File(out, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("device: " + name + (failure != null ? " FAILED " + failure : ""));
    }

    /**
     * The phone's WebView renderer: a WebView draws nothing under Robolectric, so each visible one showing a local
     * (file://) page has that page drawn by headless Chromium at its size on screen. Without Chromium: a NOTE only.
     * No network: local pages only.
     */
    private void drawPages(View root, Canvas canvas, StringBuilder text) throws Exception {
        File chromium = new File("/usr/bin/chromium");
        for (View v : views(Collections.singletonList(root), true)) {
            String url = v instanceof WebView ? pages.getOrDefault(v, ((WebView) v).getUrl()) : null;
            if (url == null || !url.startsWith("file:") || !v.isShown()) {
                continue;
            }
            if (!chromium.canExecute()) {
                text.append("NOTE: the page ").append(url).append(" was not drawn (no ").append(chromium)
                        .append(": apt-get install chromium)\n");
                continue;
            }
            File dir = Files.createTempDirectory("device-web").toFile(), png = new File(dir, "page.png");
            // its size on screen: Robolectric measures a WebView but leaves its frame at 0x0
            int w = v.getWidth() > 0 ? v.getWidth() : v.getMeasuredWidth();
            int h = v.getHeight() > 0 ? v.getHeight() : v.getMeasuredHeight();
            float density = v.getResources().getDisplayMetrics().density;
            Process p = new ProcessBuilder(chromium.getPath(), "--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-quic", "--no-first-run", "--disable-background-networking", "--disable-component-update",
                    "--disable-sync", "--user-data-dir=" + new File(dir, "profile"), "--hide-scrollbars",
                    "--force-device-scale-factor=" + density,
                    "--window-size=" + Math.round(w / density) + "," + Math.round(h / density),
                    "--screenshot=" + png, url).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) {
                p.destroyForcibly();
            }
            byte[] bytes = png.isFile() ? Files.readAllBytes(png.toPath()) : new byte[0];
            Bitmap page = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
            if (page == null) {
                text.append("NOTE: the page ").append(url).append(" was not drawn (chromium made no screenshot)\n");
                continue;
            }
            int[] at = new int[2];
            v.getLocationInWindow(at);
            canvas.drawBitmap(page, null, new Rect(at[0], at[1], at[0] + w, at[1] + h), null);
        }
    }

    private void describe(View v, Rect window, int depth, StringBuilder text) throws Exception {
        Rect r = new Rect();
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) && !(v instanceof WebView)) {
            return;
        }
        r.offset(window.left, window.top);
        String type = v.getClass().getName(), id = name(v.getId()), label = label(v);
        text.append("  ".repeat(depth)).append(type.substring(type.lastIndexOf('.') + 1));
        text.append(id != null ? " #" + id : "");
        text.append(label != null && !label.isEmpty() ? " \"" + label.replace("\n", "\\n") + '"' : "");
        text.append(v instanceof Checkable ? ((Checkable) v).isChecked() ? " checked" : " unchecked" : "");
        if (v instanceof WebView) {
            // the page it shows is named too (title from the page's file)
            String url = ((WebView) v).getUrl(), title = ((WebView) v).getTitle();
            if (title == null || title.equals(url)) {
                File page = new File(url != null && url.startsWith("file:") ? Uri.parse(url).getPath() : "");
                Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(
                        page.isFile() ? new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8) : "");
                title = m.find() ? m.group(1).trim() : null;
            }
            text.append(" page=").append(url).append(" title=\"").append(title).append('"');
        }
        text.append(' ').append(r.toShortString()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            describe(((ViewGroup) v).getChildAt(i), window, depth + 1, text);
        }
    }

    /** The PNG with a tEXt "Title" chunk right after its header, saying what it shows. */
    private static byte[] titled(byte[] png, String title) throws Exception {
        byte[] type = "tEXt".getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = ("Title\0" + title.replaceAll("[^\\x20-\\x7e]", "?")).getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(png, 0, 33);
        out.writeInt(data.length);
        out.write(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
        out.write(png, 33, png.length - 33);
        return bytes.toByteArray();
    }
}
