package com.synomex.model;

import android.content.Context;

import com.synomex.dao.AppMediaDetailsDAO;
import com.synomex.utils.LogUtility;

/**
 * A photo or map image a web app form attached for upload (AppMediaDetails table): the file in
 * the web app folder, the offline record it belongs to, the form step (instruction number), the
 * image type (1 photo, 2 map snapshot, 3 map plan) and the upload state with the server's media
 * id and file path once uploaded. Upload status: 2 while uploading, 1 uploaded, 0 failed. A
 * rowId of -1 marks a record not stored yet.
 */
public class AppMediaDetails {

    private static final String TAG = AppMediaDetails.class.getSimpleName();

    private long rowId = -1;
    private String offlineDataID;
    private String fileName;
    private String fileSizeBytes;
    private String mediaID;
    private String s3FilePath;
    private int uploadStatus;
    private int instructionNumber;
    private int imageType;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getOfflineDataID() {
        return offlineDataID;
    }

    public void setOfflineDataID(String offlineDataID) {
        this.offlineDataID = offlineDataID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSizeBytes() {
        return fileSizeBytes;
    }

    public void setFileSizeBytes(String fileSizeBytes) {
        this.fileSizeBytes = fileSizeBytes;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getS3FilePath() {
        return s3FilePath;
    }

    public void setS3FilePath(String s3FilePath) {
        this.s3FilePath = s3FilePath;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * True once the file is uploaded (status 1).
     */
    public boolean isUploadStatus() {
        return uploadStatus == 1;
    }

    public int getInstructionNumber() {
        return instructionNumber;
    }

    public void setInstructionNumber(int instructionNumber) {
        this.instructionNumber = instructionNumber;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    /**
     * Inserts when not yet stored and keeps the new row id, otherwise updates the stored row.
     * Errors are logged, not thrown.
     */
    public void save(Context context) {
        try {
            AppMediaDetailsDAO appMediaDetailsDAO = new AppMediaDetailsDAO(context, this);
            if (rowId == -1) {
                rowId = appMediaDetailsDAO.save();
            } else {
                appMediaDetailsDAO.update();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }
}
