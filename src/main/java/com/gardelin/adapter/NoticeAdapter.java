/*
 * Shows notices in a list, each row holding the title and content of the notice's message plus the
 * notice's creation time. Rows are inflated from notice_items once and then recycled through a
 * holder kept in the view tag, so each bind just rewrites the three texts.
 */
package com.gardelin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.model.Notice;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private List<Notice> notices;
    private Context context;

    public NoticeAdapter(Context context, List<Notice> notices) {
        this.notices = notices;
        this.context = context;
    }


    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NoticeViewHolder holder = null;

        if (view == null) {
            holder = new NoticeViewHolder();
            view = View.inflate(context, R.layout.notice_items, null);

            holder.timeText = (TextView) view.findViewById(R.id.tv_notice_time);

            holder.detailText = (TextView) view.findViewById(R.id.tv_notice_detail);

            holder.titleText = (TextView) view.findViewById(R.id.tv_notice_titile);

            view.setTag(holder);

        } else {
            holder = (NoticeViewHolder) view.getTag();
        }

        Notice notice = notices.get(i);
        // The title and body come from the nested message object, while the time is the notice's
        // own created_at string, shown without reformatting.
        holder.titleText.setText(notice.getMessage().getTitle());
        holder.timeText.setText(notice.getCreated_at());
        holder.detailText.setText(notice.getMessage().getContent());
        return view;
    }

    class NoticeViewHolder {
        TextView titleText;
        TextView timeText;
        TextView detailText;

    }


}
