/*
 * Lists users who applied, each row showing avatar and nickname with agree and disagree buttons.
 * The adapter is the click handler for both buttons; the row's user rides on each button as its
 * tag, and onClick turns the pressed button into a result code for the registered ApplyListener. A
 * null user list shows an empty list.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.BaseUserBean;

import java.util.List;

public class FamilyApplyAdapter extends BaseAdapter implements OnClickListener {

    private Activity activity;
    private List<BaseUserBean> users;
    private ViewHolder holder;
    /**
     * Optional; without it, button presses do nothing.
     */
    private ApplyListener applyListener;

    public FamilyApplyAdapter(Activity activity, List<BaseUserBean> applyusers) {
        this.activity = activity;
        this.users = applyusers;
    }

    public void setApplyListener(ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        // getCount already returns 0 for a null list, so this guard matters only for direct calls.
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a tag is treated like a missing one and inflated again, because
        // the holder is read from the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(activity, R.layout.item_family_apply_layout, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.agreeView = (TextView) convertView.findViewById(R.id.tv_agree);
            holder.disagreeView = (TextView) convertView.findViewById(R.id.tv_disagree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BaseUserBean bean = users.get(position);
        // For a null user the row's texts, image and button tags stay as the recycled view left
        // them.
        if (bean != null) {
            holder.nameView.setText(bean.anr_nick_name);
            ImageLoader.loadImage(activity, bean.anr_imageUrl, holder.avatarView, R.drawable.img_user_icon);
            // Tagging both buttons with the same bean lets the single shared handler know which
            // applicant was answered.
            holder.agreeView.setTag(bean);
            holder.agreeView.setOnClickListener(this);
            holder.disagreeView.setTag(bean);
            holder.disagreeView.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by view id; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.tv_agree:
                BaseUserBean agreeUser = (BaseUserBean) v.getTag();
                // A missing tag or a missing listener each turn the press into a no-op.
                if (agreeUser != null && applyListener != null)
                    applyListener.onApplyResult(1, agreeUser);
                break;
            case R.id.tv_disagree:
                BaseUserBean disagreeUser = (BaseUserBean) v.getTag();
                if (disagreeUser != null && applyListener != null)
                    applyListener.onApplyResult(2, disagreeUser);
                break;
        }
    }

    public interface ApplyListener {

        /**
         * 申请的用户处理后回调
         *
         * @param result 1 同意, 2 拒绝
         * @param agreeUser 申请的用户
         */
        public void onApplyResult(int result, BaseUserBean agreeUser);
    }

    public static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView agreeView;
        public TextView disagreeView;
    }
}
