/*
 * Looks up a comment row's avatar, name, time, wealth-level, content and reply views once from the
 * inflated row and hands them out through getters, so binding code does not search the view tree
 * again for each use.
 */
package com.cydero.m95xiu.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class CommentViewHolder {

    private ImageView iv_avadar;
    private TextView tv_name;
    private TextView tv_time;
    private ImageView iv_wealth_level;
    private TextView tv_content;
    private LinearLayout ll_comment_reply;
    private LinearLayout ll_reply;
    private RelativeLayout rl_comment_avatar;

    /**
     * convertView must contain every id looked up below: findViewById returns null for a missing
     * id, and a view of a different type makes its cast throw ClassCastException.
     */
    public CommentViewHolder(View convertView) {
        this.iv_avadar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        this.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        this.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        this.iv_wealth_level = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
        this.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        this.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
        this.ll_comment_reply = (LinearLayout) convertView.findViewById(R.id.ll_comment_reply);
        this.rl_comment_avatar = (RelativeLayout) convertView.findViewById(R.id.rl_comment_avatar);
    }

    public LinearLayout getLl_reply() {
        return ll_reply;
    }

    /**
     * The field and getter keep the iv_avadar spelling although the layout id is iv_avatar.
     */
    public ImageView getIv_avadar() {
        return iv_avadar;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public TextView getTv_time() {
        return tv_time;
    }

    public TextView getTv_content() {
        return tv_content;
    }

    public LinearLayout getLl_comment_reply() {
        return ll_comment_reply;
    }

    public RelativeLayout getRl_comment_avatar() {
        return rl_comment_avatar;
    }

    /**
     * Returns iv_wealth_level despite the getIvg prefix.
     */
    public ImageView getIvg_wealth_level() {
        return iv_wealth_level;
    }
}
