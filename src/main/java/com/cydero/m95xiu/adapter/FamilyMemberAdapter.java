/*
 * Lists family members under a header row that holds the top three ranked members. Position 0 is a
 * FamilyManagerRankView built from rankMembers, and each later position p shows members.get(p - 1)
 * in a recycled row held by a MemberHolder. The adapter itself listens for clicks and long clicks
 * on each row's content layout. A click passes the row's bean, found through the view's tag, to
 * the MemberClickListener, and a long click passes it to the ItemLongClickListener. Nothing is
 * listed until rankMembers has at least one entry.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyManagerRankView;
import com.cydero.m95xiu.View.FamilyManagerViewItem;
import com.cydero.m95xiu.bean.FamilyMemberBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Notified on a plain tap of a member row; when it is null, taps are ignored.
     */
    private MemberClickListener memberListener;
    /**
     * Passed to each item in the rank header and also used for long presses on member rows; it may
     * be null.
     */
    private FamilyManagerViewItem.ItemLongClickListener rankListener;
    private Context context;
    private List<FamilyMemberBean> members;
    private List<FamilyMemberBean> rankMembers;

    private MemberHolder holder;

    public FamilyMemberAdapter(Context context, List<FamilyMemberBean> members, List<FamilyMemberBean> rankMembers) {
        this.context = context;
        this.members = members;
        this.rankMembers = rankMembers;
    }

    public void setItemListener(FamilyManagerViewItem.ItemLongClickListener rankListener) {
        this.rankListener = rankListener;
    }

    public void setMemberListener(MemberClickListener memberListener) {
        this.memberListener = memberListener;
    }

    @Override
    public int getCount() {
        // The extra 1 is the rank header. For example, 3 ranked members and 10 members give 11
        // rows. A null or empty rankMembers gives 0 rows even when members has entries.
        return rankMembers == null || rankMembers.size() < 1 ? 0 : members.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FamilyMemberBean bean = null;

        // position 0 shows the top three ranked members
        if (position == 0) {
            // The header is built anew on each call for position 0 rather than recycled.
            FamilyManagerRankView rankView = new FamilyManagerRankView(context);
            FamilyMemberBean sm = null;
            FamilyMemberBean fm = null;
            FamilyMemberBean tm;
            // The gets stop at the first missing index. With two ranked members, sm and fm are set
            // and tm becomes null; with one, only sm is set and fm stays null from its
            // declaration.
            try {
                sm = rankMembers.get(0);
                fm = rankMembers.get(1);
                tm = rankMembers.get(2);
            } catch (IndexOutOfBoundsException e) {
                tm = null;
            }
            // Slots 0 to 2 are bound in order, and any of them may receive a null member.
            rankView.bindRankItem(sm, 0, rankListener);
            rankView.bindRankItem(fm, 1, rankListener);
            rankView.bindRankItem(tm, 2, rankListener);
            convertView = rankView;
        } else {

            // A recycled view with no tag is inflated afresh instead of cast, so a view that has
            // no holder is never reused as a member row.
            if (convertView == null || convertView.getTag() == null) {
                holder = new MemberHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_family_manager, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_family_position);
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.wealthView = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
                holder.vipView = (ImageView) convertView.findViewById(R.id.iv_vip);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.contributionView = (TextView) convertView.findViewById(R.id.tv_contribution);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(com.cj.xinhai.show.pay.R.id.rl_content);
                convertView.setTag(holder);
            } else {
                holder = (MemberHolder) convertView.getTag();
            }

            try {
                // Row p maps to members index p - 1; an index outside the list is logged and the
                // row is left unbound.
                bean = members.get(position - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (bean != null) {
                ImageLoader.loadImage(context, bean.memberImageUrl, holder.avatarView, R.drawable.img_user_icon);
                holder.wealthView.setImageResource(LevelConfig.getWealthLevel(bean.memberWealthLevl).resId);
                holder.nameView.setText(bean.memberNickName);
                // The contribution line is a fixed label followed by the count, and only the count
                // is coloured. For example, 250 becomes the label plus "250", with the span
                // covering those three characters.
                SpannableStringBuilder contributionText = new SpannableStringBuilder("贡献声望:");
                SpannableString colorSpan = new SpannableString(bean.memberContributes + "");
                colorSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.family_level_color)),
                        0, colorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contributionText.append(colorSpan);
                holder.contributionView.setText(contributionText);
                Drawable drawable;
                // VIP types 1, 2 and 3 each pick their own icon; any other value shows the no-VIP
                // image, so a recycled row never keeps an old icon.
                switch (bean.memberVipType) {
                    case 1:
                        drawable = context.getResources().getDrawable(R.drawable.ic_vip_smaller);
                        break;
                    case 2:
                        drawable = context.getResources().getDrawable(R.drawable.ic_svip_smaller);
                        break;
                    case 3:
                        drawable = context.getResources().getDrawable(R.drawable.ic_dvip_smaller);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(R.drawable.no_vip);
                        break;
                }
                holder.vipView.setImageDrawable(drawable);

                // Member roles 1 to 3 show a title text; any other role hides the label.
                switch (bean.getMemberActor()) {
                    case 1:
                        holder.positionView.setVisibility(View.VISIBLE);
                        holder.positionView.setText("舵主");
                        break;
                    case 2:
                        holder.positionView.setVisibility(View.VISIBLE);
                        holder.positionView.setText("坛主");
                        break;
                    case 3:
                        holder.positionView.setVisibility(View.VISIBLE);
                        holder.positionView.setText("香主");
                        break;
                    default:
                        holder.positionView.setVisibility(View.GONE);
                        break;
                }
                // Both click handlers read back the bean stored on the content layout here.
                holder.contentLayout.setTag(bean);
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setOnLongClickListener(this);
            }
        }

        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Matches the same rl_content id, taken from the other R class, that getView looks up.
        switch (v.getId()) {
            case com.cj.xinhai.show.pay.R.id.rl_content:
                FamilyMemberBean memberBean = (FamilyMemberBean) v.getTag();
                if (rankListener != null && memberBean != null)
                    rankListener.onManageClick(memberBean);
                // Returning true consumes the long press, so no tap follows it, even when no
                // listener was notified.
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cj.xinhai.show.pay.R.id.rl_content:
                FamilyMemberBean memberBean = (FamilyMemberBean) v.getTag();
                if (memberListener != null && memberBean != null)
                    memberListener.onMemberClick(memberBean);
                break;
        }
    }

    /**
     * Callback for a tap on a member row, given that row's bean.
     */
    public interface MemberClickListener {
        void onMemberClick(FamilyMemberBean bean);
    }

    /**
     * View references for a member row, stored in the row's tag.
     */
    class MemberHolder {
        ImageView avatarView;
        ImageView wealthView;
        ImageView vipView;
        TextView nameView;
        TextView positionView;
        TextView contributionView;
        RelativeLayout contentLayout;
        ImageView coverView;
    }
}
