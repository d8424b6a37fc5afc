/*
 * Shows a user's badges as a row of icons that stops when the row is full, revealing a more link
 * that opens BadgeActivity. setUser stores the user and posts the fill work so it runs after
 * layout, once the container has a width. The comma-separated badge ids are looked up in
 * CarManager's icon map, and each icon found is loaded from its URL. setFromPhoneLive takes effect
 * only if called before setUser, since the icon size is chosen there.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BadgeActivity;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

public class NewBadgeView extends RelativeLayout {
    private Context context;
    private LinearLayout badgeContainer;
    /**
     * Icon size and right margin are in pixels; one slot is iconSize plus iconMargin.
     */
    private int iconSize = AndroidUtils.dpToPx(24);
    private int iconMargin = AndroidUtils.dpToPx(4);
    private int contentWidth;//获取badgeContainer的宽度
    private TextView moreText;
    private UserInfo2 user;
    //手机直播房间
    private boolean fromPhoneLive = false;//默认不是手机直播房间界面用到的

    public NewBadgeView(Context context) {
        this(context, null);
    }

    public NewBadgeView(Context context, AttributeSet att) {
        this(context, att, 0);
    }

    public NewBadgeView(Context context, AttributeSet att, int style) {
        super(context, att, style);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.new_badge_view_layout, this, true);
        badgeContainer = (LinearLayout) findViewById(R.id.ll_badge_content);
        // This runs after the first layout pass, when the width is known; each setUser fill reads
        // the width again.
        badgeContainer.post(new Runnable() {
            @Override
            public void run() {
                //初始化时badgeContainer.getWidth()获取不到，取值为0
                contentWidth = badgeContainer.getWidth();
                AppLog.info("badge_view", "---content的宽度--" + contentWidth);
            }
        });
        moreText = (TextView) findViewById(R.id.tv_more);
        moreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != user) {
                    Intent intent = new Intent(context, BadgeActivity.class);
                    // The badge page is told whether this is the signed-in user's own profile by
                    // comparing ids. Badge ids and user type are passed in both cases.
                    if (user.getUserId() == AppPreferences.getInstance().getUser().getuId()) {
                        //是自己的
                        intent.putExtra("badge_activity_is_self", true);
                        intent.putExtra("badge_activity_badge_ids", user.getBadgeIds());
                        intent.putExtra("badge_activity_user_type", user.getUserType());
                    } else {
                        //不是自己的
                        intent.putExtra("badge_activity_is_self", false);
                        intent.putExtra("badge_activity_badge_ids", user.getBadgeIds());
                        intent.putExtra("badge_activity_user_type", user.getUserType());
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    public void setUser(UserInfo2 user) {
        // Icons are 20dp in the phone live room and 24dp elsewhere.
        this.iconSize = fromPhoneLive ? AndroidUtils.dpToPx(20) : AndroidUtils.dpToPx(24);
        moreText.setVisibility(INVISIBLE);

        this.user = user;
        badgeContainer.removeAllViews();

        //badgeContainer.getWidth()一开始测不出来，需要加上这个操作
        badgeContainer.post(new Runnable() {
            @Override
            public void run() {
                // The container is cleared again at run time because several posted fills may be
                // queued. Each one reads the latest user, and only the last one's icons remain.
                badgeContainer.removeAllViews();
                if (null != NewBadgeView.this.user) {
                    contentWidth = badgeContainer.getWidth();
                    String badgeIdStr = NewBadgeView.this.user.getBadgeIds();
                    if (!TextUtils.isEmpty(badgeIdStr)) {
                        String[] items = badgeIdStr.split(",");
                        // Each item is checked for fit before it is added: it fits while the width
                        // minus (children so far plus one) slots is not negative. A 200-pixel
                        // container with 56-pixel slots takes 3 icons (168), and the fourth (224)
                        // stops the loop and shows more. A width of 0 shows no icons, only more.
                        for (int i = 0; i < items.length; i++) {
                            //判断一下已存在的badge是否会冲出去了，如果是的话，break
                            if (contentWidth - (iconSize + iconMargin) * (badgeContainer.getChildCount() + 1) < 0) {
                                //moreText显示
                                moreText.setVisibility(VISIBLE);
                                break;
                            } else {
                                String idStr = items[i];
                                // Each item must parse as an integer, or Integer.valueOf throws.
                                // Ids missing from the map are skipped and use no slot, since the
                                // fit check counts children.
                                BadgeIconBean badgeBean = CarManager.getInstance().getBadgeIcons().get(Integer.valueOf(idStr));
                                if (null != badgeBean) {
                                    //能转换为badgeBean
                                    ImageView imageView = createIconView(i);
                                    // The light icon URL is passed with img_my_honor as the
                                    // fallback drawable.
                                    ImageLoader.loadImage(context, badgeBean.getLightIconUrl(), imageView, R.drawable.img_my_honor);
                                    if (badgeContainer!=null)
                                    badgeContainer.addView(imageView);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private ImageView createIconView(int index) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.rightMargin = iconMargin;
        imageView.setLayoutParams(params);

        return imageView;
    }

    public void setFromPhoneLive(boolean fromPhoneLive) {
        this.fromPhoneLive = fromPhoneLive;
    }

}
