/*
 * Rotates a list of activity banners in one image view. update stores the JSON array and schedules
 * switchRunnable, which advances the index every five seconds while there is more than one item. A
 * click on the image opens the current item's url in WebLoadActivity. The close button stops
 * rotation through clear and then tells the listener. All timing runs on a Handler bound to the
 * thread that built the view.
 */
package com.cj.xinhai.show.pay.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cj.xinhai.show.pay.callback.BannerChangeListener;
import com.cj.xinhai.show.pay.helper.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动banner: shows the activities in turn (image "img", page "url", the keys of the app's
 * activity notices); a click opens the page, the close button reports to the listener.
 */
public class BannerView extends FrameLayout {
    /**
     * Milliseconds between banner switches: 5000, i.e. five seconds.
     */
    private static final long SWITCH_DELAY = 5000;

    private ImageView imageView;
    private BannerChangeListener bannarChangeListener;
    private JSONArray values;
    private int index = 0;
    /**
     * Created with the constructing thread's looper, so the runnable always runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (values != null && values.length() > 1) {
                // Wraps to the first item after the last: index 2 of 3 items gives (2 + 1) % 3 =
                // 0. With one item or none, the runnable stops without reposting itself.
                index = (index + 1) % values.length();
                showCurrent();
                handler.postDelayed(this, SWITCH_DELAY);
            }
        }
    };

    public BannerView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject item = currentItem();
                String url = item == null ? null : item.optString("url");
                // optString gives an empty string for a missing key, so items without a url ignore
                // the click.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getContext(), WebLoadActivity.class);
                    intent.putExtra("web_url", url);
                    getContext().startActivity(intent);
                }
            }
        });
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextSize(20);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        closeView.setPadding(padding, 0, padding, 0);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
                if (bannarChangeListener != null) {
                    bannarChangeListener.onBannarChangeListener();
                }
            }
        });
    }

    public void setBannarChangeListener(BannerChangeListener listener) {
        this.bannarChangeListener = listener;
    }

    public void update(JSONArray values) {
        // Removing any pending switch first keeps only one rotation chain running when update is
        // called again.
        handler.removeCallbacks(switchRunnable);
        this.values = values;
        index = 0;
        showCurrent();
        handler.postDelayed(switchRunnable, SWITCH_DELAY);
    }

    public void clear() {
        handler.removeCallbacks(switchRunnable);
        // Stops rotation and drops the data. The image already loaded stays in the view.
        values = null;
    }

    private JSONObject currentItem() {
        // Returns null for a cleared or null list and for an index beyond the end of the array.
        if (values == null || index >= values.length()) {
            return null;
        }
        return values.optJSONObject(index);
    }

    private void showCurrent() {
        JSONObject item = currentItem();
        if (item != null) {
            ImageLoader.loadImage(getContext(), item.optString("img"), imageView, 0);
        }
    }
}
