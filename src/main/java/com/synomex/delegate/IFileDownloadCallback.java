package com.synomex.delegate;

/**
 * Outcome of a file (profile photo) download.
 */
public interface IFileDownloadCallback {
    void onDownloadCompleted();

    void onDownloadedFilePath(String filePath);

    void onDownloadFailed();
}
