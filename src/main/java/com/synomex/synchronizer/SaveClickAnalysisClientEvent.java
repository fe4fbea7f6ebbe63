package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST request "SaveClickAnalysis": uploads the click events LogUtility wrote to the click log
 * file, one JSON object per line, and empties the log once the server has them.
 */
public class SaveClickAnalysisClientEvent extends RESTClientRequest {

    public SaveClickAnalysisClientEvent(Context context) {
        super(context);
    }

    @Override
    protected String getEventName() {
        return AppConstant.AuthorizationParams.EVENT_SAVE_CLICK_ANALYSIS;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject jsonObject = constructEmitJSONObject(context);
            jsonObject.put("clickEvents", readClickEvents());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);
        File logFile = getPendingFile();
        if (logFile.exists() && !logFile.delete()) {
            KinsisLog.putError("SaveClickAnalysisClientEvent :: parseResponse : log file not deleted");
        }
    }

    private File getLogFile() {
        return new File(String.valueOf(Utility.getClickEventLogFilePath()));
    }

    private File getPendingFile() {
        return new File(getLogFile().getPath() + ".sending");
    }

    /**
     * Lines that are not JSON objects are skipped.
     */
    private JSONArray readClickEvents() throws IOException {
        JSONArray events = new JSONArray();
        File logFile = getPendingFile();
        File currentLog = getLogFile();
        if (!logFile.exists() && currentLog.exists() && !currentLog.renameTo(logFile)) {
            KinsisLog.putError("SaveClickAnalysisClientEvent :: readClickEvents : log file not moved");
        }
        if (!logFile.exists()) {
            return events;
        }
        BufferedReader reader = new BufferedReader(new FileReader(logFile));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    events.put(new JSONObject(line));
                } catch (Exception e) {
                    KinsisLog.putError("SaveClickAnalysisClientEvent :: readClickEvents : bad line skipped");
                }
            }
        } finally {
            reader.close();
        }
        return events;
    }
}
