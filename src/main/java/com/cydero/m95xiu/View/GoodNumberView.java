/*
 * A FrameLayout that inflates good_number_item into itself and shows one image and two text lines,
 * which are filled through setContent. Every constructor runs initView, so the three child views
 * are found before setContent can be called.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 文字内容
 */
public class GoodNumberView extends FrameLayout {

    private Context context;
    private ImageView pictureView;
    private TextView tip1View;
    private TextView tip2View;

    public GoodNumberView(Context context) {
        super(context);
        initView(context);
    }

    public GoodNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoodNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Because inflate is given this as the root, it attaches the layout here and returns this.
     * That is why the findViewById calls on the returned view find the inflated children.
     */
    private void initView(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.good_number_item,
                this);
        pictureView = (ImageView) view.findViewById(R.id.iv_picture);
        tip1View = (TextView) view.findViewById(R.id.tv_tip1);
        tip2View = (TextView) view.findViewById(R.id.tv_tip2);
    }

    /**
     * Replaces all three values on each call. The image comes from a resource id, and the two
     * strings go to the first and second text views.
     */
    public void setContent(int resId, String tip1, String tip2) {
        pictureView.setImageResource(resId);
        tip1View.setText(tip1);
        tip2View.setText(tip2);
    }
}
