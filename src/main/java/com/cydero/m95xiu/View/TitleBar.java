/*
 * Not a view itself: it looks up three TextViews by id in the activity's content, so it must be
 * built after setContentView. It also installs a default back listener that finishes the activity,
 * and callers change the texts through setTitles or the getters.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 标题栏: wraps the title views of the activity's own layout (back_tv on the left, tv_title in the
 * middle, tv_send_dynamic on the right). The back view finishes the activity unless the caller sets
 * its own listener.
 */
public class TitleBar {

    private TextView backView;
    private TextView titleView;
    private TextView rightButton;

    public TitleBar(final Activity activity) {
        // All three ids must be TextViews in the current layout; back_tv is used straight away
        // below.
        backView = (TextView) activity.findViewById(R.id.back_tv);
        titleView = (TextView) activity.findViewById(R.id.tv_title);
        rightButton = (TextView) activity.findViewById(R.id.tv_send_dynamic);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * @param back  返回按钮文字 (the page it goes back to)
     * @param title 标题
     */
    public void setTitles(String back, String title) {
        backView.setText(back);
        titleView.setText(title);
    }

    public TextView getBackView() {
        return backView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightButton() {
        return rightButton;
    }
}
