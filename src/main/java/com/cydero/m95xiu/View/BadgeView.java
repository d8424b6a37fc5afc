/*
 * Shows up to four badge icons for a user, along with a "more" button that opens BadgeActivity
 * when the user has more than four badges. setBadgeInfo splits the user's comma-separated badge
 * ids and looks up each icon in CarManager's badge icon map. The optional badge styleable
 * attribute sets the icon size in pixels, defaulting to 16dp, and that size is applied to all four
 * icons and to the height of both more buttons.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BadgeActivity;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

public class BadgeView extends LinearLayout {

    private ImageView[] badgeIcons;
    private TextView moreButton;
    private TextView extraMoreButton;

    /**
     * True only after setBadgeInfo has been given a user with a non-empty badge id string.
     * getIshow reports this value.
     */
    private boolean showing = false;
    private int iconSize;
    private Context context;

    /**
     * The last user shown with badges. The more button reads its id, badge ids and user type.
     */
    private UserInfo2 badgeInfo;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    public boolean getIshow(){
        return showing;
    }

    private void initViews(final Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        inflate(this.context, R.layout.badge_view_layout, this);
        badgeIcons = new ImageView[4];
        badgeIcons[0] = (ImageView) findViewById(R.id.iv_badge01);
        badgeIcons[1] = (ImageView) findViewById(R.id.iv_badge02);
        badgeIcons[2] = (ImageView) findViewById(R.id.iv_badge03);
        badgeIcons[3] = (ImageView) findViewById(R.id.iv_badge04);
        moreButton = (TextView) findViewById(R.id.tv_more);
        extraMoreButton = (TextView) findViewById(R.id.tv_more2);
        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BadgeActivity.class);
                // The two branches differ only in badge_activity_is_self, which is true when this
                // badge row belongs to the logged-in user.
                if (badgeInfo.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                    intent.putExtra("badge_activity_is_self", true);
                    intent.putExtra("badge_activity_badge_ids", badgeInfo.getBadgeIds());
                    intent.putExtra("badge_activity_user_type", badgeInfo.getUserType());
                } else {
                    intent.putExtra("badge_activity_is_self", false);
                    intent.putExtra("badge_activity_badge_ids", badgeInfo.getBadgeIds());
                    intent.putExtra("badge_activity_user_type", badgeInfo.getUserType());
                }
                context.startActivity(intent);
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.badge);
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // 图标尺寸属性
                case 0:
                    iconSize = a.getDimensionPixelOffset(attr, AndroidUtils.dpToPx(16.0F));
                    for (int j = 0; j < badgeIcons.length; j++) {
                        LayoutParams param = (LayoutParams) badgeIcons[j].getLayoutParams();
                        param.height = iconSize;
                        param.width = iconSize;
                        badgeIcons[j].setLayoutParams(param);
                    }
                    LayoutParams more = (LayoutParams) moreButton.getLayoutParams();
                    more.height = iconSize;
                    moreButton.setLayoutParams(more);
                    // Both more buttons share one LayoutParams object, so they have the same
                    // height.
                    extraMoreButton.setLayoutParams(more);
                    break;

                default:
                    break;
            }
        }
        a.recycle();
    }

    public void setBadgeInfo(UserInfo2 badge) {

        // Starts with everything hidden, so a shorter badge list never leaves icons from an
        // earlier user on screen.
        for (int i = 0; i < badgeIcons.length; i++) {
            badgeIcons[i].setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            extraMoreButton.setVisibility(View.GONE);
        }
        if (badge == null || TextUtils.isEmpty(badge.getBadgeIds())) {
            showing = false;
            return;
        }
        showing = true;
        badgeInfo = badge;

        // Only the first four ids are drawn. For example, "3,7,9,12,15" shows icons 3, 7, 9 and 12
        // and shows the more button. An id with no entry in the icon map leaves its slot GONE.
        String[] ids = badgeInfo.getBadgeIds().split(",");
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < Math.min(4, ids.length); i++) {
                BadgeIconBean icon = CarManager.getInstance().getBadgeIcons()
                        .get(Integer.valueOf(ids[i]));
                if (icon != null) {
                    badgeIcons[i].setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(getContext(), icon.getLightIconUrl(), badgeIcons[i], R.drawable.img_my_honor);
                }
            }
            if (ids.length > 4) {
                moreButton.setVisibility(View.VISIBLE);
                // The second more button is INVISIBLE rather than GONE, so it still takes up
                // layout space while staying hidden.
                extraMoreButton.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
                extraMoreButton.setVisibility(View.GONE);
            }
        }
    }
}
