/*
 * Checks that push messages reach HWCMManagerImp, seen through its log lines under
 * "DBT-HWCMManager" that carry each handled message's JSON. Messages arrive two ways: through
 * HWMessagingServiceListener started with a message id and JSON data, and through the extras of an
 * activity's launch intent. Each message id is handled once. A message without HWCM_TYPE, or an
 * intent without a message id, is not handled.
 */
package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.push.RemoteMessage;
import com.weltaria.common.UserApp;
import com.weltaria.common.hms.HWMessagingServiceListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The JSON of each message HWCMManagerImp handled. */
    private static List<JSONObject> handled() throws Exception {
        List<JSONObject> result = new ArrayList<>();
        // Only lines that start with the marker hold a message; the marker is cut off before the
        // rest is parsed as JSON.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-HWCMManager")) {
            if (item.msg.startsWith("==jsonmessage==")) {
                result.add(new JSONObject(item.msg.substring("==jsonmessage==".length())));
            }
        }
        return result;
    }

    private static void push(String messageId, String data) {
        Intent intent = new Intent(UserApp.curApp(), HWMessagingServiceListener.class);
        intent.putExtra(RemoteMessage.KEY_MESSAGE_ID, messageId);
        intent.putExtra(RemoteMessage.KEY_DATA, data);
        // Starting the service with the message in its intent runs its command handling the way a
        // push delivery would.
        Robolectric.buildService(HWMessagingServiceListener.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushedMessageReachesTheCloudMessagingManager() throws Exception {
        push("m-1", "{\"HWCM_TYPE\":\"gift\",\"HWCM_ACTION\":\"open\",\"HWCM_DATAFEILD\":\"coins=5\"}");
        List<JSONObject> handled = handled();
        assertEquals(1, handled.size());
        assertEquals("gift", handled.get(0).getString("HWCM_TYPE"));
        assertEquals("open", handled.get(0).getString("HWCM_ACTION"));
        assertEquals("coins=5", handled.get(0).getString("HWCM_DATAFEILD"));
    }

    @Test
    public void aMessageIdIsHandledOnceAndAMessageWithoutTypeNotAtAll() throws Exception {
        push("m-2", "{\"HWCM_TYPE\":\"gift\"}");
        // The second "m-2" repeats a seen id and is dropped.
        push("m-2", "{\"HWCM_TYPE\":\"other\"}");
        push("m-3", "{\"HWCM_ACTION\":\"open\"}");
        // The first "m-3" has no HWCM_TYPE and is skipped, yet its id still counts as seen, so the
        // later "m-3" with a type is dropped too.
        push("m-3", "{\"HWCM_TYPE\":\"late\"}");
        List<JSONObject> handled = handled();
        assertEquals(1, handled.size());
        assertEquals("gift", handled.get(0).getString("HWCM_TYPE"));
    }

    @Test
    public void notificationIntentOfAnOpenedActivityIsHandled() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("_push_msgid", "n-1");
        intent.putExtra("HWCM_TYPE", "reward");
        // Creating the activity is enough for its launch intent's extras to be read, with the
        // message id taken from "_push_msgid".
        Robolectric.buildActivity(Activity.class, intent).create();
        // Without "_push_msgid" the intent is not handled.
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("HWCM_TYPE", "no-id")).create();
        List<JSONObject> handled = handled();
        assertEquals(1, handled.size());
        assertEquals("reward", handled.get(0).getString("HWCM_TYPE"));
        // Only extras present in the intent appear in the JSON, so there is no HWCM_ACTION.
        assertTrue(!handled.get(0).has("HWCM_ACTION"));
    }
}
