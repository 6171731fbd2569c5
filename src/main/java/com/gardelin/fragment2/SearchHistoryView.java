/*
 * Search guide panel that shows saved keyword history and server hot words, each as a block of
 * tappable chips that call back into the activity's search. History is stored in preferences under
 * SEARCH_HISTORY as a JSON SearchHistoryDto. saveKeyword reads that JSON, moves or adds the
 * keyword at the front, writes it back and re-renders through refreshHistory. The constructor
 * inflates the layout and then loads both sections straight away. Clearing the history stores an
 * empty string, which refreshHistory treats as no history.
 */
package com.gardelin.fragment2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.activity.SearchActivity;
import com.gardelin.dto.SearchHistoryDto;
import com.gardelin.model.SearchHistory;
import com.gardelin.net.NetworkErrorHandler;
import com.gardelin.util.AppUtils;
import com.gardelin.util.HttpUtils;
import com.gardelin.util.JsonUtils;
import com.gardelin.util.PrefsUtils;
import com.gardelin.util.ViewUtils;
import com.gardelin.widget.FlowLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * 搜索引导界面
 */
public class SearchHistoryView extends BaseView implements View.OnClickListener {
	private LinearLayout historyContainer;
	private ImageView clearButton;
	private LinearLayout hotContainer;
	private FrameLayout historyLayout;
	private FrameLayout hotLayout;

	private SearchActivity activity;
	private LayoutInflater inflater;

