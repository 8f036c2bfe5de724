/*
 * Stand-in for the AppGallery Connect server. It answers a request from the JSON file that the
 * system property "agc.backend" names, read anew for each call: an object keyed by the request's
 * class name, whose value is the response, or {"error": code, "msg": text} to fail with an
 * AGCException of that code. No file, or no entry for the request, fails with code 0 or 404.
 */
package com.huawei.agconnect.common.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Backend {

    public static final String SETTING = "agc.backend";

    /** The stand-in answers at once and does not retry, whatever retryTimes says. */
    public static <T> Task<T> call(Object request, int retryTimes, Class<T> responseType) {
        String file = System.getProperty(SETTING);
        if (file == null) {
            return TaskCompletionSource.fromException(new AGCException("no server data: set " + SETTING, 0));
        }
        JsonObject answers;
        try {
            answers = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return TaskCompletionSource.fromException(new AGCException("server unreachable: " + e.getMessage(), 0));
        }
        JsonElement answer = answers.get(request.getClass().getSimpleName());
        if (answer == null) {
            return TaskCompletionSource.fromException(new AGCException("not found", 404));
        }
        JsonObject body = answer.getAsJsonObject();
        if (body.has("error")) {
            String msg = body.has("msg") ? body.get("msg").getAsString() : "server error";
            return TaskCompletionSource.fromException(new AGCException(msg, body.get("error").getAsInt()));
        }
        return TaskCompletionSource.fromResult(new Gson().fromJson(body, responseType));
    }
}
