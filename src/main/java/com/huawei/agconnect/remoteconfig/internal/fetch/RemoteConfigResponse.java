/*
 * Carries a fetch's result: a Ret status, the parameter and experiment lists of maps and a tag,
 * read through getters only, with no setters.
 */
package com.huawei.agconnect.remoteconfig.internal.fetch;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to a RemoteConfigRequest; successful when its ret code is 0.
 */
public class RemoteConfigResponse {

    private Ret ret;
    private List<Map<String, String>> parameters;
    private List<Map<String, String>> experiments;
    private String tag;

    public static class Ret {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * A missing ret counts as failure, so a response without one returns false; any code other
     * than 0 also fails.
     */
    public boolean isSuccess() {
        return ret != null && ret.getCode() == 0;
    }

    public Ret getRet() {
        return ret;
    }

    public List<Map<String, String>> getParameters() {
        return parameters;
    }

    public List<Map<String, String>> getExperiments() {
        return experiments;
    }

    public String getTag() {
        return tag;
    }
}
