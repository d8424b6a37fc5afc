/*
 * Lets the user page through images picked for a post, delete the current one, and return the
 * remaining URLs to the caller. readIntentData fills imageUrls from "browser_urls" and the start
 * index from "browser_cur_index". The Gallery's adapter holds the same list object, so a removal
 * in onClick shows after notifyDataSetChanged. updateCounter keeps currentIndex in step with the
 * Gallery selection, and delete and confirm both end in returnResult, which sends the list back
 * with RESULT_OK under "return_browser_urls".
 */
package com.cydero.m95xiu.img;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：查看动态图片
 */

public class BrowserDynamicImgActivity extends FragmentActivity implements View.OnClickListener {
    private GridImageAdapter adapter;
    private Gallery gallery;
    /**
     * The same list object is handed to the adapter in initViews.
     */
    private List<String> imageUrls;          // 图片Url
    private TitleBar titleBar;
    /**
     * Written by updateCounter, read by the delete branch.
     */
    private int currentIndex;               // 当前选择第几张
    private TextView photoCountText;
    private TextView deleteText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // 删除图片
                if (currentIndex < imageUrls.size()) {
                    imageUrls.remove(currentIndex);
                }
                adapter.notifyDataSetChanged();
                // Deleting the last image returns an empty list to the caller at once.
                if (imageUrls.size() == 0) {
                    returnResult();
                }
                break;
            case R.id.tv_send_dynamic:
                returnResult();
                break;
            default:
                break;
        }
        
    }
    
    public void initViews() {
        setContentView(R.layout.activity_browser_img);
        imageUrls = new ArrayList<String>();
        // If this calls finish(), setup still runs to the end, with an empty list, and the counter
        // reads "1/0".
        readIntentData();
        titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "查看图片");
        titleBar.getRightButton().setText("确定");
        titleBar.getRightButton().setOnClickListener(this);
        photoCountText = (TextView) findViewById(R.id.tv_photo_count);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);
        adapter = new GridImageAdapter(imageUrls);
        gallery = (Gallery) findViewById(R.id.gl_img);
        gallery.setAdapter(adapter);
        // The initial counter is set by hand, since the selection listener is attached only after
        // this.
        gallery.setSelection(currentIndex);
        updateCounter(currentIndex);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppLog.info("ffff", "position-->"+position);
                updateCounter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
    }
    
    private void updateCounter(int currentIndex) {
        // Stores the index too, so a later delete removes the image last shown in the counter.
        this.currentIndex = currentIndex;
        photoCountText.setText((currentIndex+1) + "/" + imageUrls.size());
    }
    
    public class GridImageAdapter extends BaseAdapter {
        private List<String> urls;
        /**
         * One holder field is reassigned on every getView call and only used within it.
         */
        private ViewHolder holder;
        public GridImageAdapter(List<String> imageUrls) {
            urls = imageUrls;
        }
        
        @Override
        public int getCount() {
            return urls.size();
        }
        
        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its holder as tag, so the inflation and lookup run
            // only for new views.
            if (convertView == null) {
                convertView = LayoutInflater.from(BrowserDynamicImgActivity.this).inflate(R.layout.item_send_dynamic_gridview, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_browser);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String url = urls.get(position);
            // The default drawable is shown until the URL has loaded.
            ImageLoader.loadImage(BrowserDynamicImgActivity.this, url, holder.image, R.drawable.img_default);
            return convertView;
        }
        
        public class ViewHolder {
            public ImageView image;
        }
    }
    
    public void readIntentData() {
        Bundle extra = getIntent().getExtras();
        // Without extras the screen closes; the list stays empty and the index stays 0.
        if (extra == null) {
            finish();
        } else {
            List<String> list = extra.getStringArrayList("browser_urls");
            if (list != null && list.size() != 0) {
                imageUrls.addAll(list);
            } else {
                finish();
            }
            // Read even when the list was empty and finish() was called.
            currentIndex = extra.getInt("browser_cur_index", 0);
        }
    }
    private void returnResult() {
        Intent intent = new Intent();
        // The cast holds because initViews creates imageUrls as an ArrayList.
        intent.putStringArrayListExtra("return_browser_urls", (ArrayList<String>) imageUrls);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
