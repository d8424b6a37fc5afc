/*
 * Shows a full-screen end-of-broadcast overlay on top of the hosting Activity, with the anchor's
 * avatar, nickname, a follow button and a confirm button. The view is inflated once and added
 * directly to the window's decor view by show(), which can be called repeatedly because it
 * detaches the view first. The follow button calls LiveUtil.setFollowState for the current user
 * and the room's anchor, and fades itself out on success; confirm finishes the Activity. The
 * context must be an Activity, since the constructor casts it to reach the window.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

public class AnchorEndingPopup implements View.OnClickListener {
    private final View rootView;
    private final Button attentionButton;
    private ViewGroup decorView;
    private Context context;
    private TextView nameText;
    private CircleImageView avatarView;

    /**
     * Avatar top margin in pixels, taken from dp48; on newer API levels the status bar height is
     * added to it.
     */
    private final int avatarTopOffset;
    /**
     * Set to true once show() has added the overlay; it is reset only while show() re-adds the
     * view.
     */
    private boolean attached;

    public AnchorEndingPopup(Context context) {
        this.context = context;
        avatarTopOffset = (int) context.getResources().getDimension(R.dimen.dp48);
        rootView = LayoutInflater.from(context).inflate(R.layout.phive_play_ending, null);

        attentionButton = (Button) rootView.findViewById(R.id.btn_attention);
        attentionButton.setOnClickListener(this);

        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        avatarView = (CircleImageView) rootView.findViewById(R.id.iv_avatar);

        avatarView.setBorderColor(Color.parseColor("#929e8f"));
        avatarView.setBorderWidth((int) context.getResources().getDimension(R.dimen.x2));

        // The cast throws ClassCastException if the popup is built from a non-Activity context.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }


    public void close() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void show(AnchorBean anchorBean) {
        // Anchors that are already followed get no follow button; GONE also removes the button's
        // space from the layout.
        if (AnchorBean.isAttention(anchorBean.anchorId)) {
            attentionButton.setVisibility(View.GONE);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
        }

        ImageLoader.loadCircleImage(context, anchorBean.anr_imageUrl, avatarView, R.drawable.img_user_icon);
        nameText.setText(anchorBean.anr_nick_name);

        // addView throws IllegalStateException for a view that already has a parent, so a second
        // show() removes the old attachment first.
        if (rootView.getParent() != null) {
            attached = false;
            decorView.removeView(rootView);
        }
        // There are two layouts. On API levels above 19 the overlay fills the whole decor view
        // from the top, and the avatar is pushed down by the status bar height instead. Example: a
        // 72 px status bar and dp48 = 144 px give an avatar topMargin of 216 px. On 19 and below
        // the overlay starts below the status bar, with the content view's current height.
        int topMargin = AndroidUtils.getStatusBarHeight((Activity) context);
        // getHeight() is 0 if the content view has not been laid out yet.
        int height = decorView.findViewById(android.R.id.content).getHeight();
        if (Build.VERSION.SDK_INT > 19) {
            adjustAvatarTopMargin(topMargin);
            topMargin = 0;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        ((FrameLayout.LayoutParams) params).topMargin = topMargin;


        decorView.addView(rootView, params);
        attached = true;
    }

    public void adjustAvatarTopMargin(int statusBarHeight) {
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        avatarParams.topMargin = avatarTopOffset + statusBarHeight;
        avatarView.setLayoutParams(avatarParams);
    }

    public void attention() {
        // Following needs PhiveRoomActivity, which supplies the anchor id; in any other context
        // the tap does nothing.
        if (context instanceof PhiveRoomActivity) {
            final PhiveRoomActivity activity = (PhiveRoomActivity) context;
            LiveUtil.setFollowState(true, "" + AppPreferences.getInstance().getUser().getuId(), String.valueOf(activity.getAnchorInfo().anchorId), new BooleanCallback() {
                @Override
                public void onToggle(boolean isSuccess, boolean attentionOrNot) {
                    // The shared progress dialog is closed first, whatever the outcome.
                    ProgressDialogHelper.dismissProgressDialog();
                    if (isSuccess) {
                        // If the request succeeds but attentionOrNot is false, the failure toast
                        // is shown; a failed request shows nothing. On a follow, the anchor info
                        // is updated, the label changes and the button fades to transparent over
                        // 500 ms while staying in the layout.
                        if (attentionOrNot) {
                            activity.getAnchorInfo().anr_is_attent = true;
                            AndroidUtils.showToast("关注成功，你可收到Ta的开播提醒");
                            attentionButton.setText("已关注");
                            attentionButton.animate().alpha(0.0f).setDuration(500);
                        } else {
                            AndroidUtils.showToast("关注失败");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_attention:
                attention();
                break;
            case R.id.btn_confirm:
                // Finishes the hosting Activity rather than only removing the overlay.
                close();
            default:
                break;
        }
    }

    public boolean isAttached() {
        return attached;
    }
}
