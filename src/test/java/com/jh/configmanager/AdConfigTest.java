/*
 * Checks that the bundled ad config reaches AdapterRegistry at start, and how DAUConfigFileManger
 * saves a config from the network, chooses between bundled and saved content, and checks the saved
 * file against an MD5 kept in shared preferences. config builds a minimal config with one banner
 * zone, and restarted clears the manager's singleton so a test sees a first launch.
 */
package com.jh.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jh.config.AdConfig;
import com.jh.config.SplashConfig;
import com.jh.manager.AdapterRegistry;
import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private final Context context = UserApp.curApp();

    /**
     * appId and bannerCode are pasted into the JSON unescaped, so they must not contain quotes.
     */
    private static String config(String appId, String bannerCode) {
        return "{\"appId\": \"" + appId + "\", \"country\": \"OTHER\", \"adzConfigs\": [{\"adzType\": \"BANNER\","
                + " \"adzCode\": \"" + bannerCode + "\", \"adPlatDistribConfigs\": []}]}";
    }

    /** A new manager, as after a restart of the process. */
    private static DAUConfigFileManger restarted() throws Exception {
        // The static instance field is set to null by reflection, so getInstance builds a new
        // manager.
        Field instance = DAUConfigFileManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DAUConfigFileManger.getInstance();
    }

    @Test
    public void theStartLoadsTheBundledConfig() {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        assertEquals("100000000", registry.appId);
        assertEquals(1, ((AdConfig) registry.adzConfigs.get("BANNER")).closeBtn);
        assertEquals(687, registry.adzConfigs.get("SPLASH").adPlatDistribConfigs.get(0).platId);
        assertTrue(registry.adzConfigs.get("SPLASH") instanceof SplashConfig);
        assertEquals("100000000", DAUConfigFileManger.getAdzConfigAppId(context));
    }

    @Test
    public void aSavedConfigOfTheSameAppIsUsedAfterTheFirstLaunch() throws Exception {
        DAUConfigFileManger manager = restarted();
        assertTrue(manager.modifyNetConfig(context, config("100000000", "saved")));
        assertTrue(manager.configFileMd5IsEqual(context));
        // The first launch of a process takes the bundled config.
        assertTrue(manager.getConfigContant(context).contains("banner_1"));
        assertTrue(manager.getConfigContant(context).contains("saved"));

        // A config whose appId, 999, differs from the app's 100000000 is still accepted, yet the
        // content stays the bundled one with banner_1.
        assertTrue(manager.modifyNetConfig(context, config("999", "other-app")));
        assertTrue(manager.getConfigContant(context).contains("banner_1"));
    }

    @Test
    public void aChangedConfigFileFailsTheMd5Check() throws Exception {
        DAUConfigFileManger manager = DAUConfigFileManger.getInstance();
        assertTrue(manager.modifyNetConfig(context, config("100000000", "saved")));
        assertTrue(manager.configFileMd5IsEqual(context));
        // Appending one space changes the saved file's bytes, so its MD5 no longer matches the
        // stored value.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), DAUConfigFileManger.ADZ_CONFIG_FILE), true)) {
            writer.write(" ");
        }
        assertFalse(manager.configFileMd5IsEqual(context));
        // With the stored MD5 removed from preferences, the check fails as well.
        UserApp.setSharePrefParamValue(context, "ADZ_CONFIG_FILE_MD5", null);
        assertFalse(manager.configFileMd5IsEqual(context));
    }
}
