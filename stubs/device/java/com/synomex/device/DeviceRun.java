/*
 * Part of the device stand-in (stubs/device): the phone and the person using it. It starts the app through its
 * launcher intent (or a named activity with extras), plays a script of steps from a file and after each step saves
 * the screen as a PNG (a WebView's local page drawn by headless Chromium, if installed) and the visible views as text
 * under target/device. Like the system it starts the activities the app asks for, finishes them, brings back the one
 * below with its result, runs the services the app starts and asks for permissions; it also plays the phone's other
 * parts: the web page's script, other apps (a mail app, an SMS app, a picker answering the app's requests), the
 * address book, push messages, notifications and the network. The app's log goes to the run's output. Not a test:
 * surefire leaves it out unless named:  mvn -B test -Dtest=DeviceRun -Ddevice.script=stubs/device/start.script
 */
package com.synomex.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.Selection;
import android.text.TextUtils;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Plays a device script (-Ddevice.script; one step a line, # starts a comment, "quoted text" may hold spaces):
 * <pre>
 *   start | start .Activity name=value n:int=1 f:bool=true t:long=2 @data=uri   launcher / named activity
 *   start [.Activity] @action=android.intent.action.SEND @type=image/png @text="..." @stream=uri [@stream=uri...]
 *                                     a share from another app (no name: the system picks this app's activity);
 *                                     @stream is EXTRA_STREAM (with ACTION_SEND_MULTIPLE an ArrayList of them all)
 *   tap id-name | tap "text"          a touch on the middle of the view with that id (or text, hint, description);
 *                                     a field touched takes the focus (the window in front has the window focus)
 *   longpress id-name | "text"        a touch held there (a row's long-press)
 *   drag id-name|"text" id-name|"text" [handle-id]   a finger holds the first view's row (on the row's view with
 *                                     that handle id, if named), moves it over time to the second view's row's place
 *                                     and lifts: touch events, so the list's own touch code (a drag started by a long
 *                                     press or by a touch on the handle) reorders the rows
 *   action id-name|"title"            an item of the contextual action bar that a long-press opened
 *   ime id-name done|search|send|go|next   the keyboard's action key on that field
 *   scroll id-name | "text"           the list or page (vertical or horizontal) around that view is scrolled until
 *                                     it shows; rows sharing that id, the last already whole on screen: the list
 *                                     scrolls on to the next row (repeat the step to walk along a list)
 *   scroll up|down id-name            a finger flicks that list towards its top (bottom) until it is there: touch
 *                                     events, so the app's scroll listeners hear it (e.g. a chat loads earlier rows)
 *   pull id-name                      pull-to-refresh on that SwipeRefreshLayout (a disabled one does nothing)
 *   js method [arg...]                the page's script calls Android.method(arg...) on a Looper thread of its own
 *                                     (as WebView's bridge thread); an arg is a "quoted text" or a word, e.g. JSON
 *                                     with no space outside its strings; the scripts the app runs in its pages
 *                                     (evaluateJavascript, loadUrl("javascript:...")) show in the .txt; in an arg,
 *                                     @name({json}) is the answer of the page's own call to the replacement server
 *                                     (POST {REST host}/name with that JSON body), e.g. loginNativeCall
 *                                     {"response":@loginV2({"email":"alice@app.example","password":"alice-pass"})}
 *   pick uri | pick cancel            the other app (gallery, file picker, camera) answers the app's last request for a
 *                                     result: RESULT_OK with that uri (a camera writes it to EXTRA_OUTPUT) or cancelled
 *   contacts "Name|email|phone"...    the address book (com.android.contacts) holds these people too
 *   push key=value...                 a push message arrives (the c2dm RECEIVE broadcast with these extras; a value
 *                                     is a "quoted text" or a word, as a js arg)
 *   notification                      a tap on the newest notification (posted ones show in the .txt)
 *   network off|on                    the phone loses / regains its network (new connections fail while off, and
 *                                     the app's open socket.io connection is lost; on: the app reconnects itself)
 *   type id-name|"hint" "text"        text typed into a field, over its text, the cursor after it (a RichEditor,
 *                                     or the layout holding one: its page reports the text as its script does on each
 *                                     change, re-callback://)
 *   menu id-name|"title"              an item of the menu on the screen (a toolbar's or the action bar's, its
 *                                     overflow too; else the options menu the activity built)
 *   (a tap, type or menu step on a disabled view or item does nothing, as on a phone; the .txt marks it disabled)
 *   back                              the back key
 *   allow | deny                      the answer to the system's permission question
 *   wait seconds | wait Activity|"text" [seconds]   time passes / until that screen or text shows (60 s)
 *   url /hook | url https://...       the web page navigates there (the app's WebViewClient decides)
 *   shot                              nothing; the screen is saved as after every step
 * </pre>
 * The phone has a mail app and an SMS app: what the app hands them (mailto:, ACTION_SEND, ACTION_SENDTO, a chooser)
 * shows in the .txt with its extras and its data as given (a dial's tel: number unmasked); and a camera, which takes
 * ACTION_IMAGE_CAPTURE and answers as the step pick says.
 * Its media player and MediaMetadataRetriever (DeviceMedia) know a file's real duration (MPEG-4, WAV); what the player
 * loads shows in the .txt, and so does a field's error. Each toast shows in the .txt with its own text. Dialogs show
 * above their activity, also one shown in onResume before the activity's own window was added. As on a phone, an
 * activity's current focus is its window's focused view, a new screen's first frame (its layout, its options menu)
 * comes before what other threads send to the main thread meanwhile (a network answer), a Spinner tells its listener
 * of a selection at its layout, with the row's view, and an exception the app throws on the main thread goes to
 * the default uncaught-exception handler (the app's may hand a report to the mail app: see the .txt); then the app's
 * process ends, and the run with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class, qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {DeviceWebView.class, DeviceMedia.class, DevicePdf.class, DevicePdf.Page.class, DeviceRun.Answers.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {
    /** An activity on the back stack, who waits for its result, whether it is in front, the result it gets. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        Intent request;
        int requestCode;
        boolean resumed = true;
        Runnable result;
    }

    /**
     * The main thread's handlers while a screen starts (launch): what another thread sends them (such as a network
     * answer) waits until the screen's first frame is over, as on a phone, where the network is slower than a frame.
     */
    @Implements(Handler.class)
    public static class Answers {
        static volatile List<Runnable> held;
        @RealObject
        private Handler handler;

        @Implementation
        protected boolean sendMessageAtTime(Message message, long uptimeMillis) {
            synchronized (Answers.class) {
                if (held != null && handler.getLooper() == Looper.getMainLooper()
                        && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    return held.add(() -> reflector(Send.class, handler).sendMessageAtTime(message, uptimeMillis));
                }
            }
            return reflector(Send.class, handler).sendMessageAtTime(message, uptimeMillis);
        }

        @ForType(Handler.class)
        interface Send {
            @Direct
            boolean sendMessageAtTime(Message message, long uptimeMillis);
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<String> notes = new ArrayList<>();
    private final Map<WebView, String> pages = new IdentityHashMap<>();
    private final Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private final File out = new File("target/device");
    private final ProxySelector proxies = ProxySelector.getDefault();
    private int toasts = ShadowToast.shownToastCount();
    private Consumer<Boolean> permission;
    /** The app's last request for a result that another app took: who asked, its code, the intent. */
    private Screen asker;
    private int askCode;
    private Intent asked;
    private HandlerThread bridge;
    private NetworkInfo network;
    private volatile boolean offline;

    @Test
    public void play() throws Exception {
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }
        // the app's log goes to the run's output, from its start on
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(Math.max(0, log.type - 2)) + "/" + log.tag + ": " + log.msg);
        }
        ShadowLog.stream = System.out;
        // a Spinner tells its listener of a new selection at its next layout, with the row's view, as on a phone
        // (Robolectric's calls it at once, with no view)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ProxySelector.setDefault(new ProxySelector() { // the phone's network: while off, new connections fail
            @Override
            public List<Proxy> select(URI uri) {
                return offline ? Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)))
                        : proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        DeviceMedia.install(notes::add);
        installApps();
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
            } catch (Exception | Error e) {
                failure = e.toString();
                e.printStackTrace(System.out);
                failure = crash(e) ? "the app crashed and its process ended: " + failure : failure;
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
        } else if (verb.equals("tap") || verb.equals("longpress")) {
            View v = find(arg, true);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            run(verb.equals("tap") ? 0 : 1, null);
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } else if (verb.equals("drag")) {
            drag(find(arg, true), find(step.get(2), true), step.size() > 3 ? step.get(3) : null);
        } else if (verb.equals("action")) {
            Activity a = top();
            Object mode = a instanceof AppCompatActivity
                    ? ReflectionHelpers.getField(((AppCompatActivity) a).getDelegate(), "mActionMode") : null;
            mode = mode != null ? mode : ReflectionHelpers.getField(a.getWindow().getDecorView(), "mPrimaryActionMode");
            Menu bar = mode instanceof androidx.appcompat.view.ActionMode ? ((androidx.appcompat.view.ActionMode) mode).getMenu()
                    : mode instanceof ActionMode ? ((ActionMode) mode).getMenu() : null;
            MenuItem item = bar == null ? null : item(bar, arg);
            if (item == null) {
                throw new AssertionError(bar == null ? "no contextual action bar" : "no action " + arg);
            }
            bar.performIdentifierAction(item.getItemId(), 0);
        } else if (verb.equals("ime")) {
            int key = EditorInfo.class.getField("IME_ACTION_" + step.get(2).toUpperCase()).getInt(null);
            ((TextView) find(arg, true)).onEditorAction(key);
        } else if (verb.equals("scroll") && step.size() > 2 && arg.matches("up|down")) {
            swipe(find(step.get(2), true), arg.equals("up"));
        } else if (verb.equals("scroll")) {
            View target = null;
            for (int pass = 0, matches = 0; pass < 2; pass++, matches = 0) {
                for (View v : views(windows(), true)) {
                    if (arg.startsWith("\"") ? unquote(arg).equalsIgnoreCase(label(v)) : arg.equals(name(v.getId()))) {
                        target = v;
                        matches++;
                    }
                }
                // the last of a list's rows (one id) already whole on screen: the list (vertical or horizontal) scrolls
                // on a little, so the next row is laid out and is the one scrolled to
                ViewParent list = target == null ? null : target.getParent();
                while (list instanceof View && !((View) list).canScrollHorizontally(1)
                        && !((View) list).canScrollVertically(1)) {
                    list = list.getParent();
                }
                Rect shown = new Rect();
                if (pass > 0 || matches < 2 || !(list instanceof View) || !target.getGlobalVisibleRect(shown)
                        || shown.width() < target.getWidth() || shown.height() < target.getHeight()) {
                    break;
                }
                boolean across = ((View) list).canScrollHorizontally(1);
                if (list instanceof AbsListView) {
                    ((AbsListView) list).scrollListBy(1);
                } else {
                    ((View) list).scrollBy(across ? 1 : 0, across ? 0 : 1);
                }
            }
            if (target == null || !target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true)
                    && !target.getGlobalVisibleRect(new Rect())) {
                throw new AssertionError("cannot scroll to " + arg);
            }
        } else if (verb.equals("pull")) {
            SwipeRefreshLayout pull = (SwipeRefreshLayout) find(arg, true);
            if (pull.isEnabled()) { // a disabled one does nothing on a phone
                pull.setRefreshing(true);
                SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(pull, "mListener");
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        } else if (verb.equals("js")) {
            js(arg, step.subList(2, step.size()));
        } else if (verb.equals("pick")) {
            pick(arg);
        } else if (verb.equals("contacts")) {
            for (String person : step.subList(1, step.size())) {
                DeviceContacts.add(unquote(person));
            }
        } else if (verb.equals("push")) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                    .setPackage(app.getPackageName());
            for (String extra : step.subList(1, step.size())) {
                String[] kv = extra.split("=", 2);
                push.putExtra(kv[0], literal(kv[1]));
            }
            app.sendBroadcast(push);
        } else if (verb.equals("notification")) {
            notification();
        } else if (verb.equals("network")) {
            network(arg.equals("on"));
        } else if (verb.equals("type")) {
            View field = find(arg, true);
            View child = field instanceof ViewGroup ? ((ViewGroup) field).getChildAt(0) : null;
            field = child instanceof RichEditor ? child : field;
            field.requestFocus();
            if (!field.isEnabled()) {
                // a disabled field takes neither the focus nor the text, as on a phone
            } else if (field instanceof RichEditor) { // its page's script reports each change so: re-callback://<its html>
                shadowOf((WebView) field).getWebViewClient().shouldOverrideUrlLoading((WebView) field,
                        "re-callback://" + Uri.encode(TextUtils.htmlEncode(unquote(step.get(2)))));
            } else if (field.onCreateInputConnection(new EditorInfo()) == null) {
                ((TextView) field).setText(unquote(step.get(2)));
            } else { // the keyboard types over the field's text, the cursor after it (as a suggestion list needs)
                Selection.selectAll(((TextView) field).getEditableText());
                field.onCreateInputConnection(new EditorInfo()).commitText(unquote(step.get(2)), 1);
            }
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
            WebView web = web();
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
            // no name: a share (or view) from another app, for which the system picks this app's activity
            intent = name.contains("=") ? new Intent().setPackage(app.getPackageName())
                    : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
            ArrayList<Uri> streams = new ArrayList<>();
            for (String extra : step.subList(intent.getComponent() == null ? 1 : 2, step.size())) {
                String[] kv = unquote(extra).split("=", 2);
                String key = kv[0].replaceAll(":.*", ""), type = kv[0].replaceAll("^[^:]*:?", "");
                if (key.equals("@data") || key.equals("@type")) {
                    intent.setDataAndType(key.equals("@data") ? Uri.parse(kv[1]) : intent.getData(),
                            key.equals("@type") ? kv[1] : intent.getType());
                } else if (key.equals("@action")) {
                    intent.setAction(kv[1]);
                } else if (key.equals("@text")) {
                    intent.putExtra(Intent.EXTRA_TEXT, kv[1]);
                } else if (key.equals("@stream")) {
                    streams.add(Uri.parse(kv[1]));
                } else if (type.equals("int") || type.equals("long") || type.equals("bool")) {
                    intent.putExtra(key, type.equals("int") ? Integer.parseInt(kv[1])
                            : type.equals("long") ? Long.parseLong(kv[1]) : Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(key, kv[1]);
                }
            }
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            } else if (!streams.isEmpty()) {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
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
            notes.add("handed to another app" + (info != null ? " (" + info.activityInfo.packageName + ")" : "") + ": "
                    + text(intent) + (requestCode >= 0 ? "; it answers with the step pick uri | pick cancel" : ""));
            if (requestCode >= 0 && !stack.isEmpty()) {
                // the other app is in front until it answers; a screen that asked and is closing (a permission
                // question) is not the one that gets the answer
                asker = stack.stream().filter(x -> !x.controller.get().isFinishing()).findFirst().orElse(stack.peek());
                askCode = requestCode;
                asked = intent;
                if (asker.resumed) {
                    asker.controller.pause();
                    asker.resumed = false;
                }
                asker.controller.stop();
            }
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
        s.request = new Intent(intent);
        // as on a phone, the screen's first frame (its layout, its options menu) comes before a network answer: what
        // the app's other threads send to the main thread while it starts is sent on after that (Answers)
        Answers.held = new ArrayList<>();
        s.controller = Robolectric.buildActivity(ReflectionHelpers.loadClass(getClass().getClassLoader(), name)
                .asSubclass(Activity.class), intent).setup();
        List<Runnable> held;
        synchronized (Answers.class) {
            held = Answers.held;
            Answers.held = null;
        }
        held.forEach(Runnable::run);
        s.caller = below;
        s.requestCode = requestCode;
        stack.push(s);
        // as on a phone, the activity's current focus is its window's focused view (Robolectric's only when told)
        Activity a = s.controller.get();
        View decor = a.getWindow().getDecorView();
        shadowOf(a).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(a).setCurrentFocus(decor.findFocus()));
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
                s.caller.result = () -> result(s.caller, s.request, s.requestCode, code, data);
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
        if (top != null && !top.resumed && top != asker) {
            top.controller.restart();
            if (top.result != null) {
                top.result.run();
                top.result = null;
            }
            top.controller.resume().visible();
            top.resumed = true;
        }
    }

    /** A result goes to whoever asked for it: the activity, or the fragment that started the request. */
    private static void result(Screen caller, Intent request, int requestCode, int code, Intent data) {
        try {
            shadowOf(caller.controller.get()).receiveResult(request, code, data);
        } catch (RuntimeException notRecorded) {
            shadowOf(caller.controller.get()).callOnActivityResult(requestCode, code, data);
        }
    }

    /**
     * A finger flicks the list down (up: towards its top) or up, again until it is at that end (at most 30 times):
     * touch events, so the list scrolls and flings itself and the app's scroll listeners hear it.
     */
    private void swipe(View list, boolean up) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * (up ? 0.2f : 0.8f);
        float by = list.getHeight() * (up ? 0.6f : -0.6f);
        for (int i = 0; i < 30 && list.canScrollVertically(up ? -1 : 1); i++) {
            long down = SystemClock.uptimeMillis();
            for (int k = 0; k <= 10; k++) {
                int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x,
                        from + by * k / 10, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * A finger holds the row of `from` (on the row's view with the handle id, if named), waits as a long press does,
     * moves over time to the place of the row of `to` (a third of that row past its middle, as far as a move needs)
     * and lifts: touch events, so the list's own touch code starts the drag and reorders the rows.
     */
    private void drag(View from, View to, String handle) {
        View row = row(from), target = row(to), touched = from;
        if (handle != null) {
            touched = null;
            for (View v : views(Collections.singletonList(row), true)) {
                touched = touched == null && handle.equals(name(v.getId())) ? v : touched;
            }
            if (touched == null) {
                throw new AssertionError("no " + handle + " in the row");
            }
        }
        int[] at = new int[2], a = new int[2], b = new int[2];
        touched.getLocationInWindow(at);
        row.getLocationInWindow(a);
        target.getLocationInWindow(b);
        float x = at[0] + touched.getWidth() / 2f, y = at[1] + touched.getHeight() / 2f;
        float by = b[1] + target.getHeight() / 2f - a[1] - row.getHeight() / 2f;
        by += Math.signum(by) * target.getHeight() / 3f;
        View root = from.getRootView();
        // frames come as the clock goes, as on a phone (a list scrolling by itself while a row is held at its edge
        // asks for one frame after another)
        ShadowChoreographer.setPaused(true);
        try {
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            for (int k = 1; k <= 25; k++) { // the last five hold still at the place
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                        y + by * Math.min(k, 20) / 20, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + by, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** The row of a list (AdapterView or RecyclerView) that holds the view; the view itself outside a list. */
    private static View row(View v) {
        for (View r = v; r.getParent() instanceof View; r = (View) r.getParent()) {
            if (r.getParent() instanceof android.widget.AdapterView
                    || r.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                return r;
            }
        }
        return v;
    }

    /** The other app that the app asked for a result (gallery, file picker, camera) answers with that uri, or not. */
    private void pick(String answer) throws Exception {
        if (asker == null) {
            throw new AssertionError("the app asked no other app for a result");
        }
        Screen s = asker;
        int code = askCode;
        Uri uri = answer.equals("cancel") ? null : Uri.parse(unquote(answer));
        Intent inner = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        output = output == null && inner != null ? inner.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : output;
        Intent data = null;
        if (uri != null && output != null) {
            // a camera writes its picture where it was asked to
            try (java.io.InputStream in = app.getContentResolver().openInputStream(uri);
                 java.io.OutputStream to = app.getContentResolver().openOutputStream(output)) {
                in.transferTo(to);
            }
        } else if (uri != null) {
            data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent result = data;
        Intent request = asked;
        s.result = () -> result(s, request, code, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        asker = null;
    }

    /**
     * An exception thrown by the app on the main thread (the first frame below java, jdk, sun and Robolectric is not
     * the stand-in's) goes, as on a phone, to the default uncaught-exception handler, which the app may have set (its
     * report handed to the mail app shows in the .txt); then the app's process ends, and the run with it.
     */
    private boolean crash(Throwable e) {
        StackTraceElement top = Arrays.stream(e.getStackTrace())
                .filter(f -> !f.getClassName().matches("(java|jdk|sun|org\\.robolectric)\\..*")).findFirst().orElse(null);
        if (e instanceof AssertionError || top == null || top.getClassName().startsWith("com.synomex.device.")) {
            return false;
        }
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        notes.add("the app crashed: " + e + (handler == null ? "" : "; its uncaught-exception handler "
                + handler.getClass().getName() + " runs") + ", then its process ends");
        try {
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), e);
            }
            follow(); // what it handed to other apps
        } catch (Exception | Error again) {
            again.printStackTrace(System.out);
        }
        return true;
    }

    /** A tap on the newest notification: its content intent is sent (and an auto-cancel one goes away). */
    private void notification() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification newest = null;
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            newest = newest == null || n.getPostTime() >= newest.getPostTime() ? n : newest;
        }
        if (newest == null) {
            throw new AssertionError("no notification");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId());
        }
        if (newest.getNotification().contentIntent != null) {
            newest.getNotification().contentIntent.send();
        }
    }

    /**
     * The phone loses or regains its network: the connectivity state, new connections (refused while off: the proxy
     * selector, which every HTTP client of the app asks, is set before the run), the open connections (lost when it
     * goes off: the socket.io connection's calls on its OkHttp client fail, as the app sees a lost network) and the
     * CONNECTIVITY_ACTION broadcast, which an app targeting API 24+ gets only through receivers registered at run time.
     */
    private void network(boolean on) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        network = cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo() : network;
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        offline = !on;
        okhttp3.OkHttpClient open = ReflectionHelpers.getStaticField(io.socket.engineio.client.Socket.class, "defaultOkHttpClient");
        if (!on && open != null) {
            notes.add("the app's open socket.io connection is lost (" + open.dispatcher().runningCallsCount() + " call(s) fail)");
            open.dispatcher().cancelAll();
            open.connectionPool().evictAll();
        }
        Set<String> declared = new HashSet<>();
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
        for (ActivityInfo r : self.receivers) {
            declared.add(r.name);
        }
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on);
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(change.getAction()) && !declared.contains(w.broadcastReceiver.getClass().getName())) {
                w.broadcastReceiver.onReceive(w.context, change);
            }
        }
    }

    /**
     * The phone's other apps: a mail app and an SMS app that take what the app hands them, and a camera that takes
     * a picture when asked (ACTION_IMAGE_CAPTURE; it answers as the step pick says).
     */
    private void installApps() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        String[][] apps = {{"com.example.mail", "Mail", "*/*", "mailto"},
                {"com.example.sms", "Messages", "text/plain", "sms", "smsto"}, {"com.example.camera", "Camera"}};
        for (String[] other : apps) {
            ActivityInfo compose = new ActivityInfo();
            compose.packageName = other[0];
            compose.name = other[0] + ".Compose";
            compose.exported = true;
            compose.applicationInfo = new ApplicationInfo();
            compose.applicationInfo.packageName = other[0];
            compose.applicationInfo.nonLocalizedLabel = other[1];
            PackageInfo p = new PackageInfo();
            p.packageName = other[0];
            p.applicationInfo = compose.applicationInfo;
            pm.installPackage(p);
            pm.addOrUpdateActivity(compose);
            if (other.length == 2) {
                IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.addCategory(Intent.CATEGORY_DEFAULT);
                pm.addIntentFilterForActivity(new ComponentName(other[0], compose.name), capture);
                continue;
            }
            IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
            send.addAction(Intent.ACTION_SEND_MULTIPLE);
            send.addCategory(Intent.CATEGORY_DEFAULT);
            send.addDataType(other[2]);
            IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
            sendTo.addAction(Intent.ACTION_VIEW);
            sendTo.addCategory(Intent.CATEGORY_DEFAULT);
            for (String scheme : Arrays.asList(other).subList(3, other.length)) {
                sendTo.addDataScheme(scheme);
            }
            pm.addIntentFilterForActivity(new ComponentName(other[0], compose.name), send);
            pm.addIntentFilterForActivity(new ComponentName(other[0], compose.name), sendTo);
        }
    }

    /** An intent (and what it holds) as one line of text, with its extras. */
    private static String text(Object value) {
        if (value instanceof Intent) {
            Intent intent = (Intent) value;
            // its data as given (toString masks a tel:, sms: or mailto: address)
            StringBuilder s = new StringBuilder("Intent { " + intent.toShortString(false, true, true, false)
                    .replace(" (has extras)", "") + " }");
            Bundle extras = intent.getExtras();
            String separator = " with ";
            for (String key : extras == null ? Collections.<String>emptySet() : new TreeSet<>(extras.keySet())) {
                s.append(separator).append(key).append('=').append(text(extras.get(key)));
                separator = ", ";
            }
            return s.toString();
        }
        if (value instanceof Object[] || value instanceof Collection) {
            StringJoiner list = new StringJoiner(", ", "[", "]");
            for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                list.add(text(item));
            }
            return list.toString();
        }
        return value instanceof CharSequence ? '"' + value.toString().replace("\n", "\\n") + '"' : String.valueOf(value);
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
            focusWindow();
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

    /** The window in front (the top activity's, or a dialog or focusable popup above it) has the window focus. */
    private void focusWindow() {
        View front = null;
        for (View root : stack.isEmpty() || !stack.peek().resumed ? Collections.<View>emptyList() : windows()) {
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            front = (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 ? root : front;
        }
        for (View root : roots()) {
            if (root.getViewRootImpl() != null && root.hasWindowFocus() != (root == front)) {
                Shadow.<ShadowViewRootImpl>extract(root.getViewRootImpl()).callWindowFocusChanged(root == front);
            }
        }
    }

    // ---- the web page's part: its script calls the app's JavaScript interface ----

    private WebView web() {
        WebView web = null;
        for (View v : views(windows(), true)) {
            web = v instanceof WebView ? (WebView) v : web;
        }
        if (web == null) {
            throw new AssertionError("no web page on the screen");
        }
        return web;
    }

    /** A js argument with the answer of the page's own call to the replacement server, @name({body}), in its place. */
    private static String answered(String arg) throws Exception {
        Matcher m = Pattern.compile("@(\\w+)\\((\\{.*?\\})\\)").matcher(arg);
        StringBuffer s = new StringBuffer();
        while (m.find()) {
            java.net.HttpURLConnection call = (java.net.HttpURLConnection)
                    new java.net.URL(ReplacementServer.get().restHost + "/" + m.group(1)).openConnection();
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/json");
            call.getOutputStream().write(m.group(2).getBytes(StandardCharsets.UTF_8));
            try (java.io.InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()) {
                m.appendReplacement(s, Matcher.quoteReplacement(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim()));
            }
        }
        return m.appendTail(s).toString();
    }

    /** The page's script calls Android.name(args) on the bridge's own Looper thread, as WebView does; a note tells the end. */
    private void js(String name, List<String> args) throws Exception {
        Object android = shadowOf(web()).getJavascriptInterface("Android");
        Method method = null;
        for (Method m : android == null ? new Method[0] : android.getClass().getMethods()) {
            boolean fits = m.getName().equals(name) && m.getParameterCount() == args.size();
            method = fits && m.isAnnotationPresent(JavascriptInterface.class) ? m : method;
        }
        if (method == null) {
            throw new AssertionError("the page's Android interface has no " + name + " with " + args.size() + " argument(s)");
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            String s = answered(literal(args.get(i)));
            Class<?> type = method.getParameterTypes()[i];
            values[i] = type == boolean.class ? Boolean.valueOf(s) : type == int.class ? Integer.valueOf(s)
                    : type == long.class ? Long.valueOf(s) : type == double.class ? Double.valueOf(s) : s;
        }
        if (bridge == null) {
            bridge = new HandlerThread("JavaBridge");
            bridge.start();
        }
        Method call = method;
        call.setAccessible(true);
        int note = notes.size();
        AtomicReference<String> answer = new AtomicReference<>();
        new Handler(bridge.getLooper()).post(() -> {
            try {
                Object result = call.invoke(android, values);
                answer.set(call.getReturnType() == void.class ? "done" : "returned " + text(result));
            } catch (Exception e) {
                // the page's script gets "Java exception was raised during method invocation"
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                cause.printStackTrace(System.out);
                answer.set("threw " + cause);
            }
        });
        if (!run(60, () -> answer.get() != null)) {
            throw new AssertionError("Android." + name + " did not return within 60 s");
        }
        notes.add(note, "the page calls Android." + name + "(" + String.join(", ", args) + "): " + answer.get());
    }

    // ---- the person's part: what is on the screen, menus ----

    /** The top activity's window and the windows shown above it (dialogs), bottom first. */
    private List<View> windows() {
        List<View> roots = roots(), shown = new ArrayList<>();
        Activity top = stack.isEmpty() ? null : top();
        View decor = top == null ? null : top.getWindow().peekDecorView();
        int base = Math.max(0, roots.indexOf(decor));
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            // a dialog shown in onResume, before the activity's own window was added, lies below it in the list
            if ((i >= base || activityOf(root.getContext()) == top) && root.isShown() && root.getWidth() > 0) {
                shown.add(root == decor ? 0 : shown.size(), root);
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

    /** A "quoted text" without its quotes; a word (such as JSON with no space outside its strings) as it is. */
    private static String literal(String s) {
        return s.matches("\"[^\"]*\"") ? unquote(s) : s;
    }

    /**
     * An item of the menu on the screen: a menu view's (a toolbar's or the action bar's, its overflow items too), else
     * the options menu the activity built. A disabled item does nothing, as on a phone (a note says so).
     */
    private void menu(String what) {
        List<Menu> menus = new ArrayList<>();
        for (View v : views(windows(), true)) {
            if (v instanceof androidx.appcompat.widget.ActionMenuView || v instanceof android.widget.ActionMenuView) {
                menus.add(v instanceof android.widget.ActionMenuView ? ((android.widget.ActionMenuView) v).getMenu()
                        : ((androidx.appcompat.widget.ActionMenuView) v).getMenu());
            }
        }
        menus.add(shadowOf(top()).getOptionsMenu());
        for (Menu menu : menus) {
            MenuItem item = menu == null ? null : item(menu, what);
            if (item == null) {
                continue;
            }
            if (item.isEnabled()) {
                menu.performIdentifierAction(item.getItemId(), 0);
            } else {
                notes.add("the menu item " + what + " is disabled: nothing happens");
            }
            return;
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
                + ".\n# Visible views, one a line: class #id-name \"text\" [checked|disabled|focused] [left,top][right,bottom] in screen pixels.\n");
        text.append(failure != null ? "STEP FAILED: " + failure + "\n" : "");
        for (String note : notes) {
            text.append("NOTE: ").append(note).append('\n');
        }
        notes.clear();
        synchronized (DeviceWebView.scripts) {
            for (String script : DeviceWebView.scripts) {
                text.append("PAGE RUNS: ").append(script.replace("\n", "\\n")).append('\n');
            }
            DeviceWebView.scripts.clear();
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            text.append("NOTIFICATION #").append(n.getId()).append(": ")
                    .append(text(extras.getCharSequence(Notification.EXTRA_TITLE))).append(' ')
                    .append(text(extras.getCharSequence(Notification.EXTRA_TEXT))).append('\n');
        }
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) { // each toast with its own text
            text.append("TOAST: ").append(ReflectionHelpers.<String>getField(shadowOf(shown.get(toasts)), "text")).append('\n');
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
        text.append(v instanceof TextView && ((TextView) v).getError() != null ? " error=\"" + ((TextView) v).getError() + '"' : "");
        text.append(v.isEnabled() ? "" : " disabled");
        text.append(v.isFocused() ? " focused" : "");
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
