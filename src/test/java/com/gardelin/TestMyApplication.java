package com.gardelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardelin.util.CustomerManager;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.PrefsUtils;
import com.loopj.android.http.AsyncHttpClient;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric makes a new application for each test in one JVM, while the statics that live once per process
 * stay: EventBus's default instance, which MyApplication installs once per process, PrefsUtils' cached preferences
 * (of an earlier test's application) and CustomerManager's signed-in customer. Forget them before each start, and
 * drop the answers to the HTTP calls that an earlier test left running, which would reach its screens in this one.
 * (Robolectric picks this class up by its name, Test + the manifest's application class.)
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Done before super.onCreate, so MyApplication installs its statics afresh on this
        // application.
        try {
            set(EventBus.class, "defaultInstance", null);
            set(PrefsUtils.class, "preferences", null);
            set(CustomerManager.class, "instance", new CustomerManager());
            Field client = HttpUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            ThreadPoolExecutor calls = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
            // Waits up to 10 s for running and queued calls to finish; after that it goes on
            // regardless.
            long deadline = System.currentTimeMillis() + 10000;
            while ((calls.getActiveCount() > 0 || !calls.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // Drops main-looper messages those answers posted, so none reaches this test's
            // screens.
            shadowOf(Looper.getMainLooper().getQueue()).reset();
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A failed reset fails the application start instead of carrying state into the test.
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
