/*
 * Keeps an in-memory map from message id to a file download status code, shared across the app
 * through one lazily created instance. The static setters overwrite the code for a message, each
 * check compares the stored code to one constant, and a message with no entry reports false from
 * every check. Entries last until resetStatusStore clears them or the process ends; nothing is
 * written to storage.
 */
package com.synomex.model;

import java.util.HashMap;

//Singleton class with Hash Map
// key = messageId, value = 1, then the status is download started
// key = messageId, value = 2, then the status is download Completed
// key = messageId, value = 3, then the status is download Failed
public class MessageFileStatusStore {

    HashMap<String, Integer> statusStore = new HashMap<>();

    static MessageFileStatusStore messageFileStatus;

    public static final String ACTION_REMOTE_MEDIA_COPY_STATUS = "${applicationId}.ACTION_REMOTE_MEDIA_COPY_STATUS";

    public static final int IS_FILE_DOWNLOAD_STARTED = 1;
    public static final int IS_FILE_DOWNLOAD_COMPLETE = 2;
    public static final int IS_FILE_DOWNLOAD_FAILED = 3;
    public static final int IS_FILE_DOWNLOAD_IN_PROGRESS = 4;

    /**
     * Synchronized so that two threads asking for the first instance at the same time still share
     * one map; later calls just return it.
     */
    public static synchronized MessageFileStatusStore getInstance() {
        if (messageFileStatus == null) {
            messageFileStatus = new MessageFileStatusStore();
        }
        return messageFileStatus;
    }

    public static void setFileDownloadComplete(String messageId) {
        MessageFileStatusStore.getInstance().statusStore.put(messageId, IS_FILE_DOWNLOAD_COMPLETE);
    }

    public static void setFileDownloadStarted(String messageId) {
        MessageFileStatusStore.getInstance().statusStore.put(messageId, IS_FILE_DOWNLOAD_STARTED);
    }

    public static void setFileDownloadFailed(String messageId) {
        MessageFileStatusStore.getInstance().statusStore.put(messageId, IS_FILE_DOWNLOAD_FAILED);
    }

    /**
     * Unlike the setters this is an instance method, called as getInstance().resetStatusStore(),
     * and it drops the status of every message.
     */
    public void resetStatusStore() {
        statusStore.clear();
    }

    public static boolean isFileDownloadStarted(String messageId) {
        // containsKey is checked first because get returns null for an unknown id, and unboxing
        // that null for the comparison would throw NullPointerException.
        if (MessageFileStatusStore.getInstance().statusStore.containsKey(messageId)) {
            if (MessageFileStatusStore.getInstance().statusStore.get(messageId) == IS_FILE_DOWNLOAD_STARTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFileDownloadCompleted(String messageId) {
        if (MessageFileStatusStore.getInstance().statusStore.containsKey(messageId)) {
            if (MessageFileStatusStore.getInstance().statusStore.get(messageId) == IS_FILE_DOWNLOAD_COMPLETE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFileDownloadFailed(String messageId) {
        if (MessageFileStatusStore.getInstance().statusStore.containsKey(messageId)) {
            if (MessageFileStatusStore.getInstance().statusStore.get(messageId) == IS_FILE_DOWNLOAD_FAILED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFileDownloadInProgress(String messageId) {
        if (MessageFileStatusStore.getInstance().statusStore.containsKey(messageId)) {
            if (MessageFileStatusStore.getInstance().statusStore.get(messageId) == IS_FILE_DOWNLOAD_IN_PROGRESS) {
                return true;
            }
        }
        return false;
    }
}
