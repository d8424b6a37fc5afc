/*
 * Inflates the offline layout into the container and fills its three recommendation items with up
 * to three anchors, making the layout visible when there is at least one. Clicking the root
 * toggles the activity's live animation state between LAE_NULL and LAE_ANCHOR_INFO.
 */
package com.cydero.m95xiu.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.RecommendItem;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.util.List;

public class OfflineRecommendView implements View.OnClickListener {
    private LiveRoomActivity activity;
    private ViewGroup container;
    private LinearLayout offlineRoot;
    private RecommendItem[] recommendItems;

    public OfflineRecommendView(LiveRoomActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.live_off_line, container, true);
        offlineRoot = (LinearLayout) container.findViewById(R.id.ll_parent);
        // Index 0 holds the recommend_second view and index 1 the recommend_first view, so the
        // first anchor in the list is shown in recommend_second.
        recommendItems = new RecommendItem[3];
        recommendItems[0] = (RecommendItem) container.findViewById(R.id.recommend_second);
        recommendItems[1] = (RecommendItem) container.findViewById(R.id.recommend_first);
        recommendItems[2] = (RecommendItem) container.findViewById(R.id.recommend_third);
    }

    /**
     * A null or empty list leaves visibility unchanged. With five anchors only the first three are
     * used. Any exception is swallowed, so items after a failing one keep their previous content.
     */
    public void setRecommendAnchors(List<AnchorBean> anchors) {
        if (anchors != null && anchors.size() > 0) {
            try {
                show();
                for (int i = 0; i < Math.min(3, anchors.size()); i++) {
                    recommendItems[i].setRecommendAnchor(anchors.get(i));
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void hide() {
        offlineRoot.setVisibility(View.GONE);
    }

    public void show() {
        offlineRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_parent:
                if (activity != null) {
                    // Any state other than LAE_NULL is reset to LAE_NULL; only LAE_NULL switches
                    // to LAE_ANCHOR_INFO.
                    if (activity.getLiveAnimState() == LevelConfig.LiveEntryState.LAE_NULL) {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_ANCHOR_INFO);
                    } else {
                        activity.setLiveAnimState(LevelConfig.LiveEntryState.LAE_NULL);
                    }
                }
                break;
        }
    }
}
