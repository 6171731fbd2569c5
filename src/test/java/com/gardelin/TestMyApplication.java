package com.gardelin;

import com.gardelin.util.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for each test in one JVM, while what the app keeps once per process stays:
 * EventBus's default instance, which MyApplication installs, and PrefsUtils' preferences. Forget them before each
 * start. (Robolectric picks this class up by
 * its name, Test + the manifest's application class.)
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            forget(EventBus.class, "defaultInstance");
            forget(PrefsUtils.class, "preferences");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void forget(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
