/*
 * Searches anchors by a typed nickname or ID and shows the matches in a grid. A search posts the
 * trimmed input to /discovery/find_anchor.php while a progress dialog is shown. The callback
 * either refills anchorList and shows the grid, or hides the grid and shows the empty-result
 * guide. The soft keyboard is hidden when a search starts and whenever the activity pauses.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.AnchorAdapter;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnClickListener {
    private GridView resultGrid;
    private TextView searchButton;
    private EditText searchInput;
    private TextView backView;
    private LoadingGuideHelper emptyView;// 空数据视图
    private RelativeLayout contentLayout;
    /**
     * Backing list shared with anchorAdapter; it is cleared and refilled in place, so the adapter
     * shows new results after notifyDataSetChanged().
     */
    private ArrayList<AnchorBean> anchorList;
    private AnchorAdapter anchorAdapter;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "搜索";
        initViews();

    }

    private void initViews() {
        setContentView(R.layout.activity_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        emptyView = new LoadingGuideHelper(this);
        // The empty guide starts in the not-loaded state and changes only after a search returns
        // no anchors.
        emptyView.setLoaded(false);
        resultGrid = (GridView) findViewById(R.id.gv_anchor);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchInput = (EditText) findViewById(R.id.et_search);
        backView = (TextView) findViewById(R.id.tv_back);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_contnet);
        // Translucent black background until an empty result turns it white.
        contentLayout.setBackgroundColor(getResources().getColor(R.color.black_alph60));
        anchorList = new ArrayList<AnchorBean>();
        anchorAdapter = new AnchorAdapter(this, anchorList);
        resultGrid.setAdapter(anchorAdapter);
        searchButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                search();
                break;
            case R.id.tv_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground, using the search field's
        // window token.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

    private void search() {
        String findData = searchInput.getText().toString().trim();
        // Blank or whitespace-only input stops here with a toast, before the keyboard is hidden or
        // any request is made.
        if (findData == null || findData.equals("")) {
            AndroidUtils.showToast(this, "请输入主播昵称或ID");
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        ProgressDialogHelper.showProgressDialog(SearchActivity.this, "", "搜索中...", false, null);
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("find_data", findData);
        ApiRequest.postJson("/discovery/find_anchor.php", params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean result, Object object) {
                JSONObject json = (JSONObject) object;
                handleResult(result, json);
            }

            public void handleResult(boolean result, JSONObject json) {
                // Dismissed first, so the dialog closes for successful, empty and failed results
                // alike.
                ProgressDialogHelper.dismissProgressDialog();

                Log.i("fly", "search----" + json);
                if (result && json != null) {
                    JSONArray anchors = json.optJSONArray("user_info");
                    // On no results the grid is hidden rather than emptied, so anchorList still
                    // holds the previous matches until the next non-empty result replaces them.
                    if (anchors == null || anchors.length() == 0) {
                        contentLayout.setBackgroundColor(getResources().getColor(
                                com.cj.xinhai.show.pay.R.color.white));
                        resultGrid.setVisibility(View.GONE);
                        emptyView.setLoaded(true);
                        emptyView.getGuideText().setText("啊哦~没搜到呢~\n试试其他关键字吧~");
                    } else {
                        // Old results are dropped before the new ones are added, so each search
                        // shows only its own matches.
                        anchorList.clear();
                        for (int i = 0; i < anchors.length(); i++) {
                            AnchorBean anchorBean = new AnchorBean(anchors.optJSONObject(i));
                            anchorList.add(anchorBean);
                        }
                        // anchors is non-empty in this branch, so the grid is shown whenever the
                        // adapter exists.
                        if (anchorList.size() > 0 && anchorAdapter != null) {
                            emptyView.setLoaded(false);
                            resultGrid.setVisibility(View.VISIBLE);
                            anchorAdapter.notifyDataSetChanged();
                        } else {
                            emptyView.setLoaded(true);
                            emptyView.getGuideText().setText("啊哦~没搜到呢~\n试试其他关键字吧~");
                        }
                    }
                } else {
                    // A failed request or a null body shows a generic error toast and leaves the
                    // previous results as they were.
                    AndroidUtils.showToast(SearchActivity.this, R.string.unknow_err);
                }
            }
        });

    }

}
