package com.weltaria.common.ct;

import com.weltaria.common.UserApp;

/**
 * Looks resources up by type and name in the app's package.
 */
public class ResUtils {

    public static int getResId(String type, String name) {
        UserApp app = UserApp.curApp();
        // Returns 0 when no resource has this type and name.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** The text of a string resource; type is "string". */
    public static String getResValue(String type, String name) {
        // A missing name gives id 0, and getString throws for it.
        return UserApp.curApp().getString(getResId(type, name));
    }
}
