/*
 * Lets the user edit an order memo. The current text arrives in the "params" extra and is shown in
 * an edit box. Tapping the right-hand title button sends the trimmed text back to the caller under
 * the same "params" key and closes the screen. An "is_fresh" extra changes only the hint text.
 */
package com.gardelin.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 备注页面
 *
 */
public class MemActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEditText;

    /**
     * Starts as an empty string but is replaced by the incoming "params" extra in initData, which
     * is null when the caller did not pass that extra.
     */
    private String memo = "";

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mem);//设置视图
        findViews();//初始化视图控件

        Intent intent = getIntent();
        if(intent!=null){
            boolean is_fresh = intent.getBooleanExtra("is_fresh",false);
            this.memo = intent.getStringExtra("params");
            contentEditText.setText(memo);

            Editable etext = contentEditText.getText();
            // Puts the cursor after the prefilled memo so new typing is added at the end instead
            // of before the existing text.
            Selection.setSelection(etext, etext.length());

            if (is_fresh == true){
                contentEditText.setHint(R.string.str_fresh_order_memo_hint);
            }
        }
    }

    private void findViews() {
        View view = getWindow().getDecorView();
        //设置Title标题
        setTitle("填写备注信息");
        //初始化视图控件
        rightText = (TextView) findViewById(R.id.txt_right);
        contentEditText = (EditText) ViewUtils.findView(view, R.id.et_content);

        //初始化右侧确定按钮
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("确定");
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击确定按钮
            case R.id.txt_right:
                //设置可点击状态为false
                rightText.setClickable(false);
                //获取输入的内容
                String contentString = contentEditText.getText().toString().trim();
                //设置可点击状态为true
                rightText.setClickable(true);
                //使用Intent存储数据，并返回上一个Activity
                Intent intent = new Intent();
                // trim() removes leading and trailing whitespace, so a memo of only spaces comes
                // back as an empty string.
                intent.putExtra("params", contentString);
                // Result code 0 has the same value as Activity.RESULT_CANCELED, so the memo is
                // carried only in the data Intent's "params" extra.
                MemActivity.this.setResult(0, intent);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking is paired: onResume starts the session here and onPause below ends
        // it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
