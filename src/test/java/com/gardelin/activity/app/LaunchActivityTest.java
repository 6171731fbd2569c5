/*
 * Checks LaunchActivity's timed hand-off to MainActivity by advancing the main looper's clock in
 * steps. It also checks that a launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once and
 * never starts anything.
 */
package com.gardelin.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gardelin.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void opensMainAfterThreeSeconds() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The 2900 ms and 200 ms steps bracket the delay: nothing has started at 2900 ms, and
        // MainActivity has started by 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesAtOnceWhenBroughtToFront() {
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, front).setup().get();
        assertTrue(activity.isFinishing());
        // Four seconds is past the normal delay, so a start still pending would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