	public SearchHistoryView(SearchActivity activity) {
		this.activity = activity;
		this.context = activity;

		inflater = activity.getLayoutInflater();

		// Must run before onLoad, because refreshHistory and the hot-word callback write into the
		// containers found here.
		initView();
		onLoad();
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView() {
		super.initView();

		// Inflated with no parent; the host attaches it through getView.
		view = inflater.inflate(R.layout.view_searchfragment_history, null);
		historyContainer = (LinearLayout) ViewUtils.findView(view, R.id.ll_search_history);
		clearButton = (ImageView) ViewUtils.findView(view, R.id.iv_searchword_clear);
		hotContainer = (LinearLayout) ViewUtils.findView(view, R.id.ll_search_hot);
		historyLayout = (FrameLayout) ViewUtils.findView(view, R.id.fl_history);
		hotLayout = (FrameLayout) ViewUtils.findView(view, R.id.fl_hot);

		clearButton.setOnClickListener(this);
	}

	/**
	 * 加载历史数据
	 */
	@Override
	public void onLoad() {
		super.onLoad();

		refreshHistory();
		loadHotWords();
	}

	/**
	 * 加载热门数据
	 */
	public void loadHotWords() {
		HttpUtils.getWithoutAuth("https://api.foodapp.example/user/hotwords", new NetworkErrorHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A 200 shows the hot section and renders its chips into hotLayout, and a 204
				// hides the section; any other success code, or a failure, leaves the section as
				// it was.
				if (statusCode == 200) {
					hotContainer.setVisibility(LinearLayout.VISIBLE);
					SearchHistoryDto dto = JsonUtils.fromJson(responseString, SearchHistoryDto.class);
					if (dto != null) {
						renderHistory(dto, hotLayout);
					}
				} else if (statusCode == 204) {
					hotContainer.setVisibility(LinearLayout.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

			@Override
			public void showNoConnectionToast(Context context) {
				super.showNoConnectionToast(context);
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_searchword_clear:
			// 清除历史
			String title = activity.getString(R.string.str_search_history);
			showConfirmDialog(title, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stores the empty-string marker, so the refresh that follows hides the
					// history section.
					PrefsUtils.putString(activity, "SEARCH_HISTORY", "");
					refreshHistory();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 保存查询关键字
	 */
	public boolean saveKeyword(String keyword) {
		String history = PrefsUtils.getString(activity, "SEARCH_HISTORY", "");
		// 当前历史记录是否为空
		if (history.isEmpty()) {
			// With no stored history, a new list is started holding just this keyword.
			return createHistory(keyword);
		}
		SearchHistoryDto jsonhistory = JsonUtils.fromJson(history, SearchHistoryDto.class);
		// Stored text that fails to parse is wiped and replaced by a new one-item list.
		if (jsonhistory == null) {
			PrefsUtils.putString(activity, "SEARCH_HISTORY", "");
			return createHistory(keyword);
		}

		ArrayList<SearchHistory> data = jsonhistory.getData();

		int size = data.size();
		// 当前历史记录是否包含新的搜索词
		if (history.contains(keyword)) {
			// The substring test on the raw JSON only decides whether to scan; the exact equals
			// match decides removal, so a repeated keyword moves to the front instead of appearing
			// twice.
			for (int i = 0; i < size; i++) {
				SearchHistory curr = data.get(i);
				if (curr.getKeyword().equals(keyword)) {
					// Returning right after the removal means the loop never reads past the
					// shortened list.
					data.remove(curr);
					return saveHistory(keyword, jsonhistory, data);
				}
			}
		}
		// 历史记录是否已达到最大条数
		if (size == 10) {
			// At exactly 10 entries the last, oldest one is dropped before the new one goes in, so
			// the count stays 10; for example, 10 stored entries lose index 9 and gain a new index
			// 0.
			data.remove(data.get(size - 1));
			return saveHistory(keyword, jsonhistory, data);
		}
		return saveHistory(keyword, jsonhistory, data);
	}

	/**
	 * 保存历史记录
	 */
	public boolean saveHistory(String keyword, SearchHistoryDto jsonhistory, ArrayList<SearchHistory> data) {

		SearchHistory newkeyword = new SearchHistory();
		newkeyword.setKeyword(keyword);

		// Inserting at index 0 keeps the list ordered most recent first; this new entry gets no
		// id, unlike the one createHistory builds.
		data.add(0, newkeyword);
		jsonhistory.setData(data);
		String jsonWords = JsonUtils.toJson(jsonhistory);
		PrefsUtils.putString(activity, "SEARCH_HISTORY", jsonWords);
		refreshHistory();

		// Always returns true; only createHistory can report false.
		return true;
	}

	/**
	 * 首次创建历史
	 */
	public boolean createHistory(String keyword) {
		try {
			SearchHistoryDto historys = new SearchHistoryDto();
			ArrayList<SearchHistory> hisData = new ArrayList<SearchHistory>();
			SearchHistory newhis = new SearchHistory();
			newhis.setId(0);
			newhis.setKeyword(keyword);
			hisData.add(newhis);
			historys.setData(hisData);
			String jsonWords = JsonUtils.toJson(historys);
			PrefsUtils.putString(activity, "SEARCH_HISTORY", jsonWords);
			refreshHistory();
		} catch (Exception e) {
			// Any exception while building or saving the first entry makes this return false
			// instead of true.
			return false;
		}
		return true;
	}

	/**
	 * 刷新历史
	 */
	public void refreshHistory() {
		String json = PrefsUtils.getString(activity, "SEARCH_HISTORY", "");
		if (json.isEmpty()) {
			historyLayout.removeAllViews();
			historyContainer.setVisibility(LinearLayout.GONE);
		} else {
			SearchHistoryDto dto = JsonUtils.fromJson(json, SearchHistoryDto.class);
			// JSON that fails to parse hides the section as if empty, but the stored text is left
			// in place.
			if (dto == null) {
				historyContainer.setVisibility(LinearLayout.GONE);
				historyLayout.removeAllViews();
				return;
			}
			historyContainer.setVisibility(LinearLayout.VISIBLE);
			renderHistory(dto, historyLayout);
		}
	}

	/**
	 * 渲染关键字列表
	 */
	public void renderHistory(SearchHistoryDto data, FrameLayout container) {

		ArrayList<SearchHistory> keywords = data.getData();
		// A fresh FlowLayout is built on every call and swapped in below, replacing any earlier
		// chips.
		FlowLayout layout = new FlowLayout(activity);
		// 3 dp converted to pixels, used for the layout padding and for each chip's padding.
		int dip = AppUtils.dp2px(3);
		layout.setPadding(0, dip, dip, dip);

		for (int i = 0; i < keywords.size(); i++) {
			final TextView textView = new TextView(AppUtils.getContext());
			textView.setText(keywords.get(i).getKeyword());
			textView.setTextColor(0xFFFFFFFF);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setPadding(dip, dip, dip, dip);
			textView.setGravity(Gravity.CENTER);

			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			// These settings replace the color and gravity set above, so chips render black text,
			// left-aligned and vertically centered.
			textView.setTextColor(0xFF000000);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.shape_edittext_bg);
			layout.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Tapping a chip searches its trimmed text through the host activity.
					activity.search(textView.getText().toString().trim());
				}

			});
		}
		container.removeAllViews();
		container.addView(layout);

	}

}
