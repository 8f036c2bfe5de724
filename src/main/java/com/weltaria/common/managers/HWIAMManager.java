/*
 * In-app messages: started by initSDK, then fetching and display switched on or off.
 */
package com.weltaria.common.managers;

public interface HWIAMManager {

    void initSDK();

    void setFetchNMessageEnable(Boolean enabled);

    void setDisplayEnable(Boolean enabled);
}
