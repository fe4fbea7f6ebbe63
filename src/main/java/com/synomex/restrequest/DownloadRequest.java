package com.synomex.restrequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeader;

/**
 * A download from the file host: a ServiceRequest (url, ids, profile key, message, headers) plus
 * where to store the file, under which name, and the message type it belongs to.
 */
public class DownloadRequest extends ServiceRequest {

    private String fileName;
    private String localFilePath;
    private int messageType;
    private String socialProfileId;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /**
     * The folder the file is stored in; kept as its path.
     */
    public void setLocalFilePath(File localFilePath) {
        this.localFilePath = localFilePath != null ? localFilePath.getAbsolutePath() : null;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSocialProfileId() {
        return socialProfileId;
    }

    /**
     * The request's HTTP headers as header objects, for the download tasks to set on their
     * connection.
     */
    public List<BasicHeader> getBasicHeaders() {
        List<BasicHeader> headers = new ArrayList<BasicHeader>();
        for (Map.Entry<String, String> entry : getHTTPHeaders().entrySet()) {
            headers.add(new BasicHeader(entry.getKey(), entry.getValue()));
        }
        return headers;
    }
}
