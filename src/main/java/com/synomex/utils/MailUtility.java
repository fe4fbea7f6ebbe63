/*
 * Builds Android send and share Intents and starts chooser dialogs for invitations, chat export by
 * email, photo sharing, text sharing and log sharing. Most paths go through showChooserIntent,
 * which starts the chooser only when the base intent resolves to some activity. For chat export,
 * chat data comes from the database helper and the messages are written to a text file. That file
 * is placed first among the media paths, and all paths are turned into FileProvider content URIs
 * for EXTRA_STREAM. Text sharing builds one targeted intent for each installed handler, filters
 * some out, and lists the rest as initial chooser intents.
 */
package com.synomex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.model.MessageFile;
import com.synomex.model.UserInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used for creating send intent for email and multiple attachments
 *
 */
public class MailUtility {

    public static final String TAG = MailUtility.class.getSimpleName();

    public static final String TYPE_EMAIL_MESSAGE = "message/rfc822";
    public static final String TYPE_PLAIN_TEXT = "text/plain";
    /**
     * Request code passed to startActivityForResult in shareTextToAppsForResult, so the calling
     * activity can recognise the result.
     */
    public static final int REQUEST_SHARED_ON_SOCIAL = 7003;

    /**
     * The context is not used; each call returns a new bare ACTION_SEND intent.
     */
    public static Intent createSendIntent(Context context) {
        return new Intent(Intent.ACTION_SEND);
    }

