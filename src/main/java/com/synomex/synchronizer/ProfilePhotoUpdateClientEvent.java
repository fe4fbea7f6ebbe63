/*
 * Sends the "updateProfileV2" socket event with the new photo ID and thumbnail path. The payload
 * is the shared emit object with serverEvent "contactUpdate" added. The constructor requires both
 * strings to be non-empty, so the payload always carries values for them.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.service.ChatManager;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * Socket request for updating the profile photo.
 */
public class ProfilePhotoUpdateClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject> {

    private String photoId;
    private String profileThumb;

    public ProfilePhotoUpdateClientEvent(Context context, String photoId, String profileThumb) throws Exception {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        // Empty values raise NullPointerException rather than IllegalArgumentException, so callers
        // catching one type will not see the other.
        if (Utility.isEmpty(photoId)) {
            throw new NullPointerException("Photo Id is null");
        }

        if (Utility.isEmpty(profileThumb)) {
            throw new NullPointerException("file path is null");
        }

        this.photoId = photoId;
        this.profileThumb = profileThumb;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getProfileThumb() {
        return profileThumb;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject rootJSONObject = null;
        try {
            rootJSONObject = constructEmitJSONObject(context);
            rootJSONObject.put("serverEvent", "contactUpdate");
            rootJSONObject.put("photoID", photoId);
            rootJSONObject.put("profileThumb",profileThumb);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the emit object or adding fields throws, the superclass payload replaces
            // the partly built one.
            rootJSONObject = super.buildPayload();
        }
        return rootJSONObject;
    }

    @Override
    protected String getEventName() {
        return "updateProfileV2";
    }
}
