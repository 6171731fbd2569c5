/*
 * Drives FeedbackActivity under Robolectric. fill builds a fresh screen and types the content and
 * contact number. submit clicks send and waits on the main looper through Server.idleUntil until
 * the expected toast shows. The tests cover a signed-in send, the refusals for a signed-out user,
 * a short number and blank content, and a draft kept after leaving with Back. Server.signIn is
 * called before the screen that must see the session is built.
 */
package com.gardelin.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.gardelin.R;
import com.gardelin.activity.login.LoginActivity;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Each call runs a new activity through the full setup cycle, so any draft it restores is
     * replaced by the given text.
     */
    private static FeedbackActivity fill(String content, String mobile) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        return activity;
    }

    private static void submit(FeedbackActivity activity, String toast) {
        activity.findViewById(R.id.btn_feed_back).performClick();
        // Waits up to 10000 ms. The result of idleUntil is not checked, so on timeout the assert
        // below reports the latest toast that did appear.
        Server.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSent() {
        Server.signIn("13800000001");
        FeedbackActivity activity = fill("配送很快，包装可以再好一点", "138 0000 0002");
        submit(activity, "反馈成功");
        assertTrue(activity.isFinishing());
        // sent: the next feedback starts empty, with the same contact number
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
        // The number was typed with spaces but comes back without them, so what was kept has the
        // spaces removed.
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.et_mobile)).getText().toString());
    }

    @Test
    public void feedbackIsRefused() {
        FeedbackActivity activity = fill("配送很快", "13800000002");
        // A signed-out send is refused with a toast and sends the user to LoginActivity.
        submit(activity, "请先登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Server.signIn("13800000001");
        // Ten digits, against the eleven accepted elsewhere in these tests, is refused as an
        // invalid number.
        activity = fill("配送很快", "1380000000");
        submit(activity, "请输入有效手机号码");
        // Content made only of spaces counts as empty.
        activity = fill("  ", "13800000002");
        submit(activity, "请填写反馈内容");
        // A refused send leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void draftIsKeptWhenLeftUnsent() {
        FeedbackActivity activity = fill("菜有点凉", "13800000002");
        // Back is sent straight to onKeyDown. The screen finishes, and the next one built shows
        // the same content and number, so the unsent draft was kept.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("菜有点凉", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.et_mobile)).getText().toString());
    }
}
