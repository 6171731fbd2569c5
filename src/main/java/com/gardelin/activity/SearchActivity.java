/*
 * Hosts a search screen that swaps between three stacked panels (history, suggestions and results)
 * in one FrameLayout as the user types and searches. Each text change feeds a space-stripped
 * keyword into one shared RequestParams that already carries the caller's latitude and longitude,
 * then asks the suggestion panel to load. A button press or a call to search() saves the keyword
 * to history and loads results. initData must run before any text or click events, because it
 * creates the params, the panels and the listeners they rely on.
 */
package com.gardelin.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.base.BaseActivity;
import com.gardelin.fragment2.SearchHistoryView;
import com.gardelin.fragment2.SearchResultView;
import com.gardelin.fragment2.SuggestView;
import com.gardelin.fresh.bean.BasicLocation;
import com.gardelin.util.AppUtils;
import com.gardelin.util.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends BaseActivity implements TextWatcher {

    /**
     * Written again by search(); each setText fires onTextChanged on this activity.
     */
    public EditText searchInput;
    private Button searchButton;

    private FrameLayout belowContainer;
    private View suggestView;
    private View historyView;
    private View resultView;
    private TextView backText;

    private SuggestView suggestPage;
    private SearchHistoryView historyPage;
    private SearchResultView resultPage;

    /**
     * Passed unchanged to loadResults; nothing in this class reassigns it.
     */
    private int searchMode = 1;

    private BasicLocation location;

    /**
     * One instance built in initData and handed to the result panel's constructor; onTextChanged
     * keeps overwriting its keyword entry.
     */
    private RequestParams params;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_img_back) {
                finish();
            } else if (v.getId() == R.id.btn_search) {
                String keyword = searchInput.getText().toString().trim();
                // The null check on historyPage keeps a press before initViews from reaching
                // search(), which calls historyPage. The keyword is only trimmed here, so inner
                // spaces are kept, unlike in onTextChanged.
                if (!keyword.isEmpty() && historyPage != null) {
                    showLoadingIfHidden();
                    search(keyword);
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        // The launching intent must carry a BasicLocation under "params"; a missing extra leaves
        // location null and the next line throws.
        location = (BasicLocation) getIntent().getSerializableExtra("params");
        params = new RequestParams();
        params.put("lat", location.getLatitude());
        params.put("lng", location.getLongitude());

        initViews();
    }

    public void initViews() {
        belowContainer = (FrameLayout) findViewById(R.id.fl_search_below);
        historyPage = new SearchHistoryView(this);
        suggestPage = new SuggestView(this);
        resultPage = new SearchResultView(this,params);
        historyView = historyPage.getView();
        suggestView = suggestPage.getView();
        resultView = resultPage.getView();
        belowContainer.addView(historyView);
        belowContainer.addView(suggestView);
        belowContainer.addView(resultView);

        // All three panels sit on top of each other in the container, so exactly one must be made
        // visible; history is the starting panel.
        showPage(0);

        searchInput = (EditText) findViewById(R.id.txt_search);
        searchInput.addTextChangedListener(this);

        backText = (TextView) findViewById(R.id.tv_img_back);
        backText.setOnClickListener(clickListener);
        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(clickListener);
        searchButton.setEnabled(false);

        Drawable searchIcon = this.getResources().getDrawable(R.drawable.key_words_search);
        if (searchIcon != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set
            // first, here to a 13dp square.
            searchIcon.setBounds(0, 0, AppUtils.dp2px(13), AppUtils.dp2px(13));
        }
        searchInput.setCompoundDrawables(searchIcon, null, null, null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removes every space, not just the ends, so "a b c" becomes "abc" before it is used as
        // the keyword.
        String keyword = s.toString().trim().replace(" ", "");
        if (!keyword.isEmpty()) {

            // Suggestions need the network, but the search button below is enabled either way, so
            // an offline user can still submit.
            if (NetworkUtils.isNetworkAvailable(this)) {
                searchInput.setEnabled(true);

                showPage(1);
                params.put("keyword", keyword);
                suggestPage.loadSuggestions(params);
            }
            searchButton.setEnabled(true);

        } else {
            searchButton.setEnabled(false);
            showPage(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * setText fires onTextChanged, which switches to the suggestions panel. showPage(2) therefore
     * has to come after both setText calls, or the results panel would be hidden again.
     */
    public void search(String keyword) {

        if(!searchInput.getText().toString().equals(keyword)){
            searchInput.setText(keyword);
        }

        historyPage.saveKeyword(keyword);
        searchInput.setText(keyword);
        // Puts the cursor after the last character of the new text.
        searchInput.setSelection(keyword.length());

        showPage(2);
        resultPage.reset();
        resultPage.loadResults(searchMode);
        hideLoading();
    }

    // 0: history, 1: suggestions, 2: results
    public void showPage(int pageIndex) {
        switch (pageIndex) {
            case 0:
                historyView.setVisibility(View.VISIBLE);
                suggestView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                break;
            case 1:
                historyView.setVisibility(View.GONE);
                suggestView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                break;
            case 2:
                historyView.setVisibility(View.GONE);
                suggestView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
            // Any index other than 0, 1 or 2 leaves the panel visibility as it was.
            default:

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
