package com.synomex.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.synomex.App;
import com.synomex.dao.ChatBGDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.ChatBG;
import com.synomex.utils.ScalingUtility;
import com.synomex.utils.UriUtility;
import com.synomex.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Process-wide holder for the chosen chat wallpaper Uri.
 */
public class ChatBGManager {
    static ChatBGManager mInstance = null;

    private ChatBGManager() {
    }

    public static synchronized ChatBGManager getInstance() {
        if (mInstance == null)
            mInstance = new ChatBGManager();
        return mInstance;
    }

    private Uri mWallpaperUri;
    private OnChatBGCallback mOnChatBGCallback;

    /**
     * Clears only the Uri. The callback set through setOnChatBGCallback is kept.
     */
    public void clearAllFields() {
        mWallpaperUri = null;
    }

    /**
     * Returns without a callback when no Uri is set or it resolves to no file path. The context
     * must be an Activity. A failed cast lands in the Exception catch, and the callback is then
     * skipped. OutOfMemoryError is caught on its own, since it is an Error, not an Exception.
     */
    public void process(Context context, OnChatBGCallback onSelectImageCallback) {
        if (mWallpaperUri == null)
            return;
        File file = getFile();
        if (file == null)
            return;
        try {
            DisplayMetrics displayMetrics = Utility
                    .getDisplayMetrics((Activity) context);

            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            Bitmap bitmap = ScalingUtility.decodeFile(file.getAbsolutePath());

            if (bitmap != null && onSelectImageCallback != null)
                onSelectImageCallback.setChatBGBitmap(bitmap);
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the picked Uri into the wallpaper store off the main thread. It yields null on an I/O
     * error. The Uri is cleared afterwards either way.
     */
    private class ChatBGTask extends AsyncTask<Uri, Integer, String> {

        @Override
        protected String doInBackground(Uri... inputParams) {
            String fileNameWithCompletePath = null;
            try {
                copyFileToSandbox(inputParams[0], getFileStorePath());
                fileNameWithCompletePath = getFileStorePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return fileNameWithCompletePath;
        }

        @Override
        protected void onPostExecute(String fileName) {
            clearAllFields();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. Nothing is written when the
     * target path is empty or the Uri is null.
     */
    private void copyFileToSandbox(Uri uri, String filePathToStore)
            throws FileNotFoundException, IOException {

        InputStream in = App.getInstance().getApplicationContext()
                .getContentResolver().openInputStream(uri);

        if (!TextUtils.isEmpty(filePathToStore) && uri != null) {
            OutputStream out = new FileOutputStream(filePathToStore);

            byte[] buf = new byte[1024];

            int len;
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
            out.flush();
            in.close();
            out.close();
        }
    }

    public void setOnChatBGCallback(OnChatBGCallback mOnChatBGCallback) {
        this.mOnChatBGCallback = mOnChatBGCallback;
    }

    public interface OnChatBGCallback {
        void setChatBGBitmap(Bitmap bitmap);
    }

    public Uri getWallpaperUri() {
        return mWallpaperUri;
    }

    public void setWallpaperUri(Uri mWallpaperUri) {
        this.mWallpaperUri = mWallpaperUri;
    }

    private File getFile() {

        String realPath = UriUtility.getPath(App.getInstance()
                .getApplicationContext(), mWallpaperUri);
        if (realPath == null)
            return null;
        return new File(realPath);
    }

    /**
     * Null when the wallpaper directory can't be created.
     */
    public String getFileStorePath() {
        try {
            return getWallPaperDirPath().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the media directory, then its Wallpaper subdirectory. Null when either step fails.
     * File drops the trailing separator, so the result names the directory itself.
     */
    public File getWallPaperDirPath() {
        File superDir = Utility.getMediaDirPath();
        if (!Utility.makeDirectory(superDir))
            return null;
        File dirObject = new File(superDir, "Wallpaper");
        if (!Utility.makeDirectory(dirObject))
            return null;
        return new File(dirObject.getPath() + File.separator);
    }


    /**
     * Keeps the picture as the current user's wallpaper. Chat background data is stored under the user's own id as
     * the chat id. An existing row is reused, otherwise a new one is created, and its image bytes are replaced.
     */
    public void saveChatBG(Activity activity, Bitmap chatBGBitmap) {
        byte[] imageData = Utility.getBytes(chatBGBitmap);
        ChatBGDAO chatBGDAO = new ChatBGDAO(activity);
        ChatBG chatBG = chatBGDAO.getChatBGInfo(AuthenticatedUser.currentUser().getUserId());
        if (chatBG == null) {
            chatBG = new ChatBG();
        }
        chatBG.setChatId(AuthenticatedUser.currentUser().getUserId());
        chatBG.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        chatBG.setChatBGImageData(imageData);
        chatBG.save(activity);
    }

    /**
     * Deletes the current user's stored ChatBG record. Nothing happens when none exists.
     */
    public void setDefaultChatBG() {

        ChatBGDAO chatBGDAO = new ChatBGDAO(App.getInstance()
                .getApplicationContext());
        ChatBG chatBG = chatBGDAO.getChatBGInfo(AuthenticatedUser
                .currentUser().getUserId());

        if (null != chatBG) {
            chatBG.remove(App.getInstance().getApplicationContext());
        }
    }
}
