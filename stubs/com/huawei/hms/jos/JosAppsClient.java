/*
 * Stand-in for HMS JOS's apps client: its init has nothing to set up here.
 */
package com.huawei.hms.jos;

public class JosAppsClient {

    public void init() {
    }
}
