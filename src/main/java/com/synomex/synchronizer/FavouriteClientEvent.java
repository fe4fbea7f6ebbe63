/*
 * Builds an "updateContactUserV3" socket request that marks a user or group as a favourite of the
 * current user, or removes the mark. It adds a favorites entry holding the current user's ID and a
 * UTC creation time. The event is emitted only to the current user's own ID. The response goes
 * straight to the base handler.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.AuthenticatedUser;
import com.synomex.service.ChatManager;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteClientEvent extends SocketClientEventRequest implements
		ChatManager.DataListener<JSONObject> {
	/**
	 * Passed through unchanged as the isGroup flag in the payload.
	 */
	int isGroup;

	private String userTargetID;

	/**
	 * Passed through unchanged under the key IsFavoriteAdded.
	 */
	private int isFavoriteAdded;

	public FavouriteClientEvent(Context context, String userTargetID,
			int isFavoriteAdded, int isGroup) throws Exception {
		super(context);

		// A null context or empty target ID is rejected before any field is set.
		if (context == null) {
			throw new IllegalArgumentException("Invalid context");
		} else if (Utility.isEmpty(userTargetID)) {
			throw new IllegalArgumentException("Invalid email Id");
		}

		this.userTargetID = userTargetID;
		this.isFavoriteAdded = isFavoriteAdded;

		this.isGroup = isGroup;
	}

	@Override
	protected String getEventName() {
		return "updateContactUserV3";
	}

	protected JSONObject buildPayload() {

		try {

			// Uses the inherited context field, because this class stores none of its own.
			JSONObject payload = constructEmitJSONObject(context);
			payload.put("action", "updateContactUserV3");

			JSONObject favorites = new JSONObject();

			favorites.put("userId", AuthenticatedUser.currentUser().getUserId());

			// createdOn is the device's current time, converted to UTC.
			favorites.put(
					"createdOn",
					Utility.convertToUTCTimeZone(System.currentTimeMillis(),
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

			JSONObject emitDataJSON = new JSONObject();
			emitDataJSON.put("serverEvent", "contactsFavoritesAdded");
			emitDataJSON.put("favorites", favorites);
			emitDataJSON.put("userTargetID", userTargetID);
			emitDataJSON.put("IsFavoriteAdded",isFavoriteAdded);
			emitDataJSON.put("isGroup",isGroup);

            // Only the current user is listed as a recipient of the emitted event.
            JSONArray emitUsers = new JSONArray();
            emitUsers.put(AuthenticatedUser.currentUser().getUserId());

            payload.put("emitData", emitDataJSON);
            payload.put("emitUsers", emitUsers);

			return payload;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only if building the payload throws.
		return super.buildPayload();
	}

	@Override
	protected void parseResponse(final JSONObject response) {
		super.parseResponse(response);

	}

}
