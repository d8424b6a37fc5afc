/*
 * Shows one feed post (a DynamicBean) as a card and handles taps on its parts. When given an
 * Activity context, the view inflates dynamic_item into itself. bind fills the card from the bean,
 * and onClick uses the same bean to open the detail screen, enter the author's room, follow or
 * delete, browse pictures, open comments, or praise. Whether the post is praised is read from and
 * written to LiveDataCache, keyed by the post id. Whether the author is followed comes from the
 * attention ID list of the user cached in AppPreferences. Results of follow and delete are
 * reported through OnDynamicActionListener.
 */
package com.cydero.m95xiu.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.DynamicDetailActivity;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.circle.DynamicApi;
import com.cydero.m95xiu.img.BrowserBigImgActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ExpressionHelper;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;

public class DynamicView extends FrameLayout implements View.OnClickListener {
    private View rootView;
    private View contentContainer;
    private LinearLayout praiseLayout;
    private ImageView userHeadView;
    private ImageView praiseIcon;
    /**
     * pictureViews, bgPictureViews and giftViews are parallel three-slot arrays. Index i of the
     * two picture arrays belongs to the same image slot, which is why bind shows at most three
     * images.
     */
    private ImageView[] pictureViews = new ImageView[3];
    private ImageView[] bgPictureViews = new ImageView[3];
    /**
     * Slots are anchor, heart and customer, in that order. bind hides all three, then passes them
     * to ExpressionHelper.setRichText together with the content.
     */
    private ImageView[] giftViews = new ImageView[3];
    private TextView nameView;
    private TextView attenView;
    private TextView timeView;
    private TextView contentView;
    private TextView fromClientView;
    private TextView praiseCountView;
    private TextView commentCountView;
    /**
     * The item last passed to bind; it stays null after bind(null). The content and comment taps
     * check it for null before using it.
     */
    private DynamicBean dynamic;
    private OnDynamicActionListener clickListener;
    /**
     * Set only when the context is an Activity. It is used to start screens, read resources and
     * set the host's result.
     */
    private Activity activity;
    private View anchorInfoView;

    public interface OnDynamicActionListener {
        /**
         * 动态操作回调，actionId：0为关注成功，1为删除成功
         */
        void onDynamicAction(View v, DynamicBean dynamic, int actionId);
    }

    public DynamicView(Context context) {
        super(context);
        initViews(context);
    }

