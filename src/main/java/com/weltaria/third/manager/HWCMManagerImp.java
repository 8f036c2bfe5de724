/*
 * Turns HMS push messages, whether from an Intent or a RemoteMessage, into a map holding the
 * message id plus any type, action and data fields, then passes it to convertData. convertData
 * drops any message id already in the messages list and builds a PushData only when a type is
 * present. handleMessage serializes that PushData to JSON and logs it. The messages list is the
 * shared state: it keeps every id seen for the life of this instance, so a message arriving by
 * both paths is handled once.
 */
package com.weltaria.third.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.huawei.hms.push.RemoteMessage;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.HWCMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class HWCMManagerImp implements HWCMManager {


    private static final String HWCM_Type = "HWCM_TYPE";
    private static final String HWCM_Action = "HWCM_ACTION";
    private static final String HWCM_DataField = "HWCM_DATAFEILD";
    private static final String HWCM_Message_ID_KEY = "_push_msgid";
    /**
     * Message ids already seen by convertData; searched linearly and never cleared.
     */
    private List<String> messages = new ArrayList<>();

    static class PushData {
        private String type;
        private String action;
        private String data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    @Override
    public void receiveMessageFromIntent(Intent intent) {
        UserApp.LogD("DBT-HWCMManager", "receiveMessageFromBundle");
        // isValidHWCMIntent ensures a non-null message id before the extras are read; each of the
        // three payload fields is copied only when present.
        if (isValidHWCMIntent(intent)) {
            String messageId = intent.getStringExtra(HWCM_Message_ID_KEY);
            Bundle bundle = intent.getExtras();
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put(HWCM_Message_ID_KEY, messageId);
            String type = (String) bundle.get(HWCM_Type);
            String action = (String) bundle.get(HWCM_Action);
            String data = (String) bundle.get(HWCM_DataField);
            if (type != null) {
                dataMap.put(HWCM_Type, type);
            }
            if (action != null) {
                dataMap.put(HWCM_Action, action);
            }
            if (data != null) {
                dataMap.put(HWCM_DataField, data);
            }
            convertData(dataMap);
        }
    }


    @Override
    public void receiveMessageFromRemoteMessage(Object msg) {
        UserApp.LogD("DBT-HWCMManager", "receiveMessageFromRemoteMessage");
        RemoteMessage remoteMessage = (RemoteMessage) msg;
        String messageId = remoteMessage.getMessageId();
        // Messages without an id are ignored, since the id is the de-duplication key.
        if (messageId == null) {
            return;
        }
        Map<String, String> data = remoteMessage.getDataOfMap();
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put(HWCM_Message_ID_KEY, messageId);
        String type = data.get(HWCM_Type);
        String action = data.get(HWCM_Action);
        String dataField = data.get(HWCM_DataField);
        if (type != null) {
            dataMap.put(HWCM_Type, type);
        }
        if (action != null) {
            dataMap.put(HWCM_Action, action);
        }
        if (dataField != null) {
            dataMap.put(HWCM_DataField, dataField);
        }
        convertData(dataMap);
    }

    private void convertData(Map<String, String> data) {
        String messageId = data.get(HWCM_Message_ID_KEY);
        // A repeated id returns without effect. An id is recorded even when its message has no
        // type and is not handled, which also suppresses later copies of it.
        if (!messages.contains(messageId)) {
            messages.add(messageId);
            if (data.containsKey(HWCM_Type)) {
                PushData pushData = new PushData();
                pushData.setType(data.get(HWCM_Type));
                if (data.containsKey(HWCM_Action)) {
                    pushData.setAction(data.get(HWCM_Action));
                }
                if (data.containsKey(HWCM_DataField)) {
                    pushData.setData(data.get(HWCM_DataField));
                }
                handleMessage(pushData);
            }
        }
    }


    /**
     * JSONObject.put with a null value removes the key, so a missing action or data field is
     * simply absent from the logged JSON.
     */
    private void handleMessage(PushData data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(HWCM_Type, data.getType());
            jsonObject.put(HWCM_Action, data.getAction());
            jsonObject.put(HWCM_DataField, data.getData());
            UserApp.LogD("DBT-HWCMManager", "==jsonmessage==" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Valid only when the intent carries the message id extra; a null intent is invalid.
     */
    @Override
    public boolean isValidHWCMIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String msgId = intent.getStringExtra(HWCM_Message_ID_KEY);
        return msgId != null;
    }
}
