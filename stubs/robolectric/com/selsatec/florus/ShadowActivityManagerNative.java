/*
 * Host stand-in: Robolectric's own ActivityManagerNative answers getConfiguration() with null. This
 * shadow's activity manager hands out the system configuration and applies updateConfiguration to
 * it, as the phone's does. Named in robolectric.properties.
 */
package com.selsatec.florus;

import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "android.app.ActivityManagerNative", isInAndroidSdk = false)
public class ShadowActivityManagerNative {
    @Implementation
    protected static IActivityManager getDefault() {
        return ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new SystemConfiguration());
    }

    public static class SystemConfiguration {
        public Configuration getConfiguration() {
            return new Configuration(Resources.getSystem().getConfiguration());
        }

        public boolean updateConfiguration(Configuration values) {
            Resources.getSystem().updateConfiguration(values, null);
            return true;
        }
    }
}
