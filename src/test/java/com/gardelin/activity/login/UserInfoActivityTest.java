/*
 * Tests UserInfoActivity's profile edits against the test server: a gallery avatar that is cropped
 * and uploaded, a nickname change through ModifyNicknameActivity, and a password change through
 * ModifyPwdActivity. After the password change, MyApplication can sign in again without a token.
 * uploadCropped walks the whole avatar path. It opens the picture chooser, answers the pick intent
 * with a content URI and the crop intent with a solid-coloured bitmap, then waits for the success
 * toast before reading the avatar URL from the server's user record. Native graphics mode keeps
 * real pixels in bitmaps, which the avatar checks read back.
 */
package com.gardelin.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardelin.MyApplication;
import com.gardelin.R;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("gardelin_customer", Context.MODE_PRIVATE);

    /**
     * Clicks a row and returns the intent it started, read from the application's shadow.
     */
    private Intent open(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. Returns null
     * when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the mobile in, picks and crops a square of this color as its avatar; returns the saved avatar URL. */
    private String uploadCropped(String mobile, int color) {
        // Clears earlier toasts, so a success toast left over from a previous upload in the same
        // test cannot satisfy the wait below.
        ShadowToast.reset();
        Server.signIn(mobile);
        // External storage is reported as mounted for the whole flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.l_head).performClick();
        // Presses the chooser's 相册 entry, found by its text among the dialog's views.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a gallery content URI. The next started activity is the crop
        // request.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(color);
        // The crop result hands back a 150 by 150 bitmap in the data extra, and that bitmap is
        // what gets uploaded.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertTrue(Server.idleUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        return Server.user(mobile).get("avatar").getAsString();
    }

    private static Bitmap read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void pickedAndCroppedAvatarIsUploadedAndSaved() throws Exception {
        String mobile = "13900005801";
        String avatar = uploadCropped(mobile, 0xFF2E7D32);
        // The file name must be 000000, then the user id, then six digits, then .png.
        assertTrue(avatar, avatar.matches("https://cdn\\.example/a/h/000000" + Server.user(mobile).get("id").getAsInt() + "\\d{6}\\.png"));
        assertEquals(avatar, prefs.getString("avatar", ""));
        Bitmap stored = read(avatar);
        assertEquals(0, stored.getPixel(0, 0) >>> 24); // cut to a circle
        // The centre pixel, at 75,75 of the 150-pixel square, keeps the opaque picked colour.
        assertEquals(0xFF2E7D32, stored.getPixel(75, 75));
    }

    @Test
    public void usersWhoseIdsEndInTheSameFourDigitsKeepTheirOwnAvatars() throws Exception {
        String first = uploadCropped("13900005804", 0xFFC62828);
        int id = Server.user("13900005804").get("id").getAsInt();
        StandInServer.signIn("13700000001");
        // Locks the shared state while its user record is changed.
        synchronized (StandInServer.state()) { // the next new user's id is this one's plus one
            // With this user at id + 9999, the next user created gets id + 10000, which has the
            // same last four digits as the first.
            StandInServer.state().find("users", "mobile", "13700000001").addProperty("id", id + 9999);
        }
        String second = uploadCropped("13900005805", 0xFF1565C0);
        assertEquals(id + 10000, Server.user("13900005805").get("id").getAsInt());
        assertNotEquals(first, second);
        // The first user's file still holds its own colour at the centre, so the second upload did
        // not overwrite it.
        assertEquals(0xFFC62828, read(first).getPixel(75, 75));
    }

    @Test
    public void failedUploadEndsTheLoadingWithAMessage() {
        Server.signIn("13900005806");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The path points at a file never created in the cache directory, so the upload fails.
        info.uploadAvatar(new File(app.getCacheDir(), "missing.png").getPath());
        assertTrue(Server.idleUntil(() -> "修改头像失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Besides the failure toast, the loading dialog must be gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nicknameChangeIsKeptByServerAndShown() {
        String mobile = "13900005802";
        Server.signIn(mobile);
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Intent next = open(info.get(), R.id.l_nickname);
        // Pausing and stopping the profile screen now means the later restart and resume are what
        // refresh it with the new nickname.
        info.pause().stop();
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, next).setup().get();
        TextView nickname = modify.findViewById(R.id.txt_nickname);
        // The default nickname is 用户 followed by the mobile's last four digits.
        assertEquals("用户5802", nickname.getText().toString());
        nickname.setText("青山");
        modify.findViewById(R.id.btn_submit).performClick();
        assertTrue(Server.idleUntil(modify::isFinishing, 10000));
        assertEquals("青山", Server.user(mobile).get("nickname").getAsString());
        info.restart().resume();
        assertEquals("青山", ((TextView) info.get().findViewById(R.id.txt_nickname)).getText().toString());
    }

    @Test
    public void newPasswordIsKeptAndSignsInAtNextStart() {
        String mobile = "13900005803";
        Server.signIn(mobile);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, open(info, R.id.l_pwd)).setup().get();
        ((TextView) modify.findViewById(R.id.txt_pwd)).setText("qing2024");
        ((TextView) modify.findViewById(R.id.txt_confirm_pwd)).setText("qing2024");
        modify.findViewById(R.id.btn_submit).performClick();
        assertTrue(Server.idleUntil(modify::isFinishing, 10000));

        // next start without a token: MyApplication signs in with the saved mobile and password
        prefs.edit().clear().putString("mobile", mobile).putString("pwd", prefs.getString("pwd", "")).commit();
        // Only mobile and the pwd saved by the change remain in the preferences. Rerunning
        // onCreate then acts as a fresh start that must sign in from them.
        app.onCreate();
        assertTrue(Server.idleUntil(() -> prefs.getBoolean("islogin", false), 10000));
        // The sign-in brings back the same user id and the default nickname.
        assertEquals(Server.user(mobile).get("id").getAsInt(), ((MyApplication) app).getUserId());
        assertEquals("用户5803", ((MyApplication) app).getNickname());
    }
}
