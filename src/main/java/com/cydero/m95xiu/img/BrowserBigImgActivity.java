/*
 * Shows a swipeable full-screen pager of images and saves the one on screen. The intent extras
 * give the URL list and a start index; each URL becomes a BigImgFragment built up front and held
 * in fragments, which the adapter hands out by position. Page changes store currentIndex and
 * refresh the "n/total" label, and the title bar save button passes the URL at currentIndex to
 * saveImage. saveImage either reports an already cached image or downloads it and writes it to the
 * image cache directory. onPause and onResume report the page name to TalkingDataGA.
 */
package com.cydero.m95xiu.img;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserBigImgActivity extends FragmentActivity {

    private ViewPager viewPager;
    private BigImgPagerAdapter adapter;
    private List<String> imageUrls;
    private List<Fragment> fragments;
    private int currentIndex;
    private TextView pageIndicator;
    private TitleBar titleBar;
    /**
     * Replaced in onCreate, before any onResume, so the analytics events carry the assigned name,
     * not "default".
     */
    private String pageName="default";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName="查看大图";
        setContentView(R.layout.activity_browser_big_img);
        initViews();
    }
    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataGA.onPause(this);
        // The same "pageName" event is sent on pause and resume, told apart by the map key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("factivity_onPause", pageName);
        TalkingDataGA.onEvent("pageName", map);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataGA.onResume(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("factivity_onResume", pageName);
        TalkingDataGA.onEvent("pageName", map);
    }
    private void initViews() {
        imageUrls = new ArrayList<String>();
        Bundle extra = getIntent().getExtras();
        // Without extras the list stays empty: the pager gets no pages and the indicator reads
        // "1/0" for index 0.
        if (extra != null) {
            // The index is not checked against the list here; the save button reports a failure
            // for an index past the end.
            currentIndex = extra.getInt("index", 0);
            ArrayList<String> urls = extra.getStringArrayList("browser_big_img_tag");
            // finish() does not end onCreate by itself; the return skips the rest of the setup, so
            // no views are bound.
            if (urls == null) {
                finish();
                return;
            }
            imageUrls.addAll(urls);
        }
        pageIndicator = (TextView) findViewById(R.id.tv_img_num);
        titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "查看大图");
        titleBar.getRightButton().setText("保存");
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(currentIndex >= 0 && currentIndex < imageUrls.size() ? imageUrls.get(currentIndex) : null);
            }
        });
        fragments = new ArrayList<Fragment>();
        // One fragment per URL, created eagerly; a duplicate URL gets its own page.
        for (String url : imageUrls) {
            fragments.add(BigImgFragment.newInstance(url));
        }
        viewPager = (ViewPager) findViewById(R.id.vp_img);
        adapter = new BigImgPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentIndex is shared with the save button, so saving always targets the page
                // last selected.
                currentIndex = position;
                updateIndicator(currentIndex);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The start page is set after the adapter, since the pager has no pages to select before
        // that.
        viewPager.setCurrentItem(currentIndex);
        updateIndicator(currentIndex);
    }
    
    private void updateIndicator(int index) {
        // Shown 1-based: index 2 of 5 URLs gives "3/5".
        pageIndicator.setText((index + 1) + "/" + imageUrls.size());
    }

    /**
     * Returns the prebuilt fragments, so the page count and order follow fragments exactly.
     */
    public class BigImgPagerAdapter extends FragmentPagerAdapter {
        public BigImgPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    
    /**
     * A null URL only shows the failure toast; otherwise a cached image ends early, or the URL is
     * loaded and the bitmap written under a time-based name.
     */
    public void saveImage(String url) {
        if (url != null) {
            // cache key: the url without non-word characters
            String name = url.replaceAll("[^\\w]", "");
            // When ImageCache reports this name, the success toast is shown with no download.
            if (ImageCache.hasCachedImage(name)) {
                AndroidUtils.showToast(this, "图片保存成功" + ImageCache.getImgCacheDir());
                return;
            }
            // The dialog is dismissed in both branches of the callback below.
            ProgressDialogHelper.showProgressDialog(this, "", "正在保存", false, null);
            ImageLoader.loadImageWithListener(this, url, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        ProgressDialogHelper.dismissProgressDialog();
                        AndroidUtils.showToast(BrowserBigImgActivity.this, "图片保存失败");
                    } else {
                        ProgressDialogHelper.dismissProgressDialog();
                        // The file name here is the current time in milliseconds, not the key
                        // computed above.
                        ImageCache.saveImage(ImageCache.getImgCacheDir(), System.currentTimeMillis() + "", loadedImage);
                        AndroidUtils.showToast(BrowserBigImgActivity.this, "图片保存在：" + ImageCache.getImgCacheDir());
                    }
                }
            });
        } else {
            AndroidUtils.showToast(this, "图片保存失败");
        }
    }
}
