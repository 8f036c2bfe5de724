package com.weltaria.common.managers;

import com.weltaria.common.UserApp;

/**
 * Whether the player agreed to the privacy terms; kept across starts.
 */
public class PrivacyManager {

    private static final String KEY_AGREE_PRIVACY = "dbt_agree_privacy";

    public boolean isAgreePrivacy() {
        // Until setAgreePrivacy has stored an answer this reads false, so a first start counts as
        // not agreed.
        return UserApp.curApp().getSharePrefParamBooleanValue(KEY_AGREE_PRIVACY, false);
    }

    public void setAgreePrivacy(boolean agree) {
        UserApp.curApp().setSharePrefParamBooleanValue(KEY_AGREE_PRIVACY, agree);
    }
}
