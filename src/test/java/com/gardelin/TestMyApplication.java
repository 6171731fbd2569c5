package com.gardelin;

import com.gardelin.util.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for each test in one JVM, while EventBus's default instance, which
 * MyApplication installs once per process, and the preferences that PrefsUtils caches stay: forget them before each
 * start. (Robolectric picks this class up by its name, Test + the manifest's application class.)
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            Field preferences = PrefsUtils.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
