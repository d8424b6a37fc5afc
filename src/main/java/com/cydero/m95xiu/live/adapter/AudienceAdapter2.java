/*
 * Feeds a live-room audience list from a list of UserInfo2 entries, where the last two positions
 * are not drawn as users: the final row is a blank spacer and the row before it tells how many
 * viewers are not listed. The caller keeps the total audience count up to date through
 * setTotalAudience, and getView uses it for that footer text. Every other row shows a user's
 * avatar, name, wealth level, family, role, guard and VIP icons, and badge. Tapping a user row
 * opens a LiveChatMenuDialog, and a flag stops a second dialog from opening until the first is
 * dismissed.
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

import java.util.List;

public class AudienceAdapter2 extends BaseAdapter implements View.OnClickListener {
    private List<UserInfo2> users;
    private Context context;
    /**
     * Reused by every getView call and overwritten each time, so it is only meaningful inside the
     * call that set it.
     */
    private AudienceHolder holder;
    /**
     * Total viewers in the room, which can be larger than the number of listed users; the setter
     * keeps it at zero or above.
     */
    private int totalAudience;
    /**
     * True from the moment a chat menu dialog is shown until its dismiss listener runs.
     */
    private boolean dialogOpen;

    public int getTotalAudience() {
        return totalAudience;
    }

    /**
     * Negative counts are stored as zero, so a count of -3 gives 0 and the footer text stays
     * empty.
     */
    public void setTotalAudience(int count) {
        totalAudience = count;

        if (totalAudience <= 0) {
            totalAudience = 0;
        }
    }

    public AudienceAdapter2(Context context, List<UserInfo2> users) {
        this.context = context;
        // Only the list reference is stored, so later changes to the caller's list are read by
        // getCount and getView.
        this.users = users;
        totalAudience = 0;
    }

    @Override
    public int getCount() {
        // A null list gives no rows at all, including no footer or spacer rows.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated and its child views looked up only for a new row; a recycled row
        // gets its cached holder back from its tag.
        if (convertView == null) {
            holder = new AudienceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.liveaudience_layout_item,
                    null);

            holder.userInfoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_user_info);
            holder.officialIconLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_official_icon);
            holder.newBadgeView = (NewBadgeView) convertView.findViewById(R.id.view_new_badge);
            holder.familyMarkView = (FamilyMarkView) convertView
                    .findViewById(R.id.view_family_mark);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.guardIcon = (ImageView) convertView.findViewById(R.id.iv_guard);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip_type);
            holder.managerIcon = (ImageView) convertView.findViewById(R.id.iv_manager);
            holder.familyPositionIcon = (ImageView) convertView.findViewById(R.id.iv_family_position);
            holder.lastAudienceText = (TextView) convertView.findViewById(R.id.tv_audience_last);
            holder.audienceNameText = (TextView) convertView.findViewById(R.id.tv_audience_name);
            holder.noBadgeText = (TextView) convertView.findViewById(R.id.tv_no_badge);
            holder.noFamilyText = (TextView) convertView.findViewById(R.id.tv_no_family);
            holder.wealthLevelIcon = (ImageView) convertView.findViewById(R.id.iv_wealth_level);
            convertView.setTag(holder);
        } else {
            holder = (AudienceHolder) convertView.getTag();
        }

        // On the last position the user block is INVISIBLE, which hides it but keeps its space,
        // and the footer text is removed, so the row works as an empty spacer. With a single item,
        // position 0 is the last one and takes this branch.
        if (position == getCount() - 1) {
            holder.userInfoLayout.setVisibility(View.INVISIBLE);
            holder.lastAudienceText.setVisibility(View.GONE);
        } else if (position == (getCount() - 2)) {
            holder.userInfoLayout.setVisibility(View.GONE);
            holder.lastAudienceText.setVisibility(View.VISIBLE);

            // Takes the shown users (item count minus the 2 placeholder rows) from the total.
            // Example: a total of 100 with 20 items gives 82; anything below 0 is shown as blank text.
            int surplus = totalAudience - (getCount() - 2);

            if (surplus <= 0) {
                surplus = 0;
            }

            if (surplus > 0) {
                holder.lastAudienceText.setText("还有" + surplus + "人淹没在人群中...");
            } else {
                holder.lastAudienceText.setText("");
            }
        } else {
            // Every view below has its visibility set on both paths of each check, because a
            // recycled row may still show icons left over from another user.
            UserInfo2 user = users.get(position);
            if (user != null) {
                holder.userInfoLayout.setVisibility(View.VISIBLE);
                holder.lastAudienceText.setVisibility(View.GONE);
                // The adapter itself handles the click, and the user stored as the tag is read
                // back in onClick.
                holder.userInfoLayout.setOnClickListener(this);
                holder.userInfoLayout.setTag(user);

                ImageLoader.loadImage(context, user.getAvatarUrl(), holder.avatarView,
                        R.drawable.img_user_icon);

                holder.audienceNameText.setText(user.getNickname());

                // The wealth value is turned into a level by LevelConfig, and that level's resId
                // gives the icon.
                holder.wealthLevelIcon.setImageResource(LevelConfig.getWealthLevel(user
                        .getWealth()).resId);

                // A non-empty family name means the user has a family: the mark and position icon
                // are shown and the "no family" text is hidden.
                if (!TextUtils.isEmpty(user.getFamilyName())) {
                    holder.familyMarkView.setVisibility(View.VISIBLE);
                    holder.familyPositionIcon.setVisibility(View.VISIBLE);
                    holder.noFamilyText.setVisibility(View.GONE);
                    holder.familyMarkView.setMark(user.getFamilyLevel(), user.getFamilyName());
                    // Family positions 1 to 5 each get their own rank icon; any other value hides
                    // the position icon while the family mark stays visible.
                    switch (user.getFamilyPosition()) {
                    case 1:
                        holder.familyPositionIcon.setImageResource(R.drawable.user_family_first);
                        break;
                    case 2:
                        holder.familyPositionIcon.setImageResource(R.drawable.user_family_second);
                        break;
                    case 3:
                        holder.familyPositionIcon.setImageResource(R.drawable.user_family_third);
                        break;
                    case 4:
                        holder.familyPositionIcon.setImageResource(R.drawable.user_family_fourth);
                        break;
                    case 5:
                        holder.familyPositionIcon.setImageResource(R.drawable.user_family_fifth);
                        break;
                    default:
                        holder.familyPositionIcon.setVisibility(View.GONE);
                        break;
                    }
                } else {
                    holder.familyMarkView.setVisibility(View.GONE);
                    holder.familyPositionIcon.setVisibility(View.GONE);
                    holder.noFamilyText.setVisibility(View.VISIBLE);
                }

                // Only manager types 2 and 3 have an icon; for any other value the icon is hidden.
                switch (user.getManagerType()) {
                case 2:
                    holder.managerIcon.setVisibility(View.VISIBLE);
                    holder.managerIcon.setImageResource(R.drawable.level_manager);
                    break;

                case 3:
                    holder.managerIcon.setVisibility(View.VISIBLE);
                    holder.managerIcon.setImageResource(R.drawable.level_sale);
                    break;
                default:
                    holder.managerIcon.setVisibility(View.GONE);
                    break;
                }

                if (user.isGuard()) {
                    holder.guardIcon.setVisibility(View.VISIBLE);
                    holder.guardIcon.setImageResource(R.drawable.level_guard);
                } else {
                    holder.guardIcon.setVisibility(View.GONE);
                }
                // VIP types 1 to 3 take their icon from VipManager by the same number; any other
                // type hides the icon.
                switch (user.getVipType()) {
                case 1:
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setImageResource(VipManager.getInstance().getVipIcon(1));
                    break;
                case 2:
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setImageResource(VipManager.getInstance().getVipIcon(2));
                    break;
                case 3:
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setImageResource(VipManager.getInstance().getVipIcon(3));
                    break;
                default:
                    holder.vipIcon.setVisibility(View.GONE);
                    break;
                }

                // The badge view is given the whole user and draws its contents from it.
                holder.newBadgeView.setUser(user);
            }
        }
        return convertView;
    }

    /**
     * Caches the child views found in a row so a recycled row does not look them up again.
     */
    public class AudienceHolder {
        private RelativeLayout userInfoLayout;
        private LinearLayout officialIconLayout;
        private NewBadgeView newBadgeView;
        private FamilyMarkView familyMarkView;
        private ImageView avatarView;
        private ImageView guardIcon;
        private ImageView vipIcon;
        private ImageView managerIcon;
        private ImageView familyPositionIcon;
        private TextView lastAudienceText;
        private TextView audienceNameText;
        private TextView noBadgeText;
        private TextView noFamilyText;
        private ImageView wealthLevelIcon;
    }

    @Override
    public void onClick(View v) {
        // The tag is the UserInfo2 that getView stored on the user info layout.
        UserInfo2 user = (UserInfo2) v.getTag();

        // Clicks do nothing while a dialog is already open, when the view has no user, or when the
        // context does not implement ChatMenuListener, because the dialog needs that context as
        // its listener.
        if (dialogOpen || user == null ||
                !(context instanceof LiveChatMenuDialog.ChatMenuListener)) {
            return;
        }

        final LiveChatMenuDialog dialog = new LiveChatMenuDialog(context, user,
                (LiveChatMenuDialog.ChatMenuListener) context);

        // Set before the dialog is shown and cleared only by the dismiss listener, so taps made
        // while the dialog is up are ignored.
        dialogOpen = true;

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogOpen = false;
            }
        });

        dialog.show();
    }
}
