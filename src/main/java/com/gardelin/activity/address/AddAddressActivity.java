/*
 * Runs one form for creating or editing a delivery address, picked by the "TAG" intent extra: "0"
 * creates, "1" edits the serialized Address passed in. initData reads TAG and fills the fields and
 * state from the Address. initViews then relies on TAG to choose the title and the save handler,
 * so initData must run first. The save handler checks the fields one by one and sends a request.
 * Clicks on the sex radios, the default toggle, the address field and the delete link change
 * shared fields such as sex, state and the region. The address picker result in onActivityResult
 * then refreshes the coordinates and region that the save handler sends.
 */
package com.gardelin.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.dto.BaseDto;
import com.gardelin.model.Address;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton manRadio, womanRadio;
    private TextView nameText, phoneText, addressText, detailText, deleteText;
    private ImageView onIcon, offIcon;
    /**
     * Region values sent with every save. They come from the edited Address or from the picker
     * result; country changes only when an Address is loaded.
     */
    private String country = "中国", province = "", city = "", county = "", tag;
    /**
     * sex is 1 or 2 and matches the checked radio. state is 1 when the on icon is shown and 0 when
     * the off icon is shown. addressId is the edited record's id, used in the update URL.
     */
    private int sex = 1, state = 0, addressId;
    private Address editingAddress;
    /**
     * Null until an Address is loaded or the picker returns a location; the create handler rejects
     * a save while it is null.
     */
    private LatLng selectedLatLng;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_address);
        manRadio = (RadioButton) findViewById(R.id.rb_man);
        womanRadio = (RadioButton) findViewById(R.id.rb_woman);
        manRadio.setOnClickListener(this);
        womanRadio.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.txt1);
        phoneText = (TextView) findViewById(R.id.txt2);
        addressText = (TextView) findViewById(R.id.txt3);
        detailText = (TextView) findViewById(R.id.txt4);
        deleteText = (TextView) findViewById(R.id.tv_deleteAddr);
        deleteText.setOnClickListener(this);
        addressText.setOnClickListener(this);

        onIcon = (ImageView) findViewById(R.id.iv_on);
        offIcon = (ImageView) findViewById(R.id.iv_off);
        offIcon.setOnClickListener(this);
        onIcon.setOnClickListener(this);

        tag = getIntent().getStringExtra("TAG");
        // The TAG extra must be present, since equals is called on it directly; only "1" loads an
        // Address.
        if (tag.equals("1")) {
            editingAddress = (Address) getIntent().getExtras().getSerializable("Address");
            if (editingAddress != null) {
                state = editingAddress.getState();
                // The two icons are toggled as a pair so that exactly one reflects the stored
                // state.
                offIcon.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
                onIcon.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
                deleteText.setVisibility(View.VISIBLE);

                nameText.setText(editingAddress.getRealname());
                phoneText.setText(editingAddress.getMobile());
                addressText.setText(editingAddress.getAddress());
                detailText.setText(editingAddress.getNr());

                country = editingAddress.getCountry();
                province = editingAddress.getProvince();
                city = editingAddress.getCity();
                county = editingAddress.getCounty();

                // Latitude and longitude arrive as strings; a non-numeric value makes parseDouble
                // throw during setup.
                selectedLatLng = new LatLng(Double.parseDouble(editingAddress.getLat()), Double.parseDouble(editingAddress.getLng()));
                addressId = editingAddress.getId();
                // A sex value other than 1 or 2 keeps the default of 1 but checks neither radio.
                if (editingAddress.getSex() == 1) {
                    sex = 1;
                    manRadio.setChecked(true);
                } else if (editingAddress.getSex() == 2) {
                    sex = 2;
                    womanRadio.setChecked(true);
                }
            } else {
                deleteText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Only "0" counts as create mode; any other TAG value gets the edit handler, which reads
        // editingAddress and selectedLatLng.
        if (tag.equals("0")) {
            setTitle("新增收货地址");
            setRightText("保存", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order and stop at the first failure with a toast: contact
                    // name, empty phone, phone format, address text, coordinates, then network.
                    // Only when all of them pass is a request sent.
                    String name = nameText.getText() + "";
                    if (isTextEmpty(nameText)) {
                        showToast("请填写联系人");
                    } else {
                        String phone = phoneText.getText() + "";
                        if (TextUtils.isEmpty(phone)) {
                            showToast("手机号码未填写");
                        } else if (!isPhoneNumber(phone)) {
                            showToast("手机号码有误");
                        } else {
                            String address = addressText.getText() + "";
                            if (isTextEmpty(addressText)) {
                                showToast("请填写地址");
                            } else {
                                String detail = detailText.getText() + "";
                                // Rejects a missing pick and any negative coordinate, so a point
                                // at latitude -33.9 is refused just like no selection at all.
                                if (selectedLatLng == null || selectedLatLng.latitude < 0 || selectedLatLng.longitude < 0) {
                                    showToast("请选择正确的地址");
                                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    showToast(getString(R.string.str_no_connection));
                                } else {
                                    // The loading indicator shown here is cleared in the handler's
                                    // onFinish, which runs after either success or failure.
                                    showLoading("保存中...");
                                    RequestParams requestParams = new RequestParams();
                                    requestParams.put("country", country);
                                    requestParams.put("province", province);
                                    requestParams.put("city", city);
                                    requestParams.put("county", county);
                                    requestParams.put("sex", sex);
                                    requestParams.put("state", state);
                                    requestParams.put("realname", name);
                                    requestParams.put("mobile", phone);
                                    requestParams.put("address", address);
                                    requestParams.put("nr", detail);
                                    requestParams.put("lng", selectedLatLng.longitude);
                                    requestParams.put("lat", selectedLatLng.latitude);

                                    HttpUtils.postAuthorized("https://api.shop.example/user/address", requestParams, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            try {
                                                // On failure the error body is parsed for a server
                                                // message to show; an unparseable body falls into
                                                // the catch and shows the generic network error.
                                                BaseDto responseDto = JsonUtils.fromJson(responseString, BaseDto.class);
                                                if (responseDto != null) {
                                                    showToast(responseDto.message);
                                                }
                                            } catch (Exception e) {
                                                showToast(getResources().getString(R.string.str_common_net_error));
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            try {
                                                BaseDto responseDto = JsonUtils.fromJson(responseString, BaseDto.class);
                                                // An HTTP success is not enough: the body's status
                                                // field must equal 200 before the form returns
                                                // RESULT_OK and closes. Any other status leaves the
                                                // form open without a message.
                                                if (responseDto != null && responseDto.status == 200) {
                                                    showToast("添加成功");
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            } catch (Exception e) {
                                                showToast(getResources().getString(R.string.str_common_net_error));
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            super.onFinish();
                                            hideLoading();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });

        } else {
            setTitle("修改收货地址");
            setRightText("保存修改", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order of checks as create mode, except that no separate empty-phone
                    // check comes before the format check.
                    String name = nameText.getText() + "";
                    if (isTextEmpty(nameText)) {
                        showToast("请填写联系人");
                    } else {
                        String phone = phoneText.getText() + "";
                        if (!isPhoneNumber(phone)) {
                            showToast("手机号码有误");
                        } else {
                            String address = addressText.getText() + "";
                            if (isTextEmpty(addressText)) {
                                showToast("请填写地址");
                            } else {
                                String detail = detailText.getText() + "";
                                // The coordinate check reads the coordinates of the Address passed
                                // in, while the request below sends selectedLatLng, which the
                                // picker may have replaced.
                                if (Double.parseDouble(editingAddress.getLat()) < 0 || Double.parseDouble(editingAddress.getLng()) < 0) {
                                    showToast("请选择正确的地址");
                                } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    showToast(getString(R.string.str_no_connection));
                                } else {
                                    showLoading("保存中...");
                                    RequestParams requestParams = new RequestParams();
                                    requestParams.put("country", country);
                                    requestParams.put("province", province);
                                    requestParams.put("city", city);
                                    requestParams.put("county", county);
                                    requestParams.put("sex", sex);
                                    requestParams.put("state", state);
                                    requestParams.put("realname", name);
                                    requestParams.put("mobile", phone);
                                    requestParams.put("address", address);
                                    requestParams.put("nr", detail);
                                    requestParams.put("lng", selectedLatLng.longitude);
                                    requestParams.put("lat", selectedLatLng.latitude);

                                    // The edit request goes to the address URL with addressId
                                    // appended, using the same fields as the create request.
                                    HttpUtils.getWithAuth("https://api.shop.example/user/address/" + addressId, requestParams, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // This handler has no onFinish override, so each path
                                            // that should clear the indicator has to call
                                            // hideLoading itself.
                                            showToast("保存失败");
                                            hideLoading();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            // Unlike the create handler, parsing here is not
                                            // wrapped in try/catch. The indicator is hidden only
                                            // when a response object is parsed, whether or not its
                                            // status is 200.
                                            BaseDto responseDto = JsonUtils.fromJson(responseString, BaseDto.class);
                                            if (responseDto != null) {
                                                if (responseDto.status == 200) {
                                                    showToast("修改成功");
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                                hideLoading();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rb_man:
                sex = 1;
                // Both radios are set by hand so that sex and the checked radio always agree.
                womanRadio.setChecked(false);
                manRadio.setChecked(true);
                break;
            case R.id.rb_woman:
                sex = 2;
                manRadio.setChecked(false);
                womanRadio.setChecked(true);
                break;
            case R.id.txt3:
                Intent intent2 = new Intent();
                intent2.setClass(AddAddressActivity.this, MoreAddressActivity.class);
                // Opens the address picker with request code 1; the chosen values come back
                // through onActivityResult.
                startActivityForResult(intent2, 1);
                break;
            case R.id.iv_off:
                // Tapping the off icon marks the address as state 1 and shows the on icon; tapping
                // the on icon reverses this.
                state = 1;
                offIcon.setVisibility(View.GONE);
                onIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_on:
                state = 0;
                offIcon.setVisibility(View.VISIBLE);
                onIcon.setVisibility(View.GONE);
                break;
            case R.id.tv_deleteAddr:
                // Builds the delete URL from editingAddress; the delete link is made visible only
                // after an Address has been loaded.
                HttpUtils.deleteIfConnected(this, "https://api.shop.example/user/address/" + editingAddress.getId(), new NetworkErrorHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast("删除失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        showToast("删除成功");
                        // RESULT_OK tells the caller that the address list changed, the same as
                        // after a save.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must finish with result code 1, not RESULT_OK, and return an intent.
        // requestCode is not checked, so any result with code 1 updates the form.
        if (data != null && resultCode == 1) {
            addressText.setText(data.getStringExtra("selectAddress"));
            selectedLatLng = data.getParcelableExtra("selectLatLng");
            city = data.getStringExtra("city");
            province = data.getStringExtra("province");
            // The picker supplies the county under the key "counties"; country is left unchanged.
            county = data.getStringExtra("counties");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