    /**
     * The email intent here only decides, in showChooserIntent, whether a chooser opens at all;
     * the chooser itself is built from the targeted list.
     */
    public static void inviteFriend(Context context) {
        Intent emailIntent = createSendIntent(context);
        emailIntent.setType(TYPE_EMAIL_MESSAGE);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.invitation_mail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.invitation_mail_body));

        showChooserIntent(context, emailIntent, getMailAndMessageIntent(context), context.getResources().getString(R.string.invite_chooser_dialog_title));
    }

    /**
     * With a non-null list, the first targeted intent becomes the chooser target and the others
     * become EXTRA_INITIAL_INTENTS, and the title shown is share_text_to_dialog_title rather than
     * the title argument; the list then needs at least one entry for remove(0).
     */
    private static void showChooserIntent(Context context, Intent emailIntent, ArrayList<Intent> intentArrayList, String title) {

        Intent chooserIntent = Intent.createChooser(emailIntent, title);
        if (intentArrayList != null) {
            chooserIntent = Intent.createChooser(intentArrayList.remove(0), context.getResources().getString(R.string.share_text_to_dialog_title));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArrayList.toArray(new Parcelable[]{}));
        }
        // Resolution is checked on the base intent, not on the chooser.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooserIntent);
        }
    }

    public static Intent createSendMultipleIntent(Context context) {
        return new Intent(Intent.ACTION_SEND_MULTIPLE);
    }

    public static Intent getEmailIntent(Context context) {
        Intent emailIntent = createSendIntent(context);
        emailIntent.setType(TYPE_EMAIL_MESSAGE);
        return emailIntent;
    }

    /**
     * Asks the package manager for every activity that takes plain-text ACTION_SEND, then builds a
     * package-bound intent for each one that passes the exclusion list.
     */
    private static ArrayList<Intent> getMailAndMessageIntent(Context context) {
        ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();
        // init the share intent object
        Intent shareIntent = createSendIntent(context);
        shareIntent.setType(TYPE_PLAIN_TEXT);

        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resInfo : resolvedInfoList) {

            String packageName = resInfo.activityInfo.packageName;
            String appName = resInfo.activityInfo.applicationInfo.loadLabel(packManager).toString();

            Intent targetedShareIntent = new Intent();
            targetedShareIntent.setAction(Intent.ACTION_SEND);
            targetedShareIntent.setPackage(packageName);
            targetedShareIntent.setType(TYPE_PLAIN_TEXT);
            // add the various item from list to exclude
            if (!(packageName.contains("android.bluetooth")
                    || packageName.contains("wifi")
                    || packageName.contains("com.sec.android.app.FileShareClient")
                    || appName.contains("Android system")
                    || appName.contains("Translate")
                    || appName.contains("Drive")
                    || packageName.contains(context.getPackageName())
                    || appName.equals(context.getApplicationInfo().name))) {

                // For example, a package named "com.android.mms" gets only the short messaging
                // text, while a mail app gets the subject plus the full invitation body.
                if (packageName.contains("mms")) {
                    // for sms app we want to change the string
                    // instead of displaying the more complete one
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.invitation_messaging_text));
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.invitation_mail_subject));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.invitation_mail_body));
                }
                targetedShareIntents.add(targetedShareIntent);
            }
        }
        return targetedShareIntents;
    }

    public static void sendChatMessageWithOrWithoutMedia(Context context, UserInfo userInfo, boolean isIncludeMedia) throws IOException {
        sendChatMessageWithOrWithoutMedia(context, userInfo, isIncludeMedia, -1);
    }

    /**
     * The 4-argument form is passed straight to SynomexHelper; the 3-argument form passes -1.
     */
    public static void sendChatMessageWithOrWithoutMedia(Context context, UserInfo userInfo, boolean isIncludeMedia, int filterTimeInDays) throws IOException {
        Intent sendIntent = createSendMultipleIntent(context);
        sendIntent.setType(TYPE_EMAIL_MESSAGE);
        String targetName = getTargetName(userInfo);
        // The subject doubles as the attachment name, as in APP_TAG + " with " + name + ".txt".
        String subjectString = AppConstant.APP_TAG + " with " + targetName;
        String fileName = subjectString + ".txt";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getResources().getString(R.string.email_chat_history_subject), fileName));

        // Filter selected date time data
        HashMap<String, ArrayList<String>> selectedChatData = SynomexHelper.getSelectedChatDataFromDBV2(context, userInfo, filterTimeInDays);

        ArrayList<String> mediaList = new ArrayList<>();
        if (isIncludeMedia) {
            // Media paths are read only when requested; otherwise the list stays empty and can
            // hold just the message file.
            mediaList = selectedChatData.get("mediaMapKey");
        }
        // Both keys must match those filled by getSelectedChatDataFromDBV2.
        ArrayList<String> messageContent = selectedChatData.get("messageContentMapKey");

        // The file starts empty: an earlier export of the same chat is not kept.
        File targetFile = Utility.createTempFile(Utility.getRootDir() + File.separator + AppConstant.FOLDER_PARENT_NAME, fileName);

        if (messageContent != null && messageContent.size() > 0) {
            writeMessageToFile(messageContent, targetFile);
            // To put message file on top of list
            if (targetFile.exists()) {
                // Inserted at index 0 so the chat text is the first attachment; if writing failed,
                // the file was deleted and is skipped here.
                mediaList.add(0, targetFile.getAbsolutePath());
            }
        }

        // With no messages and no media, the intent carries only subject and text, without
        // EXTRA_STREAM.
        if (mediaList != null && mediaList.size() > 0) {
            setMultipleAttachment(sendIntent, mediaList);
        }

        // A null list makes showChooserIntent use this send-multiple intent and the given title.
        showChooserIntent(context, sendIntent, null, context.getResources().getString(R.string.email_chat_chooser_dialog_title));
    }

    /**
     * Group chats use the group's name field; one-to-one chats use getDisplayName.
     */
    private static String getTargetName(UserInfo userInfo) {
        String targetName = "";
        if (!TextUtils.isEmpty(userInfo.groupId)) {
            targetName = userInfo.name;
        } else {
            targetName = userInfo.getDisplayName(-1);
        }
        return targetName;
    }

    /**
     * Each message goes through Utility.fromHtml and ends with a newline, and the whole text is
     * written in one append.
     */
    private static void writeMessageToFile(ArrayList<String> messageList, File targetFile) {
        StringBuilder msgContent = new StringBuilder();
        for (String msg : messageList) {
            msgContent.append(Utility.fromHtml(msg));
            msgContent.append("\n");
        }
        try (FileWriter fileWriter = new FileWriter(targetFile, true);
             BufferedWriter bufferWritter = new BufferedWriter(fileWriter)) {
            bufferWritter.append(msgContent.toString());
            bufferWritter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting on failure means no partly written file gets attached.
            targetFile.delete();
        }

    }

    /**
     * Null paths are skipped; each path is mapped through the app's ".provider" authority, and
     * FileProvider throws IllegalArgumentException for a file outside its configured paths.
     */
    private static void setMultipleAttachment(Intent emailIntent, ArrayList<String> mediaList) throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String s : mediaList) {
            if (s == null) continue;
            Uri uri = FileProvider.getUriForFile(App.getInstance().getApplicationContext(), App.getInstance().getApplicationContext().getPackageName() + ".provider", new File(s));
            if (uri != null) {
                uris.add(uri);
            }
        }
        // Set as a list even when only one URI is present, which suits ACTION_SEND_MULTIPLE.
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    public static void shareUserProfilePhoto(Context context, String mediaUri) {
        Intent emailIntent = createSendIntent(context);
        emailIntent.setType("image/*");
        setAttachment(context, emailIntent, mediaUri);
        showChooserIntent(context, emailIntent, null, "Select an action");
    }

    /**
     * If the local database has no media URI for the group, the chooser still opens, with no
     * attachment.
     */
    public static void shareChatMediaPhoto(Context context, String groupId) {
        Intent emailIntent = createSendIntent(context);
        emailIntent.setType("image/*");
        String mediaUri = MessageFile.getChatMediaFileUriFromLocalDB(context, groupId);
        if (mediaUri != null) {
            setAttachment(context, emailIntent, mediaUri);
        }

        showChooserIntent(context, emailIntent, null, "Select an action");
    }

    private static void setAttachment(Context context, Intent emailIntent, String mediaUri) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        new File(mediaUri));
                // setFlags replaces any flags already on the intent rather than adding to them.
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.setData(uri);
            } else {
                uri = Uri.fromFile(new File(mediaUri).getCanonicalFile());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
    }

    /**
     * shouldExcludeExistingApp picks ACTION_SEND_MULTIPLE instead of ACTION_SEND, both for the
     * handler query and for each targeted intent.
     */
    private static ArrayList<Intent> getMessageIntent(Context context, String shareMsg, boolean shouldExcludeExistingApp) {
        ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();
        // init the share intent object
        Intent shareIntent;
        if (shouldExcludeExistingApp) {
            shareIntent = createSendMultipleIntent(context);
        } else {
            shareIntent = createSendIntent(context);
        }
        shareIntent.setType(TYPE_PLAIN_TEXT);

        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo resInfo : resolvedInfoList) {

            String packageName = resInfo.activityInfo.packageName;
            String appName = resInfo.activityInfo.applicationInfo.loadLabel(packManager).toString();

            Intent targetedShareIntent = new Intent();

            if (shouldExcludeExistingApp) {
                targetedShareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            } else {
                targetedShareIntent.setAction(Intent.ACTION_SEND);
            }
            targetedShareIntent.setPackage(packageName);
            targetedShareIntent.setType(TYPE_PLAIN_TEXT);
            // add the various item from list to exclude
            if (!(packageName.contains(context.getPackageName()) || appName.equals(context.getApplicationInfo().name))) {

                // The text becomes the message, a blank line, then "Sent via the " + APP_TAG.
                String footer = "Sent via the " + AppConstant.APP_TAG;
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg + "\n\n" + footer);
                targetedShareIntents.add(targetedShareIntent);
            }
        }
        return targetedShareIntents;
    }

    public static void shareTextMessage(Context context, String shareMsg, boolean shouldExcludeExistingApp, String mimtypeName) {

        Intent shareIntent = createSendIntent(context);
        shareIntent.setType(mimtypeName);

        ArrayList<Intent> shareApp = getMessageIntent(context, shareMsg, shouldExcludeExistingApp);
        // The first targeted intent is the chooser target and the rest are initial intents, so at
        // least one handler must be found.
        Intent chooserIntent = Intent.createChooser(shareApp.remove(0), context.getResources().getString(R.string.share_text_to_dialog_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareApp.toArray(new Parcelable[]{}));

        // The MIME type given is used only for this resolve check; the targeted intents stay
        // text/plain.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooserIntent);
        }
    }

    /**
     * Restricts the chooser to apps handling a mailto: URI; setData clears the type set before it,
     * so matching is by scheme.
     */
    public static void shareTextViaMail(Context context, String shareMsg) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType(TYPE_EMAIL_MESSAGE);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share_text_to_dialog_title)));
    }

    public static void shareTextViaMail(Context context, String shareMsg, String emailId) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType(TYPE_EMAIL_MESSAGE);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        // Fills the recipient field with the one given address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share_text_to_dialog_title)));
    }

    public static void shareTextMessage(Context context, String shareMsg, boolean shouldExcludeExistingApp) {

        shareTextMessage(context, shareMsg, shouldExcludeExistingApp, TYPE_PLAIN_TEXT);
    }

    /**
     * The plain text and subject pass through Utility.getValidString, and the HTML extra carries
     * the fromHtml result; any failure, such as no matching activity, is printed and swallowed.
     */
    public static void shareTextToApps(Context context, String dialogTitle, String txtContent, String subject) {

        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Utility.getValidString(txtContent));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Utility.getValidString(subject));
            sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT, Utility.fromHtml(txtContent));

            context.startActivity(Intent.createChooser(sharingIntent, dialogTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the chooser and opens the named component directly.
     */
    public static void shareTextToAppsForResult(Activity context, String dialogTitle, String txtContent, String packageName, String className, String subject) {
        try {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Utility.getValidString(txtContent));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Utility.getValidString(subject));
            sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT, Utility.fromHtml(txtContent));
            sharingIntent.setComponent(new ComponentName(packageName,className));
            // The result returns to the given activity under REQUEST_SHARED_ON_SOCIAL.
            context.startActivityForResult(sharingIntent,REQUEST_SHARED_ON_SOCIAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareMultiple(Context context, ArrayList<Uri> urisList) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("*/*");
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urisList);
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.lbl_share_reports)));
    }

    public static void shareLogFile(Context context, String filePath) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The authority is the application's package name plus ".provider", the same as in
        // setMultipleAttachment.
        Uri uri = FileProvider.getUriForFile(context, App.getInstance().getApplicationContext().getPackageName() + ".provider", new File(filePath));
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, "Share log using"));
    }
}
