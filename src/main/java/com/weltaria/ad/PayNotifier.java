/*
 * notifyServer builds the notice, posts it with Volley and reports one outcome to the callback:
 * success only when the reply's code is 0, failure for a missing address, a JSON error, a non-zero
 * code or a network error.
 */
package com.weltaria.ad;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.weltaria.common.ConfigUtil;
import com.weltaria.common.UserApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game's pay server of a paid order, as JSON posted to the address that the
 * application's meta-data "PayServerUrl" gives.
 */
public class PayNotifier {

    public static void notifyServer(String orderNo, String status, String platOrderNo, String ver, String receipt,
                                    String extra, final DBTNetCallback<DBTNetResultBean> callback) {
        // Without the meta-data the call fails at once with NET_ERR and sends nothing.
        String url = ConfigUtil.getConfigString("PayServerUrl", null);
        if (url == null) {
            callback.onFailed(ErrorCode.NET_ERR.code, "no pay server address");
            return;
        }
        JSONObject notice = new JSONObject();
        try {
            // org.json's put drops a key whose value is null, so null arguments are left out of
            // the body.
            notice.put("orderNo", orderNo).put("status", status).put("platOrderNo", platOrderNo).put("ver", ver)
                    .put("receipt", receipt).put("extra", extra);
        } catch (JSONException e) {
            callback.onFailed(ErrorCode.SERVER_ERR.code, e.getMessage());
            return;
        }
        // Given a body, this Volley constructor sends a POST.
        JsonObjectRequest request = new JsonObjectRequest(url, notice, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DBTNetResultBean result = new Gson().fromJson(response.toString(), DBTNetResultBean.class);
                if (result.code == 0) {
                    callback.onSuccess(result);
                } else {
                    // The code is passed on as text with the server's message; a reply with code 2
                    // gives onFailed("2", msg).
                    callback.onFailed(String.valueOf(result.code), result.msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into "null".
                callback.onFailed(ErrorCode.NET_ERR.code, String.valueOf(error.getMessage()));
            }
        });
        // A notice is sent once; a lost one is sent again with the next check of owned purchases.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        VolleySingleton.getInstance(UserApp.curApp()).addToRequestQueue(request);
    }
}
