/*
 * Drives the add-and-edit address screen the way a user does, and checks what the server then
 * stores. Each test signs in and opens the screen in one of two ways: in add mode (TAG "0"), or in
 * edit mode (TAG "1") through the edit icon of a list row. It fills the fields, taps save and
 * waits for the screen to finish. It then reopens the address list through
 * ReceiveAddrActivityTest's helpers to read the saved rows back. The server is started once for
 * the class, so each test signs in with its own number and the row counts it expects cover only
 * the addresses it created.
 */
package com.gardelin.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.model.Address;
import com.gardelin.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    @BeforeClass
    public static void server() {
        Server.start();
    }

    /**
     * Opens the screen in add mode; setup() takes it through create, start and resume, so the
     * views exist before the test types into them.
     */
    private static AddAddressActivity add() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("TAG", "0");
        return Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
    }

    /** Taps the edit icon of a row of the list, as the user does, and opens the screen it starts. */
    private static AddAddressActivity edit(ReceiveAddrActivity list, int position) {
        ReceiveAddrActivityTest.row(list, position).findViewById(R.id.iv_modify).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The intent the list started is reused as it is, so the edit screen receives whatever the
        // list put into it.
        assertEquals("1", intent.getStringExtra("TAG"));
        return Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, without key events; text watchers on the field still fire, as they
     * do for any setText.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        // On this screen the title bar's right-hand button is the save action.
        activity.findViewById(R.id.txt_right).performClick();
    }

    @Test
    public void addsAnAddressPickedNearbyOnTheMap() {
        Server.signIn("13911112001");
        AddAddressActivity activity = add();
        assertEquals("新增收货地址", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        type(activity, R.id.txt1, "周女士");
        // Choosing rb_woman is what later stores sex 2 on the saved address.
        activity.findViewById(R.id.rb_woman).performClick();
        type(activity, R.id.txt2, "13911112001");
        type(activity, R.id.txt4, "8幢1201");
        // The switch marks the address as default, which is read back below as state 1.
        activity.findViewById(R.id.iv_off).performClick();

        // the place: the picker lists the places near the located position (武林广场 by default)
        activity.findViewById(R.id.txt3).performClick();
        // The place field starts the map picker for a result; Robolectric only records that
        // intent, so the test builds the picker from it itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        MoreAddressActivity map = Robolectric.buildActivity(MoreAddressActivity.class, pick.intent).setup().get();
        ListView nearby = map.findViewById(R.id.lv_near_address);
        // Waits for more than one nearby place, because position 1 is tapped next.
        assertTrue(Server.idleUntil(() -> nearby.getAdapter().getCount() > 1, 10000));
        shadowOf(nearby).performItemClick(1);
        assertTrue(map.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed back by hand, as onActivityResult would receive them.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("杭州大厦", ((TextView) activity.findViewById(R.id.txt3)).getText().toString());

        save(activity);
        // Saving is an asynchronous request, and the screen finishes only once the server has
        // answered.
        assertTrue(Server.idleUntil(activity::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // This account now has exactly one address, so row 0 is the one just saved.
        ReceiveAddrActivity list = ReceiveAddrActivityTest.open(false, 1);
        Address saved = (Address) ReceiveAddrActivityTest.adapter(list).getItem(0);
        // The saved item keeps the picked place in address and the typed house number in nr, as
        // separate fields.
        assertEquals("杭州大厦 8幢1201", saved.getAddress() + " " + saved.getNr());
        assertEquals("周女士", saved.getRealname());
        // rb_woman gives 2, while create() in ReceiveAddrActivityTest sends 1.
        assertEquals(2, saved.getSex());
        assertEquals(1, saved.getState());
        assertEquals("浙江省杭州市拱墅区", saved.getProvince() + saved.getCity() + saved.getCounty());
        // Coordinates come back as strings, so they are parsed and compared within 1e-6.
        assertEquals(30.27433, Double.parseDouble(saved.getLat()), 1e-6);
        assertEquals(120.16312, Double.parseDouble(saved.getLng()), 1e-6);
    }

    @Test
    public void refusesEmptyOrMalformedFields() {
        Server.signIn("13911112002");
        AddAddressActivity activity = add();
        // Validation stops at the first field that fails, so the fields are filled one at a time:
        // contact, then a missing phone, then a malformed phone (seven digits here), then the
        // address.
        save(activity);
        assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt1, "周女士");
        save(activity);
        assertEquals("手机号码未填写", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt2, "1391111");
        save(activity);
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.txt2, "13911112002");
        save(activity);
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
        // None of the failed checks may close the screen.
        assertFalse(activity.isFinishing());

        // editing: an emptied phone is refused as malformed
        ReceiveAddrActivityTest.create(1, "龙翔桥");
        AddAddressActivity editing = edit(ReceiveAddrActivityTest.open(false, 1), 0);
        type(editing, R.id.txt2, "");
        save(editing);
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        assertFalse(editing.isFinishing());
    }

    @Test
    public void editsAnAddressAndSavesIt() {
        Server.signIn("13911112003");
        // create(2) makes 收件人0 with 1号 and then 收件人1 with 2号. The list shows the newest first, so
        // row 1 is 收件人0, as the check of txt1 below confirms.
        ReceiveAddrActivityTest.create(2, "龙翔桥");
        AddAddressActivity activity = edit(ReceiveAddrActivityTest.open(false, 2), 1);
        assertEquals("修改收货地址", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("收件人0", ((TextView) activity.findViewById(R.id.txt1)).getText().toString());
        // The edit mode shows the delete action.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_deleteAddr).getVisibility());
        type(activity, R.id.txt1, "陈先生");
        type(activity, R.id.txt4, "7号");
        // Turning the switch on makes this address the default, which moves it to the top of the
        // list.
        activity.findViewById(R.id.iv_off).performClick();
        save(activity);
        assertTrue(Server.idleUntil(activity::isFinishing, 10000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // now the default, it leads the list
        ReceiveAddrActivity list = ReceiveAddrActivityTest.open(false, 2);
        View first = ReceiveAddrActivityTest.row(list, 0);
        assertEquals("龙翔桥 7号", ((TextView) first.findViewById(R.id.txt1)).getText().toString());
        // The second line is realname, then the title for sex (1 from create gives 先生), then the
        // mobile, joined by two spaces; the mobile was not edited.
        assertEquals("陈先生  先生  13911110000", ((TextView) first.findViewById(R.id.txt2)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_defult).getVisibility());
    }

    @Test
    public void deletesAnAddress() {
        Server.signIn("13911112004");
        ReceiveAddrActivityTest.create(2, "龙翔桥");
        // Row 0 is the newest address, 收件人1 with 2号, so after it is deleted only 龙翔桥 1号 remains.
        AddAddressActivity activity = edit(ReceiveAddrActivityTest.open(false, 2), 0);
        activity.findViewById(R.id.tv_deleteAddr).performClick();
        assertTrue(Server.idleUntil(activity::isFinishing, 10000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        ReceiveAddrActivity list = ReceiveAddrActivityTest.open(false, 1);
        assertEquals("龙翔桥 1号", ((TextView) ReceiveAddrActivityTest.row(list, 0).findViewById(R.id.txt1)).getText().toString());
    }
}
