/*
 * Moves integration commands between JSON payloads, a content-provider table and
 * IntegrationCommand objects. An instance wraps one command. updateIntegrationCommand or
 * updateIntegrationCommandForApps loads the stored row matching the integration id and full
 * command, or starts a new object, and then overwrites its fields from JSON. save, update and
 * remove then write that object and its parameter rows through the content resolver. Static
 * helpers query, filter, delete and re-flag commands by integration id and command string, and
 * push badge counts. Every read path turns rows into objects through
 * getIntegrationCommandFromCursor.
 */
package com.synomex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.UserFieldTag;
import com.synomex.model.dto.Integration;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationCommandDAO extends BaseDAO
{
	/**
	 * The command that save, update and remove act on. Both update methods replace this reference,
	 * so an object obtained earlier from getIntegrationCommand is no longer the one that gets
	 * written.
	 */
	private IntegrationCommand integrationCommand;
	
	public IntegrationCommandDAO(Context context)
	{
		super(context);
		integrationCommand = new IntegrationCommand();
	}

	public IntegrationCommandDAO(Context context, IntegrationCommand integrationCommand)
	{
		super(context);
		this.integrationCommand = integrationCommand;
	}
	
	public IntegrationCommand getIntegrationCommand() 
	{
		return integrationCommand;
	}
	
	/**
	 * Reusing the stored row found by integration id and full command keeps its row id, so a later
	 * update() rewrites that row instead of matching nothing. Every field except the redirect URL
	 * is overwritten, even when its key is missing from the payload.
	 */
	public void updateIntegrationCommand(JSONObject jsonCommand, String integrationId) throws Exception
	{
		if(jsonCommand == null)
			throw new IllegalArgumentException("Invalid JSON object");
		
		String displayName = (String) Utility.getJsonObjectValue(jsonCommand, "displayName");
		String newCommand = (String) Utility.getJsonObjectValue(jsonCommand, "command");
		String fullCommand = (String) Utility.getJsonObjectValue(jsonCommand, "fullCommand");
		String searchField = (String) Utility.getJsonObjectValue(jsonCommand, "searchField");
		String defaultField = (String) Utility.getJsonObjectValue(jsonCommand, "defaultField");
		boolean isDatabaseCall = Utility.getJsonObjectBooleanValue(jsonCommand, "isDatabaseCall");
		// A missing "position" or "priority" becomes 0, while a present but non-numeric value
		// makes getInt throw a JSONException out of this method. The payload's "priority" is
		// stored as the display order.
		int position = jsonCommand.has("position") ? jsonCommand.getInt("position") : 0;
		int order = jsonCommand.has("priority") ? jsonCommand.getInt("priority") : 0;
		String url = (String) Utility.getJsonObjectValue(jsonCommand, "redirectURL");
		
		// The lookup returns null when either key is empty, when no row matches or when the query
		// fails, and each of those cases falls back to a new object.
		integrationCommand = getCommandForIntegration(integrationId, fullCommand);
		
		if (integrationCommand == null) {
			integrationCommand = new IntegrationCommand();
		}
		
		integrationCommand.setName(displayName);
		integrationCommand.setCommand(newCommand);
		integrationCommand.setFullCommand(fullCommand);
		integrationCommand.setSearchField(searchField);
		integrationCommand.setDefaultField(defaultField);
		integrationCommand.setDBCall(isDatabaseCall);
		integrationCommand.setPosition(position);
		
		// The stored redirect URL is kept when the payload omits it or sends it empty.
		if(!TextUtils.isEmpty(url)) {
			integrationCommand.setRedirectURL(url);
		}
		
		integrationCommand.setOrder(order);
	}
	
	/**
	 * This variant reads the abbreviated keys used for app commands. It leaves search field,
	 * default field, database-call flag and position as loaded, or at the new object's defaults.
	 */
	public void updateIntegrationCommandForApps(JSONObject jsonCommand, String integrationId) throws Exception	{
		if(jsonCommand == null)
			throw new IllegalArgumentException("Invalid JSON object");
		
		String displayName = (String) Utility.getJsonObjectValue(jsonCommand, "dNm");
		String newCommand = (String) Utility.getJsonObjectValue(jsonCommand, "cmd");
		String fullCommand = (String) Utility.getJsonObjectValue(jsonCommand, "fCmd");
		int order = jsonCommand.has("order") ? jsonCommand.getInt("order") : 0;
		String url = (String) Utility.getJsonObjectValue(jsonCommand, "url");
		String textColor = (String) Utility.getJsonObjectValue(jsonCommand, "tClr");
		int badgeCount = jsonCommand.has("bCnt") ? jsonCommand.getInt("bCnt") : 0;
		
		integrationCommand = getCommandForIntegration(integrationId, fullCommand);
		if (integrationCommand == null) {
			integrationCommand = new IntegrationCommand();
		}
		
		integrationCommand.setName(displayName);
		integrationCommand.setCommand(newCommand);
		integrationCommand.setFullCommand(fullCommand);
		
		if(!TextUtils.isEmpty(url)) {
			integrationCommand.setRedirectURL(url);
		}
		// A missing or zero order keeps the stored display order. An incoming 0 therefore cannot
		// reset it, while any positive value replaces it.
		if(order > 0) {
			integrationCommand.setOrder(order);
		}
		
		// The badge count is always written, so a payload without "bCnt" clears it to 0.
		integrationCommand.setBadgeCount(badgeCount);
	}
	
	/**
	 * The keys are the table's column names. _id is left out, so an insert lets the provider
	 * assign it and an update never changes it. The database-call flag is stored as the text
	 * "true" or "false", and deleted is stored as 1 or 0.
	 */
	public ContentValues getContentValue()
	{
		if(integrationCommand == null)
			return null;
		
		ContentValues values = new ContentValues();
		values.put("displayName", integrationCommand.getName());
		values.put("command", integrationCommand.getCommand());
		values.put("integrationId", integrationCommand.getIntegrationId());
		values.put("fullCommand", integrationCommand.getFullCommand());
		values.put("isFavourite", integrationCommand.isFavourite());
		values.put("isDatabaseCall", String.valueOf(integrationCommand.isDBCall()));
		values.put("searchField", integrationCommand.getSearchField());
		values.put("defaultField", integrationCommand.getDefaultField());
		values.put("position", integrationCommand.getPosition());
		values.put("redirectUrl", integrationCommand.getRedirectURL());
		values.put("disOrder", integrationCommand.getOrder());
		values.put("badgeCnt", integrationCommand.getBadgeCount());
		values.put("deleted", integrationCommand.isDeleted() ? 1 : 0);
		values.put("fName",integrationCommand.getFileName());
		values.put("qMode",integrationCommand.getQueryMode());
		
		return values;
	}


	@Override
	public int save() {
		if(integrationCommand == null)
			return -1;
		int rowId = -1;
		Uri returnUri = getContext().getContentResolver().insert(Tables.IntegrationCommandTableModel.CONTENT_URI, getContentValue());
		if(returnUri != null){
			rowId = (int) ContentUris.parseId(returnUri);
			saveCommandParameter(rowId);
		}
		return rowId;
	}

	@Override
	public void update() {
		if(integrationCommand == null)
			return;
		
		getContext().getContentResolver().update(Tables.IntegrationCommandTableModel.CONTENT_URI, getContentValue(),
				"_id =? ", new String[] { String.valueOf(integrationCommand.getRowId()) });
		
		saveCommandParameter(integrationCommand.getRowId());
	}


	@Override
	public boolean remove() {
		boolean result = false;
		if(integrationCommand == null)
			return false;
		
		if(integrationCommand.getRowId() == -1)
			return false;
		
		removeCommandParameter(integrationCommand.getRowId());
		
		int rowDeleted = getContext().getContentResolver().delete(
				Tables.IntegrationCommandTableModel.CONTENT_URI,
				"_id =? ",
				new String[] { String.valueOf(integrationCommand.getRowId()) });

		if (rowDeleted > 0) {
			result = true;
		}

		return result;
	}	
	
	/**
	 * A null selection deletes every command row for every integration. Only the command table is
	 * targeted here.
	 */
	public boolean removeAll(){
		boolean result = false;		
		int rowDeleted = getContext().getContentResolver().delete(
				Tables.IntegrationCommandTableModel.CONTENT_URI, null, null);
		if (rowDeleted > 0) {
			result = true;
		}
		return result;
	}
		
	/**
	 * Each parameter is stamped with the command's row id before its delete operation is built, so
	 * the operation selects the right rows. All operations then run as one batch against the
	 * "com.ageless.database" authority. Failures are printed and not rethrown.
	 */
	private void removeCommandParameter(int commandRowId) {
		if(integrationCommand.getParams() == null) {
			return;
		}
		
		ArrayList<ContentProviderOperation> listContentProviderOperations = new ArrayList<ContentProviderOperation>();
		
		for (IntegrationCommand.Parameters parameters : integrationCommand.getParams()) {
			parameters.setCommandRowId(commandRowId);
			listContentProviderOperations.add(parameters.remove());
		}
		
		try {
			getContentResolver().applyBatch("com.ageless.database", listContentProviderOperations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This mirrors removeCommandParameter but builds save operations. Because the row id is
	 * stamped first, save() and update() must supply the command's real row id before parameters
	 * are written.
	 */
	private void saveCommandParameter(int commandRowId) {
		if(integrationCommand.getParams() == null)
			return;
		
		ArrayList<ContentProviderOperation> listContentProviderOperations = new ArrayList<ContentProviderOperation>();
		
		for (IntegrationCommand.Parameters parameters : integrationCommand.getParams()) {
			parameters.setCommandRowId(commandRowId);
			listContentProviderOperations.add(parameters.save());
		}
		
		try {
			getContentResolver().applyBatch("com.ageless.database", listContentProviderOperations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reports whether at least one row exists for the integration. An empty id or a failed query
	 * gives false.
	 */
	public static boolean hasCommandsForIntegration(Context context, String strIntegrationId) {
		boolean res = false;
		if(Utility.isEmpty(strIntegrationId)) {
			return res;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Tables.IntegrationCommandTableModel.CONTENT_URI, null,
					"integrationId = ? ", new String[] { strIntegrationId }, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return res;
	}
	
	/**
	 * Only the first matching row is used. Any exception is printed and null is returned, so
	 * callers cannot tell a failure from no match.
	 */
	private IntegrationCommand getCommandForIntegration(String integrationId, String fullCommand) {
		Cursor cursor = null;
		IntegrationCommand integrationCommand = null;
		try {
			
			if (Utility.isEmpty(integrationId) || Utility.isEmpty(fullCommand)) {
				return null;
			}
			
			cursor = getContext().getContentResolver().query(Tables.IntegrationCommandTableModel.CONTENT_URI, null,
					"integrationId =? AND fullCommand =?",
					new String[]{integrationId, fullCommand}, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				integrationCommand = getIntegrationCommandFromCursor(cursor);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return integrationCommand;
	}
	
	/**
	 * An empty id throws. Rows come back unfiltered by the deleted flag and in the provider's
	 * default order, after the skip and beta filtering in buildIntegrationCommandObject. The
	 * result is null, not an empty list, when nothing is stored.
	 */
	public static List<IntegrationCommand> getStoredCommands(Context context, String strIntegrationId)
	{
		if(Utility.isEmpty(strIntegrationId))
			throw new NullPointerException("Integration id is null");
		
		Cursor cursor = null;
		cursor = context.getContentResolver().query(Tables.IntegrationCommandTableModel.CONTENT_URI, null,
				"integrationId = ? ", new String[] { strIntegrationId }, null);
		
		return buildIntegrationCommandObject(cursor);
	}
	
	/**
	 * The deleted flag is matched as the text "1" or "0", and the rows are sorted by display order
	 * ascending.
	 */
	public static List<IntegrationCommand> getStoredCommands(Context context, String strIntegrationId, boolean isDeleted)
	{
		if(Utility.isEmpty(strIntegrationId))
			throw new NullPointerException("Integration id is null");
		
		Cursor cursor = null;
		cursor = context.getContentResolver().query(Tables.IntegrationCommandTableModel.CONTENT_URI, null,
				"integrationId = ? AND deleted = ?",
				new String[] { strIntegrationId, String.valueOf(isDeleted ? 1 : 0)}, "disOrder ASC");
		
		return buildIntegrationCommandObject(cursor);
	}
		
	/**
	 * Matches on the short command column, not the full command. Only a positive count sends the
	 * refresh broadcast, so setting 0 updates the row silently. Errors are printed and swallowed.
	 */
	public static void updateCmdBadgeCount(Context context, String strIntegrationId, String command, int badgeCount){
		try {
			if(TextUtils.isEmpty(strIntegrationId) || TextUtils.isEmpty(command))
				return;
			ContentValues values = new ContentValues();
			values.put("badgeCnt", badgeCount);
			context.getContentResolver().update(Tables.IntegrationCommandTableModel.CONTENT_URI, values, "integrationId =? AND command =?",
					new String[] { strIntegrationId, command });

			if(badgeCount>0){
				Intent intent = new Intent("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER");
				context.sendBroadcast(intent);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each non-null entry whose "uID" is the current user becomes one update, keyed by "cNm" and
	 * "bCnt". Entries with an empty uID, or for another user, are skipped. Example: three entries,
	 * one null and one for another user, give one operation. applyBatch returns one result per
	 * operation, so that one result triggers one broadcast.
	 */
	public static void updateCmdBadgeCountBatchOperation(Context context, String strIntegrationId,JSONArray badgeCountList){
		if(badgeCountList==null)
			return;
		try {
			ArrayList<ContentProviderOperation> listContentProviderOperations = new ArrayList<ContentProviderOperation>();
			for(int i = 0; i < badgeCountList.length(); i++)	{				
				// getJSONObject throws if a non-null entry is not an object. The outer catch then
				// abandons the whole batch before anything is applied.
				if(!badgeCountList.isNull(i)){
					String userId = (String) Utility.getJsonObjectValue(badgeCountList.getJSONObject(i), "uID");
					if(TextUtils.isEmpty(userId) || !Utility.isCurrentUser(userId))
						continue;
					String command = (String) Utility.getJsonObjectValue(badgeCountList.getJSONObject(i), "cNm");
					int badgeCount = Utility.getJsonObjectIntValue(badgeCountList.getJSONObject(i), "bCnt");

					ContentValues values = new ContentValues();
					values.put("badgeCnt", badgeCount);
					listContentProviderOperations.add(ContentProviderOperation.newUpdate(Tables.IntegrationCommandTableModel.CONTENT_URI)
		    		.withSelection("integrationId =? AND command =?",
		    				new String[] {strIntegrationId, command })
		    		.withValues(values).build());
				}
			}
			if(listContentProviderOperations.size()>0){
				try {
					ContentProviderResult[] contentProviderResults = App.getInstance().getContentResolver().applyBatch("com.ageless.database", listContentProviderOperations);
					if(contentProviderResults.length > 0){
						Intent intent = new Intent("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER");
						context.sendBroadcast(intent);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					KinsisLog.sendExceptionLog("IntegrationCommandDAO :: updateCmdBadgeCountBatchOperation : RemoteException = "+ e.getMessage());

				} catch (OperationApplicationException e) {
					e.printStackTrace();
					KinsisLog.sendExceptionLog("IntegrationCommandDAO :: updateCmdBadgeCountBatchOperation : OperationApplicationException = "+ e.getMessage());

				}
				catch(Exception e)
				{
					e.printStackTrace();
					KinsisLog.sendExceptionLog("IntegrationCommandDAO :: updateCmdBadgeCountBatchOperation : Exception = "+ e.getMessage());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Because the count is 0, no refresh broadcast is sent.
	 */
	public static void resetCmdBadgeCount(Context context, String strIntegrationId, String cmdName){
		updateCmdBadgeCount(context, strIntegrationId, cmdName, 0);
	}	
	
	/**
	 * Each command's deleted flag and current display order are written to rows matching its
	 * integration id and short command name. If building an operation throws, for example on a
	 * null element, the loop stops. The operations built up to that point are still applied by
	 * Utility.applyBatch.
	 */
	public static void updateCommandIsDeleteState(ArrayList<IntegrationCommand> commands, boolean isDeleted) {
		if(commands == null)
			return;
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		
		try{
			for (int i=0;i<commands.size();i++) {
				IntegrationCommand cmd = commands.get(i);
				String strIntegrationId = cmd.getIntegrationId();
				String cmdName = cmd.getCommand();
				int order = cmd.getOrder();
				ops.add(ContentProviderOperation.newUpdate(Tables.IntegrationCommandTableModel.CONTENT_URI)
		    		.withValue("deleted", isDeleted ? 1 : 0)
		    		.withValue("disOrder",order)
		    		.withSelection("integrationId =? AND command =? ",
		    				new String[] {strIntegrationId,cmdName })
    				.build());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Utility.applyBatch(ops);
	}
	
	/**
	 * A null cursor or a cursor with no rows gives null, and any other cursor gives a list that
	 * may be empty after filtering. An exception during the loop is printed, and the rows
	 * collected so far are returned. The cursor is closed in every case where it is not null,
	 * including the early return.
	 */
	private static List<IntegrationCommand> buildIntegrationCommandObject(Cursor cursor)
	{
		List<IntegrationCommand> commands = new ArrayList<IntegrationCommand>();
		
		if(cursor != null) {
			try {
				// On a fresh cursor moveToNext lands on the first row, so false here means the
				// query returned no rows.
				if(!cursor.moveToNext()) {
					return null;
				}
				
				Context context = App.getInstance().getApplicationContext();
				AuthenticatedUser brandUser = AuthenticatedUser.currentUser();
				String userId = brandUser.getUserId();
				
				// The beta check is done once per call, not per row. It is true only when the
				// current user's "BetaUser" tag exists with the value "1", in any letter case.
				UserFieldTag isBetaUser = UserFieldTagDAO.getUserFieldTagForUserByTagName(context, userId, 1, "BetaUser");
				boolean checkBeta = (isBetaUser != null && "1".equalsIgnoreCase(isBetaUser.getValue()));
				
				do {
					
					IntegrationCommand command = getIntegrationCommandFromCursor(cursor);
					
					// A row is dropped only when its integration id and its display name both
					// appear in the skip lists. Either match alone keeps it.
					if(IntegrationManager.skipCmdIntegrationList.contains(command.getIntegrationId()) && 
							IntegrationManager.skipCmdNameList.contains(command.getName())) {
						// In a do-while, continue jumps to the loop condition, so moveToNext still
						// runs and the skipped row is not read again.
						continue;
					}
					
					// The prediction command is only shown to beta users
					if(checkBeta == false && "/prediction".equalsIgnoreCase(command.getCommand())) {
						continue;
					}

					commands.add(command);
					
				} while (cursor.moveToNext());
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				if (cursor != null)
					cursor.close();
			}
		}
		else {
			return null;
		}
		
		return commands;
	}

	/**
	 * Reads the row the cursor is currently on, so callers must position it first. The deleted
	 * flag is read straight from the cursor as an int and counts as true only when it equals 1.
	 */
	private static IntegrationCommand getIntegrationCommandFromCursor(Cursor cursor) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		
		IntegrationCommand command = new IntegrationCommand();
		command.setRowId(values.getAsInteger("_id"));
		command.setIntegrationId(values.getAsString("integrationId"));
		command.setName(values.getAsString("displayName"));
		command.setFullCommand(values.getAsString("fullCommand"));
		command.setCommand(values.getAsString("command"));
		command.setDBCall(values.getAsBoolean("isDatabaseCall"));
		command.setSearchField(values.getAsString("searchField"));
		command.setDefaultField(values.getAsString("defaultField"));
		command.setPosition(values.getAsInteger("position"));
		command.setRedirectURL(values.getAsString("redirectUrl"));
		command.setOrder(values.getAsInteger("disOrder"));
		command.setBadgeCount(values.getAsInteger("badgeCnt"));
		command.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
		command.setFileName(values.getAsString("fName"));
		command.setQueryMode(values.getAsString("qMode"));
		
		return command;
	}
	
	/**
	 * A name without a leading slash gets one, so "report" deletes the row whose command is
	 * "/report". Empty arguments and provider errors leave the table untouched.
	 */
	public static void deleteIntegrationCommandByName(Context context,String strIntegrationId , String strCmdName) {
		try {
			if(Utility.isEmpty(strIntegrationId) || Utility.isEmpty(strCmdName))
				return;
			if(strCmdName!=null && !strCmdName.startsWith("/") ){
				strCmdName="/"+strCmdName;
			}
			context.getContentResolver().delete(Tables.IntegrationCommandTableModel.CONTENT_URI,
					"integrationId =? AND command =?",
					new String[] {strIntegrationId, strCmdName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries with an empty integration id are skipped. If none remain, the selection string is
	 * empty and no delete runs, so a stray "IN" is never sent to the provider.
	 */
	public static void deleteIntCommandsByIntegList(Context context, List<Integration> list) {
		try {
			if (list == null || list.isEmpty()){
				return;
			}

			List<String> selectionArgs = new ArrayList<String>();
			String inSelection = getInOperatorSelectionStr(list, selectionArgs);
			if (TextUtils.isEmpty(inSelection)) {
				return;
			}

			context.getContentResolver().delete(Tables.IntegrationCommandTableModel.CONTENT_URI,
					"integrationId IN " + inSelection,
					selectionArgs.toArray(new String[0]));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Builds the "(?,?,...)" part of an IN selection and collects the matching integration ids
	private static String getInOperatorSelectionStr(List<Integration> list, List<String> selectionArgs){
		StringBuilder sb = new StringBuilder("");
		for(int i=0; i<list.size(); i++){
			if(!TextUtils.isEmpty(list.get(i).getIntegrationId())){
				// The first id opens the parenthesis and later ids add a comma. Example: ids "A",
				// "" and "B" give "(?,?)" with the arguments ["A", "B"].
				sb.append(sb.length() == 0 ? "(" : ",").append("?");
				selectionArgs.add(list.get(i).getIntegrationId());
			}
		}
		if (sb.length() > 0) {
			sb.append(")");
		}

		return sb.toString();
	}

	private static boolean isFirst(int index){
		return index == 0;
	}

	private static boolean isLast(int index, int size){
		return index == (size-1);
	}
	
	/**
	 * Looks up by the short command column, so the name must be in its stored form, including any
	 * leading slash. Returns the first match, or null for empty arguments, no row or a query
	 * error.
	 */
	public static IntegrationCommand getIntegrationCommand(Context context,String strIntegrationId , String strCmdName) {
		Cursor cursor = null;
		IntegrationCommand integrationCommand = null;
		try {
			if(Utility.isEmpty(strIntegrationId) || Utility.isEmpty(strCmdName))
				return null;
			cursor= context.getContentResolver().query(Tables.IntegrationCommandTableModel.CONTENT_URI, null, 
					"integrationId =? AND command =?", new String[] {strIntegrationId, strCmdName }, null);
		    if(cursor != null && cursor.moveToFirst()) {
		    	integrationCommand = getIntegrationCommandFromCursor(cursor);
		    } 
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return integrationCommand;
	}
}
