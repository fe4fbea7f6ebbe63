package com.synomex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.synomex.App;
import com.synomex.BuildConfig;
import com.synomex.R;
import com.synomex.UpdatePostOrNoteMessageCompActivity;
import com.synomex.constant.AppConstant;
import com.synomex.database.SynomexContentProvider;
import com.synomex.database.Tables;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.RequestTask;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.GetPublicIpFromNetworkServer;
import com.synomex.synchronizer.RESTClientRequest;
import com.synomex.synchronizer.WebSocketClientEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the whole app: JSON getters, dates in UTC, sandbox folders and files,
 * network and device details, toasts, dialogs and the soft keyboard, the server response envelope,
 * the login token data, and the tenant checks of this build (decided by BuildConfig.FLAVOR).
 */
public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /** Calling codes by ISO country. */
    private static final String CALLING_CODES = "US=1,CA=1,GB=44,IE=353,FR=33,DE=49,IT=39,ES=34,PT=351,NL=31,"
            + "BE=32,CH=41,AT=43,SE=46,NO=47,DK=45,FI=358,PL=48,CZ=420,GR=30,TR=90,RU=7,UA=380,IL=972,"
            + "AE=971,SA=966,QA=974,KW=965,EG=20,ZA=27,NG=234,KE=254,IN=91,PK=92,BD=880,LK=94,NP=977,"
            + "CN=86,HK=852,TW=886,JP=81,KR=82,SG=65,MY=60,TH=66,VN=84,PH=63,ID=62,AU=61,NZ=64,"
            + "MX=52,BR=55,AR=54,CL=56,CO=57,PE=51,VE=58";

    /** Key/value pairs that getStargateUrlData collects and the next bundle extraction applies. */
    private static JSONArray stargateReplaceKeys;

    // region Tenant flags: each tenant build has its own flavour name.

    private static boolean isFlavor(String tenant) {
        return BuildConfig.FLAVOR.toLowerCase(Locale.US).startsWith(tenant.toLowerCase(Locale.US));
    }

    private static boolean isLiveFlavor(String tenant) {
        return isFlavor(tenant) && BuildConfig.FLAVOR.toLowerCase(Locale.US).contains("live");
    }

    public static boolean isAppleRuffing() { return isFlavor("appleRuffing"); }
    public static boolean isAutoconnect() { return isFlavor("autoconnect"); }
    public static boolean isBlockProfileFromOtherView() { return isFlavor("blockProfile"); }
    public static boolean isBuBhandari() { return isFlavor("buBhandari"); }
    public static boolean isCampusAffairs() { return isFlavor("campusAffairs"); }
    public static boolean isCampusAffairsLive() { return isLiveFlavor("campusAffairs"); }
    public static boolean isCarnert() { return isFlavor("carnert"); }
    public static boolean isCredai() { return isFlavor("credai"); }
    public static boolean isEventelephants() { return isFlavor("eventelephants"); }
    public static boolean isFingerTips() { return isFlavor("fingerTips"); }
    public static boolean isGWCC() { return isFlavor("gwcc"); }
    public static boolean isGnHearing() { return isFlavor("gnHearing"); }
    public static boolean isHelitrack() { return isFlavor("helitrack"); }
    public static boolean isHokuApps() { return isFlavor("hokuApps"); }
    public static boolean isHokuCMS() { return isFlavor("hokuCMS"); }
    public static boolean isHokuCMSLive() { return isLiveFlavor("hokuCMS"); }
    public static boolean isHokuFieldServicesScheduling() { return isFlavor("hokuFieldServicesScheduling"); }
    public static boolean isInroads() { return isFlavor("inroads"); }
    public static boolean isIokey() { return isFlavor("iokey"); }
    public static boolean isLuxurybuys() { return isFlavor("luxurybuys"); }
    public static boolean isMilestone() { return isFlavor("milestone"); }
    public static boolean isMillet() { return isFlavor("millet"); }
    public static boolean isMobo() { return isFlavor("mobo"); }
    public static boolean isMyvirtoff() { return isFlavor("myvirtoff"); }
    public static boolean isOPMConnect() { return isFlavor("opmConnect"); }
    public static boolean isPartiStaff() { return isFlavor("partiStaff"); }
    public static boolean isRoofingSouthwest() { return isFlavor("roofingSouthwest"); }
    public static boolean isStarGateNext() { return isFlavor("starGateNext"); }

    /** The vendor's own app, told apart from the tenant builds by its application id. */
    public static boolean isSynomexApp() {
        return BuildConfig.APPLICATION_ID.equals("com.synomex") || isFlavor("synomex");
    }

    // endregion

    // region Strings and JSON

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
    }

    public static String getValidString(String value) {
        return value == null ? "" : value;
    }

    public static String getResString(int resId) {
        return App.getInstance().getApplicationContext().getString(resId);
    }

    /** The string resource whose name is the given label, or the label itself. */
    public static String getLocalizedString(Context context, String label) {
        if (TextUtils.isEmpty(label)) return "";
        int id = context.getResources().getIdentifier(label, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : label;
    }

    /** The value, or null when the object, the key or the value is missing. */
    public static Object getJsonObjectValue(JSONObject jsonObject, String key) throws JSONException {
        return opt(jsonObject, key);
    }

    private static Object opt(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.opt(key);
    }

    /** The value as text, "" when it is missing. */
    public static String getStringObjectValue(JSONObject jsonObject, String key) {
        Object value = opt(jsonObject, key);
        return value == null ? "" : String.valueOf(value);
    }

    public static int getJsonObjectIntValue(JSONObject jsonObject, String key) {
        Object value = opt(jsonObject, key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean getJsonObjectBooleanValue(JSONObject jsonObject, String key) {
        Object value = opt(jsonObject, key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        return false;
    }

    /** Null when the text is empty or not a JSON object. */
    public static JSONObject convertStringToJson(String text) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LogUtility.printErrorMessage(TAG, e);
            return null;
        }
    }

    /** Copies every key of source into target; nested objects present in both are merged. */
    public static JSONObject deepMerge(JSONObject source, JSONObject target) {
        try {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = source.get(key);
                if (value instanceof JSONObject && target.optJSONObject(key) != null) {
                    deepMerge((JSONObject) value, target.getJSONObject(key));
                } else {
                    target.put(key, value);
                }
            }
        } catch (JSONException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return target;
    }

    /** "'a','b'" for an SQL IN clause, taking each entry as it is. */
    public static String getInQueryFormattedForUsers(JSONArray ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            if (TextUtils.isEmpty(id)) continue;
            if (builder.length() > 0) builder.append(",");
            builder.append("'").append(id.replace("'", "''")).append("'");
        }
        return builder.toString();
    }

    /** The same quoted list, for the recent chats' user ids. */
    public static String getInQueryFormattedWithForRecent(JSONArray ids) {
        return getInQueryFormattedForUsers(ids);
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String truncate(String text, int length) {
        if (text == null) return "";
        return text.length() > length ? text.substring(0, length) + "..." : text;
    }

    public static String truncate(String text) {
        return truncate(text, 200);
    }

    public static String getCenterDotLabel() {
        return "\u00B7";
    }

    public static Spanned fromHtml(String html) {
        if (html == null) html = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static SpannableString getUnderlineSpanString(String text) {
        SpannableString content = new SpannableString(text == null ? "" : text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    /** Strips the underline of every link in the text, keeping the links. */
    public static void removeUnderlines(CharSequence text) {
        if (!(text instanceof Spannable)) return;
        Spannable spannable = (Spannable) text;
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new SynomexURLSpan(span.getURL(), false), start, end, 0);
        }
    }

    /** The message text as HTML with its links clickable (used for action messages). */
    public static Spanned getClickableSpannableString(Context context, Message message) {
        String text = message.getMessageText() == null ? "" : getValidString(message.getMessageText().getMsgData());
        SpannableStringBuilder builder = new SpannableStringBuilder(fromHtml(text));
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new SynomexURLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static void setTextViewHTML(Context context, TextView textView, String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fromHtml(html));
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new SynomexURLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows text with every case-insensitive match of search on a highlighted background. */
    public static void highlitText(String search, String text, TextView textView) {
        textView.setText(highlight(search, text));
    }

    /** Shows text with every case-insensitive match of search in the accent colour. */
    public static void highlitTextColor(String search, String text, TextView textView) {
        Spanned plain = fromHtml(getValidString(text));
        SpannableString spannable = new SpannableString(plain.toString());
        if (!TextUtils.isEmpty(search)) {
            TypedValue accent = new TypedValue();
            textView.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, accent, true);
            Matcher matcher = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE).matcher(spannable);
            while (matcher.find()) {
                spannable.setSpan(new ForegroundColorSpan(accent.data),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }

    private static SpannableString highlight(String search, String text) {
        SpannableString spannable = new SpannableString(fromHtml(getValidString(text)).toString());
        if (!TextUtils.isEmpty(search)) {
            Matcher matcher = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE).matcher(spannable);
            while (matcher.find()) {
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least 8 characters with a lower-case letter, an upper-case letter and a digit. */
    public static boolean isStrongPassword(String password) {
        return password != null && password.length() >= 8 && password.matches(".*[a-z].*")
                && password.matches(".*[A-Z].*") && password.matches(".*\\d.*");
    }

    public static String getOptionMenuTitle(MenuItem item, boolean fallbackToIdName) {
        if (item == null) return "";
        if (item.getTitle() != null) return item.getTitle().toString();
        if (fallbackToIdName && item.getItemId() != 0) {
            try {
                return App.getInstance().getResources().getResourceEntryName(item.getItemId());
            } catch (Exception e) {
                return String.valueOf(item.getItemId());
            }
        }
        return "";
    }

    /** A value of the stored settings of this app ("settings_" + app name) that a web page saved. */
    public static String getPaypalPageName(String key) {
        String settings = new SynomexPref(App.getInstance().getApplicationContext())
                .getValue("settings_" + getResString(R.string.app_name));
        return getStringObjectValue(convertStringToJson(settings), key);
    }

    /** mm:ss, or h:mm:ss from one hour on, for a duration in milliseconds. */
    public static String getDuration(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // endregion

    // region Dates

    public static String convertToUTCTimeZone(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static String convertToUTCTimeZone(long millis) {
        return convertToUTCTimeZone(millis, AppConstant.UTC_DATE_FORMAT);
    }

    /** Milliseconds of a UTC date text, 0 when it is empty or cannot be read. */
    public static long convertUTCDateToLocalDate(String utcDate, String pattern) {
        Date date = parseUTC(utcDate, pattern);
        return date == null ? 0 : date.getTime();
    }

    public static long convertUTCDateToLocalDate(String utcDate) {
        return convertUTCDateToLocalDate(utcDate, AppConstant.UTC_DATE_FORMAT);
    }

    public static Date convertUTCDateToLocalDateTime(String utcDate) {
        return parseUTC(utcDate, AppConstant.UTC_DATE_FORMAT);
    }

    private static Date parseUTC(String utcDate, String pattern) {
        if (TextUtils.isEmpty(utcDate)) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utcDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getFormattedDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    // endregion

    // region Sandbox folders and files

    /** The app's storage root: its external files folder, or its internal one. */
    public static String getRootDir() {
        Context context = App.getInstance().getApplicationContext();
        File dir = context.getExternalFilesDir(null);
        File root = dir != null ? dir : context.getFilesDir();
        // callers build paths under root/FOLDER_PARENT_NAME and create only the last folder
        makeDirectory(new File(root, AppConstant.FOLDER_PARENT_NAME));
        return root.getAbsolutePath();
    }

    /** The app's own folder (AppConstant.FOLDER_PARENT_NAME) under the storage root. */
    public static File getRootDirPath() {
        File dir = new File(getRootDir(), AppConstant.FOLDER_PARENT_NAME);
        makeDirectory(dir);
        return dir;
    }

    public static File getMediaDirPath() {
        return new File(getRootDirPath(), AppConstant.FOLDER_NAME_MEDIA);
    }

    /** The copied web app pages: files/WebHtml. */
    public static File getHtmlDirFromSandbox() {
        return new File(App.getInstance().getFilesDir(), AppConstant.FOLDER_NAME_WEB_HTML);
    }

    /** The copied chat backgrounds: files/ChatBG. */
    public static File getChatBackgroundDirFromSandbox() {
        return new File(App.getInstance().getFilesDir(), AppConstant.FOLDER_NAME_CHAT_BG);
    }

    public static File getSyncMessageFilePath() {
        return new File(App.getInstance().getFilesDir(), "syncMessage.txt");
    }

    public static File getKinsisLogFilePath() {
        return new File(App.getInstance().getFilesDir(), "kinsisLog.txt");
    }

    public static String getClickEventLogFilePath() {
        return new File(App.getInstance().getFilesDir(), "clickEventLog.txt").getAbsolutePath();
    }

    private static File getProfileThumbDir() {
        File dir = new File(getRootDirPath(), AppConstant.FOLDER_NAME_PROFILE_THUMB);
        makeDirectory(dir);
        return dir;
    }

    public static File getProfileThumbPath(String id) {
        return TextUtils.isEmpty(id) ? null : new File(getProfileThumbDir(), id);
    }

    public static File generateLocalFilePathForThumbnail(String name) {
        return getProfileThumbPath(name);
    }

    public static void deleteProfileThumbFile(String name) {
        File file = getProfileThumbPath(name);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** The file name in the given folder, which is created when missing. */
    public static File createProfilePhotoPath(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!makeDirectory(dir)) return null;
        return new File(dir, fileName);
    }

    /** A new file in the media folder of the message type (1 image, 2 video, 5 audio, else files). */
    public static File createDownloadFileByContentType(int messageType, String fileName) {
        int type = (messageType == AppConstant.MessageType.TYPE_IMAGE || messageType == AppConstant.MessageType.TYPE_VIDEO || messageType == AppConstant.MessageType.TYPE_AUDIO) ? messageType : AppConstant.MessageType.TYPE_FILE;
        return CameraManager.getOutputMediaFile(type, FileUtility.getExtensionWithDot(fileName), fileName);
    }

    public static File createTempFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!makeDirectory(dir)) return null;
        File file = new File(dir, fileName);
        file.delete();
        return file;
    }

    /** True when the folder exists or could be created. */
    public static boolean makeDirectory(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /** Writes the sync response into getSyncMessageFilePath; false when that fails. */
    public static boolean copyStreamToFile(InputStream inputStream) {
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(getSyncMessageFilePath())) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String loadJSONFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
            return null;
        }
    }

    /** Copies an assets folder, with its subfolders, into the sandbox folder. */
    public static void copyAssetDirToSandbox(Context context, String assetDir, String targetDir) {
        copyAssetDir(context.getAssets(), assetDir, new File(targetDir));
    }

    public static void copyAssetChatBGDirToSandbox(Context context, String assetDir, String targetDir) {
        copyAssetDir(context.getAssets(), assetDir, new File(targetDir));
    }

    private static void copyAssetDir(AssetManager assets, String assetPath, File target) {
        try {
            String[] children = assets.list(assetPath);
            if (children == null || children.length == 0) {
                // A file: assets.list gives nothing for it.
                try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                return;
            }
            makeDirectory(target);
            for (String child : children) {
                copyAssetDir(assets, assetPath + "/" + child, new File(target, child));
            }
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /** Unpacks a downloaded app bundle into the web folder, applying getStargateUrlData's keys. */
    public static void extractZipFileToHtmlDir(Activity activity, String zipPath, String targetDir) {
        try (InputStream in = new FileInputStream(zipPath)) {
            unzip(in, targetDir);
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /** Unpacks a zip stream (the web app files sent by the server) into the folder. */
    public static void writeZipAndExctractFileToLocal(InputStream inputStream, String targetDir) {
        try (InputStream in = inputStream) {
            unzip(in, targetDir);
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    private static void unzip(InputStream in, String targetDir) throws IOException {
        File root = new File(targetDir);
        makeDirectory(root);
        String rootPath = root.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(root, entry.getName());
            if (!file.getCanonicalPath().startsWith(rootPath)) continue;
            if (entry.isDirectory()) {
                makeDirectory(file);
                continue;
            }
            makeDirectory(file.getParentFile());
            if (stargateReplaceKeys != null && isTextFile(entry.getName())) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                copy(zip, buffer);
                String text = buffer.toString("UTF-8");
                for (int i = 0; i < stargateReplaceKeys.length(); i++) {
                    String[] pair = stargateReplaceKeys.optString(i).split("AND", 2);
                    if (pair.length == 2) text = text.replace(pair[0], pair[1]);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        }
    }

    private static boolean isTextFile(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".html") || lower.endsWith(".js") || lower.endsWith(".json") || lower.endsWith(".css");
    }

    /** Keeps the "key AND value" pairs of a scanned app so the bundle extraction fills them in. */
    public static void getStargateUrlData(String appId, JSONArray replaceKeys) {
        stargateReplaceKeys = replaceKeys;
        new SynomexPref(App.getInstance().getApplicationContext()).setValue("stargate_" + appId, replaceKeys.toString());
    }

    /** True when the page exists in the copied web folder, so it loads from there. */
    public static boolean isLoadFromLocalHtmlDir(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("file://")) return true;
        String name = url.split("\\?")[0];
        return new File(getHtmlDirFromSandbox(), name).exists();
    }

    // endregion

    // region Bitmaps

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] getBytes(Bitmap bitmap) {
        return bitmap == null ? null : convertBitmapToByteArray(bitmap);
    }

    public static String getBase64Data(Bitmap bitmap) {
        return bitmap == null ? "" : android.util.Base64.encodeToString(convertBitmapToByteArray(bitmap), android.util.Base64.DEFAULT);
    }

    public static Bitmap getBitmap(String base64) {
        if (TextUtils.isEmpty(base64)) return null;
        try {
            byte[] data = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A square thumbnail of an image (type 1) or a video (type 2) file. */
    public static Bitmap getBitmapThumbnailFromFilePath(String filePath, int fileType, int size) {
        if (TextUtils.isEmpty(filePath)) return null;
        if (fileType == AppConstant.MessageType.TYPE_VIDEO) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, size, size);
        }
        Bitmap bitmap = ScalingUtility.decodeFile(filePath, size, size, ScalingUtility.ScalingLogic.CROP);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Turns the bitmap upright by the EXIF orientation of the file it came from. */
    public static Bitmap rotateBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Re-saves a picture as JPEG at most 1280 px on its longer side, upright. */
    public static void compressImage(File file) {
        if (file == null || !file.exists()) return;
        Bitmap bitmap = ScalingUtility.decodeFile(file.getAbsolutePath(), 1280, 1280, ScalingUtility.ScalingLogic.FIT);
        if (bitmap == null) return;
        bitmap = rotateBitmap(bitmap, file);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /** The drawable tinted with a colour resource. */
    public static Drawable getColorDrawable(Activity activity, int drawableRes, int colorRes) {
        return tint(activity, drawableRes, ContextCompat.getColor(activity, colorRes));
    }

    /** The drawable tinted with a "#RRGGBB" colour; untinted when the colour is empty. */
    public static Drawable getColorDrawable(Activity activity, int drawableRes, String color) {
        if (TextUtils.isEmpty(color)) return ContextCompat.getDrawable(activity, drawableRes);
        return tint(activity, drawableRes, Color.parseColor(color));
    }

    private static Drawable tint(Context context, int drawableRes, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /** The colour with its brightness lowered, as a status bar colour for a header colour. */
    public static int changeColorToPrimaryHSB(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(TextUtils.isEmpty(color) ? "#3c3c3c" : color), hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    // endregion

    // region Display

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The pixels of a size in dp. */
    public static int getPixelDimenstionToDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getDimension(int dimenRes) {
        return App.getInstance().getResources().getDimension(dimenRes);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getActionBarSize(Activity activity) {
        TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = array.getDimensionPixelSize(0, 0);
        array.recycle();
        return size;
    }

    public static boolean isActivityLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentLive(android.app.Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && isActivityLive(fragment.getActivity());
    }

    public static boolean isCursorEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    public static void setCheckBoxColor(AppCompatCheckBox checkBox, int color) {
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
    }

    /** Limits a name field to 50 characters. */
    public static void setEditFilters(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    /** Gives the search view's close button the header colour of the theme. */
    public static void setSearchViewAppCompactCloseBtnByTheme(SearchView searchView) {
        ImageView close = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (close != null && user != null) {
            close.setColorFilter(ContextCompat.getColor(searchView.getContext(), ThemeUtils.getPrimaryColor(user)));
        }
    }

    public static void setSpinnerAdapter(Activity activity, Spinner spinner, ArrayList<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static void setProgressVisiblity(ProgressDialog progressDialog, boolean show) {
        if (progressDialog == null) return;
        if (show && !progressDialog.isShowing()) progressDialog.show();
        else if (!show && progressDialog.isShowing()) progressDialog.dismiss();
    }

    // endregion

    // region Messages and dialogs

    /** A short toast; from a background thread it is posted to the main thread. */
    public static void showMessage(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(context, message));
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int messageRes) {
        if (context == null) return;
        showMessage(context, context.getString(messageRes));
    }

    public static void showMessageAtCenter(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showErrorMessage(Context context, com.synomex.model.Error error) {
        if (error != null) showMessage(context, error.getMsg());
    }

    public static void showAlertMessage(Context context, int messageRes) {
        showAlertMessage(context, context.getString(messageRes));
    }

    public static void showAlertMessage(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showAlertMessage(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, listener).show();
    }

    /** A message with one button; cancelable says whether back or an outside tap closes it. */
    public static void showAlertMessage(Activity activity, int messageRes, boolean cancelable, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(messageRes).setCancelable(cancelable)
                .setPositiveButton(R.string.ok, listener).show();
    }

    /** A message with one button labelled buttonRes (e.g. retry). */
    public static void showAlertMessage(Activity activity, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(messageRes).setCancelable(false)
                .setPositiveButton(buttonRes, listener).show();
    }

    /** A confirmation: OK runs the listener, Cancel closes. */
    public static void showAlertMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showAlertMessageDialog(Activity activity, int messageRes, DialogInterface.OnClickListener listener) {
        showAlertMessageDialog(activity, activity.getString(messageRes), listener);
    }

    /** A confirmation whose Cancel runs cancelListener. */
    public static void showAlertMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener,
                                              DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, cancelListener).show();
    }

    public static void showAlertMessageDialogAppCompact(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showAlertMessageDialogAppCompact(Activity activity, int messageRes, DialogInterface.OnClickListener listener) {
        showAlertMessageDialogAppCompact(activity, activity.getString(messageRes), listener);
    }

    public static void showAlertMessageDialogAppCompact(Activity activity, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    /** The WebView's certificate problem: the user decides whether the page goes on loading. */
    public static void showAlertDialogOnReceiveError(Activity activity, final SslErrorHandler handler) {
        new AlertDialog.Builder(activity).setMessage(R.string.ssl_error_msg).setCancelable(false)
                .setPositiveButton(R.string.btn_text_continue, (dialog, which) -> handler.proceed())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> handler.cancel()).show();
    }

    /** A dialog holding the given input view; OK runs the listener. */
    public static void showEditTextInputDialog(Activity activity, View view, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showDatePicker(Activity activity, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Asks before the local chat data is wiped; on OK the data goes and the listener hears. */
    public static void remoteWipeData(final Activity activity, final View.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(R.string.remote_wipe_msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Context context = activity.getApplicationContext();
                    context.getContentResolver().delete(Tables.ChatMessageTableModel.CONTENT_URI, null, null);
                    RecentChatMessage.deleteAllRecentMessages();
                    listener.onClick(null);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).show();
    }

    // endregion

    // region Keyboard

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInputFromWindow(windowToken, InputMethodManager.SHOW_FORCED, 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void toggleSoftKeyboard(Context context, int showFlags, int hideFlags) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(showFlags, hideFlags);
    }

    // endregion

    // region Network and device

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getWifiIP(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getConnectionInfo() == null) return "";
        int ip = wifi.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /** The first IPv4 address of the device that is not a loopback one. */
    public static String getMobileIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(':') < 0) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return "";
    }

    /** Asks api.ipify.org for the public address; the listener gets it, or an error. */
    public static void getPublicIp(IWebSocketClientEvent listener) {
        GetPublicIpFromNetworkServer event = new GetPublicIpFromNetworkServer();
        event.setListener(listener);
        event.fire();
    }

    public static HttpURLConnection getHttpOrHttpsURLConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    public static void executeRequestTask(ServiceRequest request) {
        new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDefaultDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultDeviceCountryName() {
        return Locale.getDefault().getDisplayCountry();
    }

    /** The calling code of the SIM or locale country, e.g. "+1". */
    public static String getDefaultDeviceCountryPhoneCode() {
        TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null && !TextUtils.isEmpty(tm.getSimCountryIso()) ? tm.getSimCountryIso() : Locale.getDefault().getCountry();
        Matcher matcher = Pattern.compile("(?:^|,)" + Pattern.quote(iso.toUpperCase(Locale.US)) + "=(\\d+)").matcher(CALLING_CODES);
        return matcher.find() ? "+" + matcher.group(1) : "";
    }

    /** The Maps key the manifest declares (com.google.android.geo.API_KEY). */
    public static String getMapApiKey() {
        try {
            Context context = App.getInstance().getApplicationContext();
            android.os.Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : getValidString(meta.getString("com.google.android.geo.API_KEY"));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Opens the location settings, where the user switches GPS on. */
    public static void turnGPSOn(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void vibrateDevice(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(millis);
    }

    /** True while one of the app's screens is in front. */
    public static boolean isAppOnForeground(Context context) {
        return !com.synomex.Foreground.get().isBackground();
    }

    public static boolean isAppNotificationListenerEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), AppConstant.ENABLED_NOTIFICATION_LISTENERS);
        return listeners != null && listeners.contains(context.getPackageName());
    }

    /** True when the server asks for a newer version than the installed one. */
    public static boolean isAppForceUpgrade(Context context) {
        String required = new SynomexPref(context).getAppForceUpgradeVersionName();
        if (TextUtils.isEmpty(required)) return false;
        String[] need = required.trim().split("\\.");
        String[] have = getVersionName(context).split("\\.");
        for (int i = 0; i < Math.max(need.length, have.length); i++) {
            int n = i < need.length ? parseIntOrZero(need[i]) : 0;
            int h = i < have.length ? parseIntOrZero(have[i]) : 0;
            if (n != h) return n > h;
        }
        return false;
    }

    private static int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // endregion

    // region Intents and broadcasts

    public static void makeCall(Activity activity, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return;
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openBrowserIntent(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public static void shareTextViaMessageApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /** Opens the calendar with a new event from {"title", "description", "location", "startDate", "endDate"}. */
    public static void saveToCalendar(Activity activity, String data) {
        JSONObject event = convertStringToJson(data);
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, getStringObjectValue(event, "title"))
                .putExtra(CalendarContract.Events.DESCRIPTION, getStringObjectValue(event, "description"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, getStringObjectValue(event, "location"));
        long start = convertUTCDateToLocalDate(getStringObjectValue(event, "startDate"));
        long end = convertUTCDateToLocalDate(getStringObjectValue(event, "endDate"));
        if (start > 0) intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        if (end > 0) intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /** Opens a file with the app the device has for its type. */
    public static void showPreviewFile(Context context, String filePath) {
        viewFile(context, filePath, FileUtility.getMimeType(Uri.fromFile(new File(filePath))));
    }

    public static void showChooseVideoMediaIntent(Context context, String filePath) {
        viewFile(context, filePath, "video/*");
    }

    /** Opens a downloaded file in a viewer; type names its kind by extension ("pdf"), a PDF when unknown. */
    public static void showPdfFileInApp(Activity activity, String filePath, String type) {
        String mimeType = TextUtils.isEmpty(type) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        viewFile(activity, filePath, mimeType != null ? mimeType : "application/pdf");
    }

    private static void viewFile(Context context, String filePath, String mimeType) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            showMessage(context, R.string.err_occurred_msg);
        }
    }

    /** Opens the new post (1) or note (2) screen, for the given contact or none. */
    public static void launchPostOrNoteWindow(Activity activity, UserInfo userInfo, int type) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("extra_type", type);
        if (userInfo != null) bundle.putParcelable("extra_user_details", userInfo);
        UpdatePostOrNoteMessageCompActivity.startActivity(activity, bundle);
    }

    /** Calls a function of the page with the JSON object as its argument, on the UI thread. */
    public static void callJavaScriptFunction(Activity activity, final WebView webView, String function, JSONObject data) {
        if (activity == null || webView == null || TextUtils.isEmpty(function)) return;
        final String script = "javascript:" + function + "(" + (data == null ? "{}" : data.toString()) + ")";
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancelAll();
    }

    /** Posts a notification that opens the given screen; className (the conversation) goes with it as "targetId". */
    public static void sendNotification(Context context, int icon, String title, String message, int count,
                                        Class<?> target, int notificationId, String className, boolean vibrate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName() + ".messages";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, target).putExtra("targetId", className)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon).setContentTitle(title).setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true).setContentIntent(pendingIntent);
        if (count > 0) builder.setNumber(count);
        if (vibrate) builder.setVibrate(new long[]{0, 300});
        manager.notify(notificationId, builder.build());
    }

    public static void sendBroadcastATAC(Context context) {
        context.sendBroadcast(new Intent(AppConstant.BroadCastReceiver.LOCAL_SHOW_TERM_CONDITION_RECEIVER));
    }

    public static void sendBroadcastForceAppUpgrade(Context context) {
        context.sendBroadcast(new Intent(AppConstant.BroadCastReceiver.FORCE_APP_UPGRADE_RECEIVER));
    }

    /** Records whether the web app files are in sync and tells the screens. */
    public static void sendFileSyncBroadcast(boolean isSynced) {
        Context context = App.getInstance().getApplicationContext();
        new SynomexPref(context).setFileSync(isSynced);
        context.sendBroadcast(new Intent(AppConstant.BroadCastReceiver.LOCAL_FILE_SYNC_RECEIVER).putExtra("isFileSync", isSynced));
    }

    /** Tells the open chat that a user's or group's name changed. */
    public static void updateProfileBroadcastReceiver(String id, String name) {
        App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.UPDATE_CHAT_PROFILE")
                .putExtra("extra_user_id", id).putExtra("extra_user_name", name));
    }

    /** As above, with the group's new picture. */
    public static void updateProfileBroadcastReceiver(String id, String name, String thumbUrl) {
        App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.UPDATE_CHAT_PROFILE")
                .putExtra("extra_user_id", id).putExtra("extra_user_name", name).putExtra("groupThumbUrl", thumbUrl));
    }

    /** Lets the web pages know the app answers their native calls. */
    public static void setNativeCallbackFlag() {
        new SynomexPref(App.getInstance().getApplicationContext()).setBooleanValue("nativeCallback", true);
    }

    /** Lets the web pages know the app answers their settings calls. */
    public static void setNativeCallbackSettingFlag() {
        new SynomexPref(App.getInstance().getApplicationContext()).setBooleanValue("nativeCallbackSetting", true);
    }

    /** Makes the next integration sync fetch everything again. */
    public static void resetLastIntegrationSyncDate(Context context) {
        new SynomexPref(context).setLastIntegrationSyncDate(0);
    }

    // endregion

    // region Server responses, login data and users

    /**
     * The server's reply (a JSON object or its text) goes to onSuccess when statusCode is 0 or
     * absent, else to onError with the whole reply (1101 invalid token, 1100 refresh refused,
     * 2002 timeout). A reply that is no JSON object is an error -1.
     */
    public static void parseResponse(Object response, ChatManager.DataListener<JSONObject> listener) {
        if (listener == null) return;
        JSONObject json = null;
        if (response instanceof JSONObject) {
            json = (JSONObject) response;
        } else if (response != null) {
            json = convertStringToJson(response.toString());
        }
        if (json == null) {
            listener.onError(new com.synomex.model.Error(-1, getResString(R.string.err_occurred_msg)).createJSONObject());
            return;
        }
        int statusCode = json.has("statusCode") ? getJsonObjectIntValue(json, "statusCode") : 0;
        if (statusCode == 0) {
            listener.onSuccess(json);
        } else {
            listener.onError(json);
        }
    }

    /** Stores the token and secret key of the reply's "tokenData". */
    public static void parseTokenDataObject(JSONObject response) {
        JSONObject tokenData = (JSONObject) opt(response, AppConstant.AuthIO.PARAM_TOKEN_DATA);
        if (tokenData == null) return;
        SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
        String token = getStringObjectValue(tokenData, AppConstant.AuthIO.PARAM_TOKEN);
        if (!TextUtils.isEmpty(token) && !token.equals(pref.getToken())) {
            pref.setToken(token);
            // A socket opened with the old token (before the login or refresh) is opened again with the new one.
            if (com.synomex.socketio.SocketIOFactory.getInstance().socket != null) {
                com.synomex.socketio.SocketIOFactory.getInstance().connect();
            }
        }
        String secretKey = getStringObjectValue(tokenData, AppConstant.AuthIO.PARAM_SECRET_KEY);
        if (!TextUtils.isEmpty(secretKey)) pref.setSecretKey(secretKey);
    }

    /** Makes the logged-in user the active one, with its organization and authentication date. */
    public static void processAuthToken(JSONObject userJson, String orgId, long authenticationDate) {
        Context context = App.getInstance().getApplicationContext();
        try {
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            if (user == null) {
                AuthenticatedUser.createNewAndDeactivateAll();
                user = AuthenticatedUser.currentUser();
            }
            user.parseAuthenticateUserDataFromJsonObject(userJson);
            user.setOrgID(orgId);
            user.update(context);
            user.saveAuthenticationDate(authenticationDate > 0 ? authenticationDate : SynomexHelper.getCurrentDateTimeInMS());
            SynomexPref pref = new SynomexPref(context);
            pref.setUserId(user.getUserId());
            pref.setLastLoggedInUserId(user.getUserId());
        } catch (JSONException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public static void setSubdomainInPref(Context context, Organization organization) {
        if (organization != null) new SynomexPref(context).setCurrentOrg(organization.getSubDomain());
    }

    /** Saves one user of a contacts reply (long keys) in the user table. */
    public static void parseUserDataFromJsonObject(JSONObject json, ArrayList<ContentProviderOperation> operations) {
        User user = new User();
        user.userId = getStringObjectValue(json, json.has("userID") ? "userID" : "userId");
        if (TextUtils.isEmpty(user.userId)) return;
        user.userName = getStringObjectValue(json, "name");
        user.status = getStringObjectValue(json, "status");
        user.lastSeen = getStringObjectValue(json, "lastSeen");
        // A missing number stays null: phoneNumber is UNIQUE, and "" would make each such user replace the last.
        user.phoneNumber = json.isNull("mNumber") ? null : getStringObjectValue(json, "mNumber");
        user.emailAddress = getStringObjectValue(json, "email");
        user.profilePhotoUpdatedDate = getStringObjectValue(json, "profilePhotoUpdateDate");
        user.updatedOn = getStringObjectValue(json, "updatedOn");
        user.isBlocked = getJsonObjectBooleanValue(json, "isBlocked");
        user.setPersonId(getStringObjectValue(json, "personID"));
        user.setProfileKey(getStringObjectValue(json, "photoID"));
        user.setProfileThumbURL(getStringObjectValue(json, "profileThumb"));
        user.setDesignation(getStringObjectValue(json, "designation"));
        user.setRoleId(getJsonObjectIntValue(json, "roleType"));
        user.setUserType(json.has("userType") ? getJsonObjectIntValue(json, "userType") : 1);
        user.setLastSeenPrivacy(json.has("lastSeenPrivacy") ? getJsonObjectIntValue(json, "lastSeenPrivacy")
                : AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE);
        saveUser(user, operations);
    }

    /** Saves one user of a sync reply (short keys, as AuthenticatedUser reads them) in the user table. */
    public static void parseUserDataFromJsonObjectSN(JSONObject json, ArrayList<ContentProviderOperation> operations) {
        User user = new User();
        user.userId = getStringObjectValue(json, "c");
        if (TextUtils.isEmpty(user.userId)) return;
        user.userName = getStringObjectValue(json, "a");
        user.emailAddress = getStringObjectValue(json, "b");
        user.status = getStringObjectValue(json, "d");
        user.lastSeen = getStringObjectValue(json, "l");
        user.setRoleId(getJsonObjectIntValue(json, "e"));
        user.setProfileThumbURL(getStringObjectValue(json, "f"));
        user.setUserType(json.has("q") ? getJsonObjectIntValue(json, "q") : 1);
        user.setLastSeenPrivacy(json.has("s") ? getJsonObjectIntValue(json, "s") : AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE);
        saveUser(user, operations);
    }

    /** The operations list is the caller's buffer: it is applied at once and emptied. */
    private static void saveUser(User user, ArrayList<ContentProviderOperation> operations) {
        AuthenticatedUser authUser = AuthenticatedUser.currentUser();
        user.setOrgId(authUser != null ? authUser.getOrgID() : "");
        ArrayList<ContentProviderOperation> batch = operations != null ? operations : new ArrayList<>();
        batch.add(user.getInsertOrUpdateOperation());
        applyBatch(batch);
        batch.clear();
    }

    public static void applyBatch(ArrayList<ContentProviderOperation> operations) {
        if (operations == null || operations.isEmpty()) return;
        try {
            App.getInstance().getContentResolver().applyBatch(SynomexContentProvider.AUTHORITY, operations);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public static boolean isCurrentUser(String userId) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        return user != null && userId != null && userId.equals(user.getUserId());
    }

    public static boolean isCurrentUserExist() {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        return user != null && !TextUtils.isEmpty(user.getUserId());
    }

    /**
     * Asks the server (BASE_URL/getUserPrivacyDetails) for the contacts' privacy settings after a
     * sync and stores them: {"users": [{userID, privacy_lastseen, privacy_profile, privacy_about,
     * whitelisted}]}.
     */
    public static void callPrivacyDetailsApi() {
        RESTClientRequest request = new RESTClientRequest(App.getInstance().getApplicationContext()) {
            @Override
            protected JSONObject buildPayload() {
                JSONObject payload = new JSONObject();
                AuthenticatedUser user = AuthenticatedUser.currentUser();
                try {
                    if (user != null) {
                        payload.put("userID", user.getUserId());
                        payload.put("organizationID", user.getOrgID());
                    }
                } catch (JSONException e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
                return payload;
            }

            @Override
            protected String getEventName() {
                return "getUserPrivacyDetails";
            }

            @Override
            protected void parseResponse(JSONObject resultData) {
                User.updatePrivacySetting((JSONArray) opt(resultData, "users"));
            }
        };
        request.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent event) {
                if (error != null) KinsisLog.putError(TAG + " :: callPrivacyDetailsApi : " + error.getMsg());
            }
        });
        request.fire();
    }

    /**
     * The base URL of the apps of a message type, as the sync and the integrations call store it ("contentType_" + type);
     * for map apps (11) the built-in apps host when none is stored; else null.
     */
    public static String getAppUrl(int type) {
        String url = new SynomexPref(App.getInstance()).getValue("contentType_" + type);
        return !TextUtils.isEmpty(url) ? url
                : type == AppConstant.MessageType.TYPE_MAP_APP ? AppConstant.SocketFactory.BASE_APPS_FILE_DOMAIN_URL : null;
    }

    // endregion
}
