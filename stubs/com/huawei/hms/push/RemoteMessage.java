/*
 * Stand-in for Huawei's push RemoteMessage: a message id and a data payload, the payload a JSON
 * object of text values, carried in a Bundle under "message_id" and "data".
 */
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteMessage {

    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_DATA = "data";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() {
        return bundle.getString(KEY_MESSAGE_ID);
    }

    public String getData() {
        return bundle.getString(KEY_DATA, "");
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(getData().isEmpty() ? "{}" : getData());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // A payload that is no JSON object carries no data.
        }
        return map;
    }
}
