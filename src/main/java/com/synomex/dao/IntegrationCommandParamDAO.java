/*
 * Moves integration command parameter records between JSON, an in-memory Parameters object and a
 * content-provider table. Each instance wraps one Parameters object: updateCommandParameter fills
 * it from JSON, getContentValue turns it into column values, and save, update and remove write it
 * through the ContentResolver. updateCommandParameter itself writes nothing, so a caller must
 * follow it with save or update. The static getStoredCommandParams reads every row for a command
 * row id, and getCommandParamFromCursor builds a Parameters object from each row.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.synomex.database.Tables;
import com.synomex.model.IntegrationCommand;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationCommandParamDAO extends BaseDAO {

    /**
     * The single record that getContentValue, save, update and remove act on;
     * updateCommandParameter replaces it.
     */
    private IntegrationCommand.Parameters commandParam;

    public IntegrationCommandParamDAO(Context context) {
        super(context);
        commandParam = new IntegrationCommand.Parameters();
    }

    public IntegrationCommandParamDAO(Context context, IntegrationCommand.Parameters commandParam) {
        super(context);
        this.commandParam = commandParam;
    }

    public IntegrationCommand.Parameters getCommandParamter() {
        return this.commandParam;
    }

    /**
     * If a row is already stored for commandRowId, the first such row is loaded and its fields are
     * overwritten, keeping its _id so update() targets that row. Otherwise a new object is made
     * with only the command row id set.
     */
    public void updateCommandParameter(JSONObject jsonObject, int commandRowId) throws Exception {

        if (jsonObject == null) {
            throw new IllegalArgumentException("Invalid JSON object");
        }

        String title = (String) Utility.getJsonObjectValue(jsonObject, "title");
        String paramKey =
                (String) Utility.getJsonObjectValue(jsonObject, "paramKey");
        String placeholder =
                (String) Utility.getJsonObjectValue(jsonObject,
                        "placeholder");
        // Absent type, required and isSelect keys default to 0. org.json's getInt throws
        // JSONException when a present value cannot be read as a number.
        int type = jsonObject.has("type") ? jsonObject.getInt("type") : 0;
        int isRequired =
                jsonObject.has("required") ? jsonObject.getInt("required") : 0;
        int isSelect = jsonObject.has("isSelect") ? jsonObject.getInt("isSelect") : 0;
        JSONArray options = (JSONArray) Utility.getJsonObjectValue(jsonObject, "options");

        // All JSON fields are read before this lookup, so a JSON error is thrown while the
        // previous commandParam is still unchanged.
        commandParam = getCommandParamFromCommandRowId(commandRowId);
        if (commandParam == null) {
            commandParam = new IntegrationCommand.Parameters();
            commandParam.setCommandRowId(commandRowId);
        }
        commandParam.setTitle(title);
        commandParam.setParamKey(paramKey);
        commandParam.setRequired(isRequired);
        commandParam.setType(type);
        commandParam.setPlaceholder(placeholder);
        commandParam.setSelect(isSelect);
        // Options are replaced only by a non-empty array. A loaded row therefore keeps its stored
        // options when the JSON omits them or sends [].
        if (options != null && options.length() > 0) {
            commandParam.setOptions(options.toString());
        }
    }

    /**
     * _id is never put, so on insert the provider assigns it, and update leaves it as it is. These
     * keys must match the column names read back in getCommandParamFromCursor.
     */
    public ContentValues getContentValue() {
        if (commandParam == null) {
            return null;
        }
        ContentValues contentValues = new ContentValues();

        contentValues.put("commandRowId",
                commandParam.getCommandRowId());

        contentValues.put("title", commandParam.getTitle());

        contentValues.put("type", commandParam.getType());

        contentValues.put("paramKey", commandParam.getParamKey());

        contentValues.put("required", commandParam.getRequired());

        contentValues.put("placeholder", commandParam.getPlaceholder());

        contentValues.put("isSelect", commandParam.getSelect());

        contentValues.put("options", commandParam.getOptions());

        return contentValues;
    }

    @Override
    public int save() {
        if (commandParam == null) {
            return -1;
        }
        // ContentUris.parseId reads the new row id from the last path segment of the returned URI.
        // The long is cast to int, and -1 is returned when there is no object or the insert yields
        // no URI.
        Uri uri =
                getContext().getContentResolver().insert(Tables.IntegrationCommandParamTableModel.CONTENT_URI,
                        getContentValue());

        return uri != null ? (int) ContentUris.parseId(uri) : -1;
    }

    @Override
    public void update() {
        if (commandParam == null) {
            return;
        }
        // Matches on rowId and rewrites every mapped column, commandRowId included, so it is meant
        // for an object loaded from the table.
        getContext().getContentResolver().update(Tables.IntegrationCommandParamTableModel.CONTENT_URI,
                getContentValue(), "_id =? ", new String[]{String.valueOf(commandParam.getRowId())});
    }

    @Override
    public boolean remove() {
        if (commandParam == null) {
            return false;
        }
        // True only when at least one row with this _id was deleted.
        return getContext().getContentResolver().delete(Tables.IntegrationCommandParamTableModel.CONTENT_URI,
                "_id =? ", new String[]{String.valueOf(commandParam.getRowId())}) > 0;
    }

    public boolean removeAll() {
        // A null selection deletes every row in the table, across all commands.
        return getContext().getContentResolver().delete(Tables.IntegrationCommandParamTableModel.CONTENT_URI,
                null, null) > 0;
    }

    private IntegrationCommand.Parameters getCommandParamFromCommandRowId(int commandRowId) {
        // -1 means "no command" and gives null, which makes updateCommandParameter build a new
        // object.
        if (commandRowId == -1) {
            return null;
        }

        IntegrationCommand.Parameters commandParam = null;

        Cursor cursor = null;
        try {
            cursor =
                    getContext().getContentResolver().query(Tables.IntegrationCommandParamTableModel.CONTENT_URI, null,
                            "commandRowId =?",
                            new String[]{String.valueOf(commandRowId)}, null);

            if (cursor != null && cursor.moveToFirst()) {
                commandParam = getCommandParamFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return commandParam;
    }

    public static List<IntegrationCommand.Parameters> getStoredCommandParams(Context context,
                                                                             int commandRowId) {
        if (commandRowId == -1) {
            // -1 is rejected by throwing rather than by returning an empty list.
            throw new NullPointerException("command row id is -1");
        }
        Cursor cursor = context.getContentResolver().query(Tables.IntegrationCommandParamTableModel.CONTENT_URI,
                null,
                "commandRowId = ? ",
                new String[]{String.valueOf(commandRowId)}, null);
        return buildIntegrationCommandParamObject(cursor);
    }

    // Returns null when there is no cursor or it has no rows.
    private static List<IntegrationCommand.Parameters> buildIntegrationCommandParamObject(Cursor cursor) {
        if (cursor != null) {
            List<IntegrationCommand.Parameters> commandParams =
                    new ArrayList<IntegrationCommand.Parameters>();
            try {
                // A fresh cursor sits before the first row, so this first moveToNext lands on row
                // one.
                if (cursor.moveToNext()) {
                    do {
                        commandParams.add(getCommandParamFromCursor(cursor));
                    } while (cursor.moveToNext());
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, the early return null included, so the cursor is always
                // closed.
                cursor.close();
            }
            return commandParams;
        }
        return null;
    }

    private static IntegrationCommand.Parameters getCommandParamFromCursor(Cursor cursor) {
        // Copies only the current row and does not move the cursor, so the caller controls
        // iteration.
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);

        IntegrationCommand.Parameters commandParam = new IntegrationCommand.Parameters();
        commandParam.setRowId(contentValues.getAsInteger("_id"));
        commandParam.setCommandRowId(contentValues.getAsInteger("commandRowId"));
        commandParam.setTitle(contentValues.getAsString("title"));
        commandParam.setParamKey(contentValues.getAsString("paramKey"));
        commandParam.setRequired(contentValues.getAsInteger("required"));
        commandParam.setType(contentValues.getAsInteger("type"));
        commandParam.setPlaceholder(contentValues.getAsString("placeholder"));
        commandParam.setSelect(contentValues.getAsInteger("isSelect"));
        commandParam.setOptions(contentValues.getAsString("options"));
        return commandParam;
    }
}
