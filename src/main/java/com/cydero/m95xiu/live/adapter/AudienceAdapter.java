/*
 * Adapts a list of audience users for a list widget whose last two entries are placeholders. The
 * final row is left blank, and the row before it reports how many viewers are not listed, using
 * the total set through setTotalCount. Every other row shows the user's avatar, name and wealth
 * level, plus optional family, chat, official, guard, VIP and badge marks. Each bind sets every
 * view's visibility because rows are recycled. Tapping a user row opens one chat menu dialog at a
 * time, with the context as its listener when it implements the listener interface.
 */
package com.cydero.m95xiu.live.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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
import com.cydero.m95xiu.View.LiveChatMenuDialog;
import com.cydero.m95xiu.View.NewBadgeView;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.VipManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AudienceAdapter extends BaseAdapter implements
        android.view.View.OnClickListener {

    /**
     * Held weakly so the adapter does not keep the context alive; it is used for inflation, image
     * loading and as the dialog listener.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * The caller's list is stored, not copied, so changes to it appear after the adapter is told
     * the data changed.
     */
    private List<UserInfo2> audiences;
    private int totalCount; //总人数
    /**
     * Scratch reference to the holder of the row being bound; it is only meaningful inside
     * getView.
     */
    private ViewHolder currentHolder;
    /**
     * True while a menu dialog opened here is showing, so a second tap cannot open another.
     */
    private boolean menuShowing = false;

    /**
     * 构造方法
     */
    public AudienceAdapter(Context context, List<UserInfo2> audiences) {
        this.contextRef = new WeakReference<>(context);
        this.audiences = audiences;
        totalCount = 0;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        // Negative totals are clamped to 0.
        this.totalCount = totalCount <= 0 ? 0 : totalCount;
    }

    @Override
    public int getCount() {
        return audiences.size();
    }

    @Override
    public Object getItem(int position) {
        return audiences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they do not stay with a user when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows inflate the item layout and cache their child views in a holder stored as the
        // row's tag; recycled rows reuse that holder.
        if (convertView == null) {
            currentHolder = new ViewHolder();
            // Inflating with a null parent means the root's layout params from XML are not
            // applied.
            convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.liveaudience_layout_item, null);
            currentHolder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user_info);
            currentHolder.officialIconLayout = (LinearLayout) convertView.findViewById(R.id.ll_official_icon);
            currentHolder.newBadge = (NewBadgeView) convertView.findViewById(R.id.view_new_badge);
            currentHolder.familyMark = (FamilyMarkView) convertView.findViewById(R.id.view_family_mark);
            currentHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
            currentHolder.guardIcon = (ImageView) convertView.findViewById(R.id.iv_guard);
            currentHolder.vipTypeIcon = (ImageView) convertView.findViewById(R.id.iv_vip_type);
            currentHolder.managerIcon = (ImageView) convertView.findViewById(R.id.iv_manager);
            currentHolder.familyPositionIcon = (ImageView) convertView.findViewById(R.id.iv_family_position);
            currentHolder.lastAudienceText = (TextView) convertView.findViewById(R.id.tv_audience_last);
            currentHolder.audienceNameText = (TextView) convertView.findViewById(R.id.tv_audience_name);
            currentHolder.noBadgeText = (TextView) convertView.findViewById(R.id.tv_no_badge);
            currentHolder.noFamilyText = (TextView) convertView.findViewById(R.id.tv_no_family);
            currentHolder.wealthLevelIcon = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
            currentHolder.chatStatusIcon = (ImageView) convertView.findViewById(R.id.iv_chat_status);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ViewHolder) convertView.getTag();
        }
        // 最后一个不显示
        if (position == audiences.size() - 1) {
            // INVISIBLE keeps the row's height, unlike GONE, so the list ends with a blank gap;
            // this entry's data is never read.
            currentHolder.userInfoLayout.setVisibility(View.INVISIBLE);
            currentHolder.lastAudienceText.setVisibility(View.GONE);
        } else if (position == audiences.size() - 2) {
            // The second-to-last entry is a placeholder too, and its row shows only the
            // remaining-count text.
            currentHolder.userInfoLayout.setVisibility(View.GONE);
            currentHolder.lastAudienceText.setVisibility(View.VISIBLE);
            // This subtracts the shown users (list size minus the 2 blank rows). For example, a total
            // of 100 with 20 items shows 82. A result at or below 0 shows empty text.
            int remaining = totalCount - (audiences.size() - 2);
            remaining = remaining <= 0 ? 0 : remaining;
            // For example, a list of 20 with a total of 18 gives 0, and the text is blanked so a
            // recycled row shows no stale count.
            if (remaining > 0) {
                currentHolder.lastAudienceText.setText("还有" + remaining + "人淹没在人群中...");
            } else {
                currentHolder.lastAudienceText.setText("");
            }
        } else {
            // A null entry at a user position skips binding entirely.
            final UserInfo2 user = audiences.get(position);
            if (user != null) {
                currentHolder.userInfoLayout.setVisibility(View.VISIBLE);
                currentHolder.lastAudienceText.setVisibility(View.GONE);
                // The adapter itself handles the click, and the user is put on the row's tag so
                // onClick knows which user was tapped.
                currentHolder.userInfoLayout.setOnClickListener(this);
                currentHolder.userInfoLayout.setTag(user);
                ImageLoader.loadImage(contextRef.get(), user.getAvatarUrl(), currentHolder.avatarImage, R.drawable.img_user_icon);
                currentHolder.audienceNameText.setText(user.getNickName());
                // The icon comes from the level table entry that matches the user's wealth value.
                currentHolder.wealthLevelIcon.setImageResource(LevelConfig.getWealthLevel(user.getWealthLevel()).resId);
                //  显示家族标志
                if (!TextUtils.isEmpty(user.getFamilyName())) {
                    currentHolder.familyMark.setVisibility(View.VISIBLE);
                    currentHolder.familyPositionIcon.setVisibility(View.VISIBLE);
                    currentHolder.noFamilyText.setVisibility(View.GONE);
                    currentHolder.familyMark.setMark(user.getFamilyLevel(), user.getFamilyName());
                    // Positions 1 to 5 each select their own icon; any other value, including 0,
                    // hides the icon made visible just above.
                    switch (user.getFamilyPosition()) {
                        case 1 :
                            currentHolder.familyPositionIcon.setImageResource(R.drawable.user_family_first);
                            break;
                        case 2 :
                            currentHolder.familyPositionIcon.setImageResource(R.drawable.user_family_second);
                            break;
                        case 3 :
                            currentHolder.familyPositionIcon.setImageResource(R.drawable.user_family_third);
                            break;
                        case 4 :
                            currentHolder.familyPositionIcon.setImageResource(R.drawable.user_family_fourth);
                            break;
                        case 5 :
                            currentHolder.familyPositionIcon.setImageResource(R.drawable.user_family_fifth);
                            break;
                        default :
                            currentHolder.familyPositionIcon.setVisibility(View.GONE);
                    }
                } else {
                    currentHolder.familyMark.setVisibility(View.GONE);
                    currentHolder.familyPositionIcon.setVisibility(View.GONE);
                    currentHolder.noFamilyText.setVisibility(View.VISIBLE);
                }
                // 聊天状态标志
                if (user.hasChatStatus()) {
                    currentHolder.chatStatusIcon.setVisibility(View.VISIBLE);
                } else {
                    currentHolder.chatStatusIcon.setVisibility(View.GONE);
                }
                // 官方标志
                switch (user.getOfficialType()) {
                    // Only official types 2 and 3 show the manager slot, each with its own image;
                    // every other type hides it.
                    case 2:
                        currentHolder.managerIcon.setVisibility(View.VISIBLE);
                        currentHolder.managerIcon.setImageResource(R.drawable.level_manager);
                        break;
                    case 3:
                        currentHolder.managerIcon.setVisibility(View.VISIBLE);
                        currentHolder.managerIcon.setImageResource(R.drawable.level_sale);
                        break;
                    default:
                        currentHolder.managerIcon.setVisibility(View.GONE);
                        break;
                }
                // 显示守护
                if (user.isGuard()) {
                    currentHolder.guardIcon.setVisibility(View.VISIBLE);
                } else {
                    currentHolder.guardIcon.setVisibility(View.GONE);
                }
                // vip 显示
                switch (user.getVipType()) {
                    // VIP types 1 to 3 take their icon from VipManager; any other value hides the
                    // slot.
                    case 1:
                        currentHolder.vipTypeIcon.setVisibility(View.VISIBLE);
                        currentHolder.vipTypeIcon.setImageResource(VipManager.getInstance().getVipIcon(1));
                        break;
                    case 2:
                        currentHolder.vipTypeIcon.setVisibility(View.VISIBLE);
                        currentHolder.vipTypeIcon.setImageResource(VipManager.getInstance().getVipIcon(2));
                        break;
                    case 3:
                        currentHolder.vipTypeIcon.setVisibility(View.VISIBLE);
                        currentHolder.vipTypeIcon.setImageResource(VipManager.getInstance().getVipIcon(3));
                        break;
                    default:
                        currentHolder.vipTypeIcon.setVisibility(View.GONE);
                }
                // 勋章
                if (TextUtils.isEmpty(user.getBadge())) {
                    // An empty or null badge shows the placeholder text instead of the badge view.
                    currentHolder.noBadgeText.setVisibility(View.VISIBLE);
                    currentHolder.newBadge.setVisibility(View.GONE);
                } else {
                    currentHolder.noBadgeText.setVisibility(View.GONE);
                    currentHolder.newBadge.setVisibility(View.VISIBLE);
                    currentHolder.newBadge.setUser(user);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches each row's child views so recycled rows skip the view lookups.
     */
    private class ViewHolder {
        private RelativeLayout userInfoLayout;
        private LinearLayout officialIconLayout;
        private NewBadgeView newBadge;
        private FamilyMarkView familyMark;
        private ImageView avatarImage;
        private ImageView guardIcon;
        private ImageView vipTypeIcon;
        private ImageView managerIcon;
        private ImageView familyPositionIcon;
        private ImageView wealthLevelIcon, chatStatusIcon;
        private TextView audienceNameText;
        private TextView noBadgeText;
        private TextView noFamilyText;
        private TextView lastAudienceText;
    }

    @Override
    public void onClick(View view) {
        // Only user rows get this listener, so the tag is the UserInfo2 set in getView.
        UserInfo2 user = (UserInfo2) view.getTag();
        // Opens the dialog only when the context still exists and implements the chat menu
        // listener, which then receives the dialog's callbacks. The flag is set before show and
        // cleared on dismiss.
        if (!menuShowing && user != null && contextRef.get() instanceof LiveChatMenuDialog.ChatMenuListener) {
            LiveChatMenuDialog menuDialog = new LiveChatMenuDialog(contextRef.get(), user, (LiveChatMenuDialog.ChatMenuListener) contextRef.get());
            menuShowing = true;
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    menuShowing = false;
                }
            });
            menuDialog.show();
        }
    }
}
