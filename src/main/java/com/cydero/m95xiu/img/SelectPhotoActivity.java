/*
 * Lets the user tick gallery images or take a photo, and returns the chosen paths to the caller.
 * The selection starts from the intent's "return_img_urls" list and is shared with
 * LocalImageAdapter, which reports taps through onPhotoSelected, where each path is toggled. The
 * overridden finish always puts the current selection back under the same key with RESULT_OK. A
 * camera result with RESULT_OK appends the prepared photo path and closes the screen.
 */
package com.cydero.m95xiu.img;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.LocalImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：选择图片
 */

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener, LocalImageAdapter.PhotoSelectListener{
    private TextView doneText;
    private TextView cancelText;
    private TextView fileText;
    private LocalImageAdapter imageAdapter;
    private List<String> allImages;
    /**
     * Shared with the adapter, which receives this list in initViews.
     */
    private List<String> selectedUrls;

    /**
     * Cleared and set to null in finish, which also guards against finish being called twice.
     */
    private Handler handler;
    private GridView gridView;
    private ProgressBar progressBar;
    /**
     * Built once in initViews and given to the adapter as the camera output path.
     */
    private String photoPath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	selectedUrls = new ArrayList<String>();
        // Seeds the selection so earlier picks show as selected.
        List<String> sList = getIntent().getStringArrayListExtra("return_img_urls");
        if (sList != null && sList.size() > 0) {
            selectedUrls.addAll(sList);
        }
        pageName="本地图片";
        setContentView(R.layout.activity_img_gridview);
        initViews();
    }
    
    @Override
    public void finish() {
        // Every exit, cancel included, goes through here, so the caller always gets RESULT_OK with
        // the current selection.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("return_img_urls", (ArrayList<String>)selectedUrls);
        setResult(Activity.RESULT_OK, intent);
        if (handler != null) {
            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.finish();
    }
    
    private void initViews()
    {
        allImages = new ArrayList<String>();
        handler = new Handler();
        // For example the cache directory followed by "custom" plus the current millis and ".png".
        photoPath = ImageCache.getImgCacheDir() + File.separator + createPhotoFileName();
        gridView = (GridView) findViewById(R.id.gv_imgs);
        progressBar = (ProgressBar) findViewById(R.id.pg_bar);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("取消", "选择图片");
        cancelText = titleBar.getBackView();
        doneText = titleBar.getRightButton();
        cancelText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        fileText = (TextView) findViewById(R.id.tv_file);
        doneText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        fileText.setOnClickListener(this);
        imageAdapter = new LocalImageAdapter(this, allImages, selectedUrls);
        imageAdapter.setOnPhotoSelectedListener(this);
        imageAdapter.setCameraOutputPath(photoPath);
        gridView.setAdapter(imageAdapter);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // The paths come back from this call before the next line, so the progress bar is shown
        // and hidden in the same pass.
        List<String> list = ImageLoader.getGalleryImagePaths(this);
        allImages.addAll(list);
        progressBar.setVisibility(View.GONE);
        imageAdapter.notifyDataSetChanged();
        // The limit shown is a fixed 3; with two paths selected the label ends in "2/3".
        doneText.setText("完成" + selectedUrls.size() + "/" + 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request with RESULT_OK adds the camera path, and finish then returns it with the
        // rest.
        if (resultCode == Activity.RESULT_OK) {
            selectedUrls.add(photoPath.toString());
            finish();
        }
    }
    
    private String createPhotoFileName()
    {
        return "custom" + System.currentTimeMillis() + ".png";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids just close; finish does the returning.
            case R.id.tv_send_dynamic:
            case R.id.back_tv:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onPhotoSelected(String url) {
        // The tapped path is removed if already chosen, else added, matched by string equality.
        if (selectedUrls.contains(url)) {
            selectedUrls.remove(url);
        } else {
            selectedUrls.add(url);
        }
        imageAdapter.notifyDataSetChanged();
        // The label is refreshed on each toggle so the count matches selectedUrls.
        doneText.setText("完成" + selectedUrls.size() + "/" + 3);
    }
}
