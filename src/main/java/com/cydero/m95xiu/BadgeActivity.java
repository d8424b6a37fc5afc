/*
 * Lists badges for either the signed-in user or another user, built from a comma-separated id
 * string and the badge catalogue held by CarManager. onCreate reads the intent, chooses where the
 * ids come from, and calls initList from the base class, which runs initViews and then loadData.
 * loadData rebuilds the items list and the inner adapter renders each row. It shows a lit icon and
 * a remaining-days line for owned badges, and a dark icon otherwise. ownedBadgeIds is shared
 * between the list build and the adapter.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BadgeActivity extends BaseListPullRefreshActivity<BadgeIconBean> {

    private TextView noBadgeText;
    private BadgeAdapter adapter;
    private String badgeIds,badgeTimes;
    private boolean isSelf; //是自己还是他人
    private int userType;
    /**
     * Holds the raw id strings from badgeIds; the adapter checks it to decide between the lit and
     * dark icon.
     */
    private Set<String> ownedBadgeIds;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageName = "徽章";
        // With no intent or no user type the page finishes before initList, so no views or list
        // are ever built.
        if(getIntent() == null) {
            finish();
        } else {
            isSelf = getIntent().getBooleanExtra("badge_activity_is_self", false);
            userType = getIntent().getIntExtra("badge_activity_user_type", -1);
            if(userType == -1) {
                finish();
            } else {
                if(isSelf) {
                    badgeTimes = AppPreferences.getInstance().getUser().getBadgeTimes();
                    badgeIds = AppPreferences.getInstance().getUser().getBadgeIds();
                    // For the user's own page, stored ids are used first and the intent extra only
                    // when the stored string is empty; badge times always come from storage.
                    if(TextUtils.isEmpty(badgeIds)) {
                    	badgeIds = getIntent().getStringExtra("badge_activity_badge_ids");
                    }
                } else {
                    badgeIds = getIntent().getStringExtra("badge_activity_badge_ids");
                }
                AppLog.info("badge_test", "-------badgeid--" + badgeIds);
                initList();
            }
        }
    }

    @Override
    protected void loadData() {
        refreshBadgeList();
    }

    /**
     * Left empty because pulling is disabled in initViews, so the pull-up callback is not
     * triggered.
     */
    @Override
    protected void loadMore() {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_badge);
        TitleBar titleBar = new TitleBar(this);
        if (isSelf) {
            titleBar.setTitles("返回", "我的徽章");
        } else {
            titleBar.setTitles("返回", "Ta的徽章");
        }
        this.listView = (PullToRefreshListView) findViewById(R.id.prt_badge);
        this.noBadgeText = (TextView) findViewById(R.id.tv_no_badge);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);        
        adapter = new BadgeAdapter();
        listView.setAdapter(adapter);
        
        // Created here because initViews runs before loadData inside initList, so the set exists
        // before refreshBadgeList adds to it.
        ownedBadgeIds = new HashSet<String>();
    }

    /**
     * 刷新徽章列表
     */
    private void refreshBadgeList() {
        // The list is rebuilt from scratch on each load: owned badges first, then other catalogue
        // badges.
        items.clear();
        List<Integer> badgeIdList = CarManager.getInstance().getBadgeIds();
        // When the catalogue has no ids the empty-state text replaces the list, and owned badges
        // are not read at all.
        if (badgeIdList == null || badgeIdList.size() < 1) {
            listView.setVisibility(View.GONE);
            noBadgeText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noBadgeText.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(badgeIds)) {
                String[] badges = badgeIds.split(",");
                String [] times = null;
				// Times are only read for the user's own page.
				if(isSelf && !TextUtils.isEmpty(badgeTimes)) {
					times = badgeTimes.split(",");
				}
                for (int i = 0; i < badges.length; i++) {
                    try {
                    	// Every split entry is recorded as owned, even one that fails to parse or
                    	// is hidden; a bad entry only skips itself via the empty catch.
                    	ownedBadgeIds.add(badges[i]);
                    	BadgeIconBean icon = CarManager.getInstance().getBadgeIcons().get(Integer.valueOf(badges[i]));
                    	if(icon != null && icon.isShowInDetail()) {
                    		// Times are matched by position and only when both lists have the same
                    		// length. For example, ids "3,7" with times "30,15" give badge 3 "30"
                    		// and badge 7 "15". With times "30" alone, no badge gets a time.
                    		if(times!= null && times.length == badges.length) {
                    			icon.setLimitTimes(times[i]);
                    		}
                    		items.add(icon);
                    	}
                    } catch (Exception e) {}
                }
            }

            // Adds catalogue badges not already in the list that are not timed out and are shown
            // in detail. User type 0 takes every badge type except 1, and other user types take
            // only types 1 and 2.
            for (int i = 0; i < badgeIdList.size(); i++) {
                BadgeIconBean badgeIcon = CarManager.getInstance().getBadgeIcons().get(badgeIdList.get(i));
                if (badgeIcon != null && !items.contains(badgeIcon)) {
                    // 按用户类型补充其余未过期的徽章
                    if(userType == 0) {
						if(!badgeIcon.isTimeOut() && badgeIcon.getBadgeTyp() != 1 && badgeIcon.isShowInDetail()) {
							items.add(badgeIcon);
						}
					} else {
						if(!badgeIcon.isTimeOut() && (badgeIcon.getBadgeTyp() == 1 || badgeIcon.getBadgeTyp() == 2)
								&& badgeIcon.isShowInDetail()) {
							items.add(badgeIcon);
						}
					}
                }
            }
            // The refresh completion and adapter update only happen in this branch; the empty
            // branch returns without them.
            listView.onRefreshComplete();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class BadgeAdapter extends BaseAdapter {

        /**
         * One holder field is reused across calls; it always points at the holder of the row being
         * bound in the current getView.
         */
        private BadgeViewHolder holder;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new BadgeActivity.BadgeViewHolder();
                view = LayoutInflater.from(BadgeActivity.this).inflate(R.layout.item_badge, null);
                holder.descText = (TextView) view.findViewById(R.id.tv_badge_desc);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_head);
                holder.remainDaysText = (TextView)view.findViewById(R.id.tv_remain_day);
                view.setTag(holder);
            } else {
                holder = (BadgeActivity.BadgeViewHolder) view.getTag();
            }

            BadgeIconBean badgeIcon = items.get(i);
            if (badgeIcon != null) {
                holder.nameText.setText(badgeIcon.getBadgeName());
                holder.descText.setText(badgeIcon.getBadgeDesc());
                // Matching is on text, so a badge is treated as owned only when its entry in
                // badgeIds is written exactly as the decimal form of its id.
                if (!TextUtils.isEmpty(badgeIds) && ownedBadgeIds.contains("" + badgeIcon.getId())) {
                    ImageLoader.loadImage(BadgeActivity.this, badgeIcon.getLightIconUrl(), holder.iconView, R.drawable.img_my_honor);
                } else {
                    ImageLoader.loadImage(BadgeActivity.this, badgeIcon.getDarkIconUrl(), holder.iconView,R.drawable.img_my_honor);
                }

                // For an owned badge on the user's own page the line reads "剩余 N 天" with only N
                // tinted. For example, a limit time of 30 shows the 30 in the remain-day colour.
                // Rows for other users or unowned badges hide the line, which keeps a recycled row
                // from showing an old value.
                if(isSelf && !TextUtils.isEmpty(badgeIds) && ownedBadgeIds.contains("" + badgeIcon.getId())) {
                	SpannableStringBuilder spanBuilder = new SpannableStringBuilder("剩余 ");
                	SpannableString ss = new SpannableString(badgeIcon.getLimitTimes()+ "");
                    ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.honor_remain_day));
                    ss.setSpan(fcs, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanBuilder.append(ss);
                    spanBuilder.append(" 天");
                    holder.remainDaysText.setText(spanBuilder, TextView.BufferType.SPANNABLE);
                    holder.remainDaysText.setVisibility(View.VISIBLE);
                }else {
                	holder.remainDaysText.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    public class BadgeViewHolder {
        private TextView nameText, descText, remainDaysText;
        private ImageView iconView;
    }
}
