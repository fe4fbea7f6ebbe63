package com.synomex.utils;

import com.synomex.restrequest.FileUploader;
import com.synomex.restrequest.ServiceRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Posts a multipart/form-data request to a ServiceRequest's url. The request's headers whose value
 * is not an existing file go out as HTTP headers; files are added as parts with addFilePart, and
 * finish() ends the body and returns the server's reply.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private static final int BUFFER_SIZE = 4096;

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    /**
     * Opens the connection at once; the timeout (ms) applies to connecting and to reading.
     */
    public MultipartUtility(ServiceRequest request, String charset, int requestTimeout) throws IOException {
        this.charset = charset;
        this.boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = Utility.getHttpOrHttpsURLConnection(new URL(request.getUrl()));
        httpConn.setConnectTimeout(requestTimeout);
        httpConn.setReadTimeout(requestTimeout);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setChunkedStreamingMode(BUFFER_SIZE);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        for (Map.Entry<String, String> header : request.getHTTPHeaders().entrySet()) {
            if (!new File(header.getValue()).isFile()) {
                httpConn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Streams a file as a form part. Stops with an IOException when the uploader is cancelled.
     */
    public void addFilePart(String fieldName, File uploadFile, FileUploader uploader) throws IOException {
        String fileName = uploadFile.getName();
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(mimeType != null ? mimeType : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        long total = uploadFile.length();
        long sent = 0;
        int lastPercent = -1;
        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (uploader != null && uploader.isCancelled()) {
                    throw new IOException("Upload cancelled");
                }
                outputStream.write(buffer, 0, bytesRead);
                sent += bytesRead;
                int percent = total > 0 ? (int) (sent * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    LogUtility.printDebugMessage("MultipartUtility: " + fileName + " " + percent + "%");
                }
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and reads the reply. A reply code of 400 or more throws an IOException with
     * the code and the server's text.
     */
    public String finish() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? httpConn.getErrorStream() : httpConn.getInputStream();
            StringBuilder response = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    reader.close();
                }
            }
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("Server returned status " + status + ": " + response);
            }
            return response.toString();
        } finally {
            httpConn.disconnect();
        }
    }
}