    public DynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // With any other context nothing is inflated, and every view field stays null.
        if(context instanceof Activity) {
            activity = (Activity) context;
            // Because this view is passed as the root, the layout is attached to the view and
            // rootView is this view itself. Hiding rootView therefore hides the whole card.
            rootView = inflate(context, R.layout.dynamic_item, this);
            contentContainer = rootView.findViewById(R.id.v_dynamic_content);
            anchorInfoView = rootView.findViewById(R.id.v_anchor_info);
            praiseLayout = (LinearLayout) rootView.findViewById(R.id.ll_praise_num);
            userHeadView = (ImageView) rootView.findViewById(R.id.iv_user_head);
            praiseIcon = (ImageView) rootView.findViewById(R.id.iv_praise_num);
            pictureViews[0] = (ImageView) rootView.findViewById(R.id.iv_dynamic_picture1);
            pictureViews[1] = (ImageView) rootView.findViewById(R.id.iv_dynamic_picture2);
            pictureViews[2] = (ImageView) rootView.findViewById(R.id.iv_dynamic_picture3);
            giftViews[0] = (ImageView) rootView.findViewById(R.id.iv_gift_user_anchor);
            giftViews[1] = (ImageView) rootView.findViewById(R.id.iv_gift_heart);
            giftViews[2] = (ImageView) rootView.findViewById(R.id.iv_gift_user_customer);
            bgPictureViews[0] = (ImageView) rootView.findViewById(R.id.iv_bg_picture1);
            bgPictureViews[1] = (ImageView) rootView.findViewById(R.id.iv_bg_picture2);
            bgPictureViews[2] = (ImageView) rootView.findViewById(R.id.iv_bg_picture3);
            nameView = (TextView) rootView.findViewById(R.id.tv_user_name);
            attenView = (TextView) rootView.findViewById(R.id.tv_dynamic_atten);
            timeView = (TextView) rootView.findViewById(R.id.tv_time);
            contentView = (TextView) rootView.findViewById(R.id.tv_dynamic_content);
            fromClientView = (TextView) rootView.findViewById(R.id.tv_from_client);
            praiseCountView = (TextView) rootView.findViewById(R.id.tv_praise_num);
            commentCountView = (TextView) rootView.findViewById(R.id.tv_comment_num);

            // Eight parts get click listeners, all routed to onClick. The background pictures,
            // gift icons, avatar and name get no listener.
            praiseLayout.setOnClickListener(this);
            pictureViews[0].setOnClickListener(this);
            pictureViews[1].setOnClickListener(this);
            pictureViews[2].setOnClickListener(this);
            anchorInfoView.setOnClickListener(this);
            contentContainer.setOnClickListener(this);
            attenView.setOnClickListener(this);
            commentCountView.setOnClickListener(this);
        }
    }

    /**
     * These getters let callers restyle or relabel the three text views. For example, giving the
     * attention view the text "删除" makes its tap delete the post instead of following the author.
     */
    public TextView getTv_dynamic_atten(){
        return attenView;
    }

    public TextView getTv_praise_num(){
        return praiseCountView;
    }

    public TextView getTv_comment_num(){
        return commentCountView;
    }

    public void setOnDynamicClickListener(OnDynamicActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Every optional part is reset on each call: gifts, attention, content, praise style and all
     * six picture slots. This means a card reused for another item shows nothing left over from
     * the previous one.
     */
    public void bind(DynamicBean dynamic, boolean isShowGift, boolean showAttention) {
        this.dynamic = dynamic;
        // A null item hides the card and keeps the stored dynamic null.
        if(null == dynamic)
        {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(getContext(), dynamic.getUser().anr_imageUrl,userHeadView, R.drawable.img_user_icon);
        nameView.setText(dynamic.getUser().anr_nick_name);
        timeView.setText(dynamic.getTime());
        giftViews[0].setVisibility(View.GONE);
        giftViews[1].setVisibility(View.GONE);
        giftViews[2].setVisibility(View.GONE);

        if(AppPreferences.isCurrentUser(Integer.valueOf(dynamic.getUser().anchorId))) {
            attenView.setVisibility(GONE);
        } else {
            attenView.setVisibility(VISIBLE);
        }

        // Null or empty content hides the text and clears it, so no old text remains. Otherwise
        // the rich-text helper renders the content, using isShowGift and the gift icons.
        if(null == dynamic.getContent() || dynamic.getContent().equals("")) {
            contentView.setVisibility(GONE);
            contentView.setText("");
        } else {
            contentView.setVisibility(View.VISIBLE);
            ExpressionHelper.setRichText(activity, isShowGift, contentView, dynamic.getContent(), giftViews[0], giftViews[1], giftViews[2], new SpannableStringBuilder(""));
        }

        // The author counts as followed when the cached attention ID list contains the anchor id
        // as a string; for example, anchorId 1024 is looked up as "1024". Followed cards get "已关注"
        // with plain color, no icon and a transparent background. Unfollowed cards get "关  注" with
        // a selector color, a bordered background and a left icon. On the user's own post, or when
        // showAttention is false, the view is INVISIBLE, so it keeps its layout space.
        if(showAttention) {
            attenView.setVisibility(View.VISIBLE);
            if(!AppPreferences.isCurrentUser(dynamic.getUser().anchorId)) {//判定是不是自己的主页
                if(AppPreferences.getInstance().getUser().getAttentionIDS().contains(dynamic.getUser().anchorId + "")) {
                    attenView.setText("已关注");
                    attenView.setTextColor(getResources().getColor(R.color.tips_custom));
                    attenView.setCompoundDrawables(null,null,null,null);
                    attenView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

                } else {
                    attenView.setText("关  注");
                    ColorStateList csl = activity.getResources().getColorStateList(
                            R.drawable.tv_text_main_to_white);
                    attenView.setTextColor(csl);
                    attenView.setBackgroundResource(R.drawable.bg_main_color_empty);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.dynamic_attend_selector);
                    // setCompoundDrawables draws nothing without bounds, so the intrinsic size is
                    // set first.
                    drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    attenView.setCompoundDrawables(drawable,null,null,null);
                }

            } else {
                attenView.setVisibility(View.INVISIBLE);
            }
        } else {
            attenView.setVisibility(View.INVISIBLE);
        }

        String fromClient = "";
        // Values 0 to 3 map to a source label. Any other value leaves the label empty.
        switch (dynamic.getDeviceEnum()) {
            case 0:
                fromClient = "来自网页";
                break;
            case 1:
                fromClient = "来自手机客户端";
                break;
            case 2:
                fromClient = "来自Android客户端";
                break;
            case 3:
                fromClient = "来自iphone客户端";
                break;
        }
        fromClientView.setText(fromClient);
        commentCountView.setText(dynamic.getCommentCount()+"");
        praiseCountView.setText(dynamic.getPraiseCount() + "");

        // A post already marked in LiveDataCache gets the filled icon and the main color.
        // Otherwise it gets the selector icon and color that respond to pressing.
        if (!LiveDataCache.isVisit(this.dynamic.getId())) {
            praiseIcon.setImageResource(R.drawable.praise_selector);
            ColorStateList csl = activity.getResources().getColorStateList(
                    R.drawable.tv_praise_selector);
            praiseCountView.setTextColor(csl);
        } else {
            praiseCountView.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
            praiseIcon.setImageResource(R.drawable.praise_ready);
        }

        // All six slots are hidden first, then the first min(size, 3) are shown. Five URLs show
        // three images; two URLs show slots 0 and 1 and leave slot 2 hidden.
        pictureViews[0].setVisibility(View.GONE);
        pictureViews[1].setVisibility(View.GONE);
        pictureViews[2].setVisibility(View.GONE);

        bgPictureViews[0].setVisibility(View.GONE);
        bgPictureViews[1].setVisibility(View.GONE);
        bgPictureViews[2].setVisibility(View.GONE);

        if (dynamic.getContentUrls() != null && dynamic.getContentUrls().size() > 0) {
            int showNumber = Math.min(dynamic.getContentUrls().size(), 3);
            for (int i = 0; i < showNumber; i++) {
                pictureViews[i].setVisibility(View.VISIBLE);
                bgPictureViews[i].setVisibility(View.VISIBLE);
                // Thumbnails come from getContentUrls. A tap opens getmBigContentUrls at the same
                // index, so the two lists are read by the same positions.
                ImageLoader.loadImage(getContext(), dynamic.getContentUrls().get(i),
                        pictureViews[i], R.drawable.img_user_icon);
            }
        }
    }
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.v_dynamic_content://点击动态内容
                // The detail screen is started with request code 61, the same code the comment tap
                // uses.
                if(null != dynamic&&!(activity instanceof DynamicDetailActivity)) {//动态详情界面点击无效
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("dynamic_bean",dynamic);
                    Intent intent = new Intent(activity, DynamicDetailActivity.class);
                    intent.putExtras(mBundle);
                    activity.startActivityForResult(intent, 61);
                }
                break;
            case R.id.v_anchor_info://点击主播信息
                // Opens the room of the post's author, using the user object from the bean.
                LiveUtil.enterRoom(activity, dynamic.getUser());
                break;
            case R.id.tv_dynamic_atten:
                // The login check comes first. After it, the view's current text decides the
                // action: exactly "删除" deletes the post, and anything else sends a follow request.
                if (LiveUtil.checkLoggedIn(activity)) {
                    if(v instanceof TextView && (((TextView) v).getText().equals("删除"))) {
                        // A successful delete notifies the listener with actionId 1; a failure
                        // shows the server message.
                        DynamicApi.getInstance().deleteDynamic(activity, dynamic, new MessageCallback() {
                            @Override
                            public void onMessage(boolean success, String msg) {
                                if(success) {
                                    if(null != DynamicView.this.clickListener) {
                                        clickListener.onDynamicAction(v, dynamic, 1);
                                    }
                                } else {
                                    AndroidUtils.showToast(activity, msg);
                                }
                            }
                        });
                    } else {
                        // Sends a follow request (true) from the current user to the author.
                        // Success shows a toast and notifies the listener with actionId 0. This
                        // view's label does not change here, only on the next bind.
                        LiveUtil.setFollowState(true, "" + AppPreferences.getInstance().getUser().getuId(),
                                "" + dynamic.getUser().anchorId, new BooleanCallback() {
                                    @Override
                                    public void onToggle(boolean withAnchor, boolean attentionOrCancel) {
                                        if (attentionOrCancel) {
                                            AndroidUtils.showToast(activity, "关注成功");
                                            if(null != clickListener) {
                                                clickListener.onDynamicAction(v, dynamic, 0);
                                            }
                                        } else {
                                            AndroidUtils.showToast(activity, "关注失败");
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.iv_dynamic_picture1:
                // Each of the three picture taps opens the big-image browser at its own index (0,
                // 1 or 2), passing the full large-URL list.
                Bundle bigImg = new Bundle();
                bigImg.putInt("index", 0);
                bigImg.putStringArrayList("browser_big_img_tag", (ArrayList<String>) dynamic.getmBigContentUrls());
                AndroidUtils.startActivityWithExtras(activity, BrowserBigImgActivity.class, bigImg);
                break;
            case R.id.iv_dynamic_picture2:
                bigImg = new Bundle();
                bigImg.putInt("index", 1);
                bigImg.putStringArrayList("browser_big_img_tag", (ArrayList<String>) dynamic.getmBigContentUrls());
                AndroidUtils.startActivityWithExtras(activity, BrowserBigImgActivity.class, bigImg);
                break;
            case R.id.iv_dynamic_picture3:
                bigImg = new Bundle();
                bigImg.putInt("index", 2);
                bigImg.putStringArrayList("browser_big_img_tag", (ArrayList<String>) dynamic.getmBigContentUrls());
                AndroidUtils.startActivityWithExtras(activity, BrowserBigImgActivity.class, bigImg);
                break;
            case R.id.tv_comment_num:
                if (dynamic != null) {
                    // Outside the detail screen, the tap opens the detail screen with isPop set.
                    // Inside it, the tap shows the detail screen's input keyboard instead.
                    if( !(activity instanceof DynamicDetailActivity)) {//不在动态详情界面时打开动态详情
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("isPop",true);
                        mBundle.putSerializable("dynamic_bean",dynamic);
                        Intent intent = new Intent(activity,DynamicDetailActivity.class);
                        intent.putExtras(mBundle);
                        activity.startActivityForResult(intent, 61);
                    }else {
                        ((DynamicDetailActivity)activity).getInputView().showKeyboard();
                    }
                }
                break;
            case R.id.ll_praise_num://点赞
                // The pulse animation restarts on every tap, before the login and already-praised
                // checks.
                praiseIcon.clearAnimation();
                praiseIcon.startAnimation(LiveUtil.createPulseAnimation(activity));
                // v is the praise layout itself, so this finds the count text inside it.
                final TextView praiseText = (TextView) v.findViewById(R.id.tv_praise_num);
                if (AppPreferences.getInstance().isLogin()) {
                    // Already praised posts only get a toast. After a praise request, the server
                    // message is shown either way. On success, the count shows the bean's count
                    // plus one (for example 7 becomes "8") without changing the bean. The post id
                    // is then marked in LiveDataCache, so later binds show it as praised, and the
                    // host activity's result is set to RESULT_OK.
                    if (!LiveDataCache.isVisit(dynamic.getId())) {
                        DynamicApi.getInstance().praise(v, dynamic.getId(), new MessageCallback() {
                            @Override
                            public void onMessage(boolean success, String msg) {
                                AndroidUtils.showToast(activity, msg);
                                if (success) {
                                    praiseIcon.setImageDrawable(getResources().getDrawable(R.drawable.praise_ready));
                                    praiseText.setText((dynamic.getPraiseCount() + 1) + "");
                                    praiseCountView.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
                                    LiveDataCache.setVisit(dynamic.getId());
                                    activity.setResult(Activity.RESULT_OK);
                                }
                            }
                        });
                    } else {
                        AndroidUtils.showToast(activity, "您已经赞过哦~");
                    }
                } else {
                    // Users who are not logged in are sent to LoginActivity instead of sending a
                    // praise.
                    AndroidUtils.startActivityWithExtras(activity, LoginActivity.class, null);
                }
                break;
            default:
                break;
        }
    }

}
