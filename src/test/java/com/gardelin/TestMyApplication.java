package com.gardelin;

import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.PrefsUtils;
import com.loopj.android.http.AsyncHttpClient;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new application for each test in one JVM, while the statics that live once per process
 * stay: EventBus's default instance, which MyApplication installs once per process, PrefsUtils' cached preferences
 * (of an earlier test's application) and CustomerManager's signed-in customer. Forget them before each start, and
 * cancel the HTTP calls an earlier test left running, whose answers would reach that test's screens in this one.
 * (Robolectric picks this class up by its name, Test + the manifest's application class.)
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            set(EventBus.class, "defaultInstance", null);
            set(PrefsUtils.class, "preferences", null);
            set(CustomerManager.class, "instance", new CustomerManager());
            Field client = HttpUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            ((AsyncHttpClient) client.get(null)).cancelAllRequests(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
