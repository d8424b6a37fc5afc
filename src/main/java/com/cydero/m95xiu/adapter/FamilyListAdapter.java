/*
 * Lists families with rank, badge, manager, reputation and, when recruiting is allowed and a
 * family has fewer than 30 members, a join button. The button's label and colour depend on the
 * family saved as the current user's and on its status. The adapter itself listens for clicks on
 * the button: it takes the family from the button's tag, sends a logged-out user to LoginActivity,
 * and otherwise calls joinFamily. A successful join saves the family with status 2 as the user's
 * family and refreshes the list, so the button then reads "申请中".
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyMarkView;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.FamilyManager;

import java.util.List;

public class FamilyListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<FamilyBean> families;

    /**
     * Shared across getView calls and only valid for the row being bound.
     */
    private FamilyListHolder viewHolder;

    /**
     * Fixed at construction; when false, every row shows the go arrow instead of the join
     * controls.
     */
    private boolean canRecruit;

    public FamilyListAdapter(Context context, List<FamilyBean> families,
                             boolean canRecruit) {
        this.context = context;
        this.families = families;
        this.canRecruit = canRecruit;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, which keeps getItem and getView from being called with it.
        return families == null ? 0 : families.size();
    }

    @Override
    public Object getItem(int position) {
        return families.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new FamilyListHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.group_list_item, null);
            viewHolder = new FamilyListHolder();

            viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.markView = (FamilyMarkView) convertView
                    .findViewById(R.id.view_mark);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_group_name);
            viewHolder.tvLevel = (TextView) convertView
                    .findViewById(R.id.tv_group_level);
            viewHolder.tvJoin = (TextView) convertView
                    .findViewById(R.id.tv_join_group);
            viewHolder.tvMemberCount = (TextView) convertView
                    .findViewById(R.id.tv_group_number);
            viewHolder.llJoin = (LinearLayout) convertView.findViewById(R.id.ll_join);
            viewHolder.vLine = convertView.findViewById(R.id.v_line);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_group_list);
            viewHolder.tvManager = (TextView) convertView.findViewById(R.id.tv_group_manager);
            viewHolder.ivGo = (ImageView) convertView.findViewById(R.id.iv_go);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FamilyListHolder) convertView.getTag();
        }

        // Null entries are allowed: their content is left as it was, but the divider below is
        // still updated.
        FamilyBean family = families.get(position);
        if (family != null) {

            // The rank is position + 1, e.g. position 0 shows "1".
            viewHolder.tvRank.setText(position + 1 + "");
            ImageLoader.loadImage(context, family.getFamilyUrl(),
                    viewHolder.ivHead, R.drawable.img_user_icon);
            viewHolder.markView.setMark(family.getFamilyLevel(), family.getBadgeName());
            viewHolder.tvName.setText(family.getFamilyName());
            viewHolder.tvManager.setText("帮主：" + family.getFamilyManager());

            SpannableStringBuilder builder = new SpannableStringBuilder("声望:");
            SpannableString reputation = new SpannableString(family.getReputation() + "");
            // The colour span covers the whole reputation number string, from 0 to its length.
            reputation.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.family_level_color)), 0, reputation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(reputation);
            viewHolder.tvLevel.setText(builder);

            // The join controls need both canRecruit and fewer than 30 members. A family with
            // exactly 30 members takes the else branch like a non-recruiting list.
            if (canRecruit&&family.getFamilyMemberCount()<30) {
                viewHolder.rlItem.setBackgroundResource(com.cj.xinhai.show.pay.R.color.white);
                viewHolder.llJoin.setVisibility(View.VISIBLE);
                viewHolder.ivGo.setVisibility(View.GONE);

                // 30 is also shown as the cap, e.g. "成员(12/30)".
                viewHolder.tvMemberCount.setText("成员(" + family.getFamilyMemberCount() + "/30)");
                // The family goes on the button's tag so onClick knows which row was tapped, and
                // the adapter itself is the listener.
                viewHolder.tvJoin.setTag(family);
                viewHolder.tvJoin.setOnClickListener(this);
                // The background is reset on every bind because the pending branch below may have
                // left a gray background on a recycled view.
                viewHolder.tvJoin.setBackgroundResource(R.drawable.bg_main_color_empty);

                // Reads the saved user's family to decide how this row's button looks; the user
                // object is taken to be present.
                FamilyBean myFamily = AppPreferences.getInstance().getUser()
                        .getUserFamily();
                if (myFamily != null) {
                    int status = myFamily.getFamilyStatus();
                    // The status only matters when this row is the user's own family. Comparing
                    // ids with equals needs a non-null id on the row's family.
                    if (family.getId().equals(myFamily.getId())) {
                        // Status 2, set by joinFamily after a successful request, shows the
                        // pending label on a gray background.
                        if (status == 2) {
                            viewHolder.tvJoin.setText("申请中");
                            viewHolder.tvJoin.setBackgroundResource(R.drawable.bg_gray_color_empty);
                            viewHolder.tvJoin.setTextColor(context.getResources().getColor(R.color.tips_custom));
                        } else if (status == 1) {
                            // Status 1 hides the join controls and shows the go arrow, but unlike
                            // the non-recruit branch it keeps the white background.
                            viewHolder.llJoin.setVisibility(View.GONE);
                            viewHolder.ivGo.setVisibility(View.VISIBLE);
                        } else {
                            // Any other status on the user's own family falls back to the normal
                            // join look.
                            ColorStateList colorStateList = context.getResources().getColorStateList(R.drawable.tv_text_color_from_main_color_to_alpha50_selector);
                            viewHolder.tvJoin.setTextColor(colorStateList);
                            viewHolder.tvJoin.setText("加入");
                        }
                    } else {
                        // A family other than the user's own always gets the normal join label and
                        // colours.
                        ColorStateList colorStateList = context.getResources().getColorStateList(R.drawable.tv_text_color_from_main_color_to_alpha50_selector);
                        viewHolder.tvJoin.setTextColor(colorStateList);
                        viewHolder.tvJoin.setText("加入");
                    }
                } else {
                    ColorStateList colorStateList = context.getResources().getColorStateList(R.drawable.tv_text_color_from_main_color_to_alpha50_selector);
                    viewHolder.tvJoin.setTextColor(colorStateList);
                    viewHolder.tvJoin.setText("加入");
                }
            } else {
                // This branch restores the selector background and hides the join controls, so a
                // recycled recruiting row loses them.
                viewHolder.rlItem.setBackgroundResource(R.drawable.normal_item_selector_no_line);
                viewHolder.llJoin.setVisibility(View.GONE);
                viewHolder.ivGo.setVisibility(View.VISIBLE);
            }

        }

        // The divider under the last row is hidden; INVISIBLE keeps its space in the layout.
        if (position == families.size() - 1) {
            viewHolder.vLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.vLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class FamilyListHolder {
        private ImageView ivHead;
        private ImageView ivGo;
        private TextView tvRank;
        private TextView tvName;
        private TextView tvLevel;
        private TextView tvJoin;
        private TextView tvMemberCount;
        private LinearLayout llJoin;
        private RelativeLayout rlItem;
        private View vLine;
        private TextView tvManager;
        private FamilyMarkView markView;
    }

    @Override
    public void onClick(View v) {
        // Only the join button's id is handled; other views routed here are ignored.
        switch (v.getId()) {
            case R.id.tv_join_group:
                final FamilyBean family = (FamilyBean) v.getTag();
                if (family != null) {
                    // 如果已登录 加入公会
                    if (AppPreferences.getInstance().isLogin()) {
                        joinFamily(family);
                    } else {
                        // A logged-out user only goes to the login screen; no join is attempted,
                        // so they must tap again afterwards.
                        AndroidUtils.startActivityWithExtras(context,
                                LoginActivity.class, null);
                    }
                }
                break;
        }
    }

    private void joinFamily(final FamilyBean family) {
        if (family != null) {
            // The result comes back through the callback, and the server's message is shown as a
            // toast in both outcomes.
            new FamilyManager(context, 0, new MessageCallback() {
                @Override
                public void onMessage(boolean success, String msg) {
                    if (success) {
                        AndroidUtils.showToast(context, msg);
                        // Status 2 makes the own-family branch show "申请中". saveUser stores the
                        // change, and notifyDataSetChanged re-runs getView so the button updates.
                        family.setFamilyStatus(2);
                        AppPreferences.getInstance().getUser()
                                .setUserFamily(family);
                        AppPreferences.getInstance().saveUser();
                        notifyDataSetChanged();
                    } else {
                        AndroidUtils.showToast(context, msg);
                    }
                }
            }, family.getId());
        }
    }
}
