/*
 * Displays one notice passed in the serializable "notice" extra, filling the title, creation time
 * and content views from it.
 */
package com.gardelin.activity.app;

import android.os.Bundle;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.model.Notice;
import com.umeng.analytics.MobclickAgent;

public class NoticeDetailActivity extends BaseActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_detail);
        // The caller must supply this extra and a non-null message, because both are dereferenced
        // directly when the text views are filled.
        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
        TextView tvNoticeContent= (TextView) findViewById(R.id.tv_notice_detail);
        TextView noticeTitle= (TextView) findViewById(R.id.notice_detail_title);
        TextView noticeTime = (TextView) findViewById(R.id.notice_detail_time);
        noticeTitle.setText(notice.getMessage().getTitle());
        noticeTime.setText(notice.getCreated_at());
        tvNoticeContent.setText(notice.getMessage().getContent());
    }



    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setHeaderTitle("消息详情");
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
