/*
 * Runs the live room's top bar. At construction it looks up the bar's views in the activity, fills
 * in the anchor's name, number or ID, and avatar, then sets the watch button from login, follow
 * and knight state. Clicks become activity live events or a follow request, and a follow result
 * redraws the button and may post a delayed handler message that switches it to a knight or guard
 * look. Visibility changes slide the bar down from above or up out of sight. unbindListeners drops
 * pending messages and nulls the handler, so later follow results post nothing.
 */
package com.cydero.m95xiu.phive;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.View.CircleImageView;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.anchor.DanmuSettings.PhiveEventType;
import com.cydero.m95xiu.phive.view.PhiveComboTextView;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

public class AnchorPresenter extends PhiveOverlayPanel implements View.OnClickListener {

	private CircleImageView authorAvatar;
	private TextView authorName;
	private TextView authorId;
	private TextView audienceCount;
	private Button watchButton;
	private ImageView exitButton;

	private RelativeLayout topParent;
	
	private AnchorBean anchor;
	
	private LinearLayout goodNumLayout;
	private PhiveComboTextView goodNumber;

	/**
	 * Handles the delayed switches posted by updateWatchButton 1500 ms after a follow: 1000 gives
	 * the open-knight look, and 1001 gives the guard look. These are the same states that
	 * updateKnightButton sets at once.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				watchButton.setEnabled(true);
				watchButton.setClickable(true);
				watchButton.setBackgroundResource(R.drawable.bt_open_knight_selector);
				watchButton.setTextColor(Color.WHITE);
				watchButton.setText("开通骑士");
				break;
			case 1001:
				// A disabled view does not fire onClick, so once the guard look is set the button
				// ignores taps even though it stays clickable.
				watchButton.setEnabled(false);
				watchButton.setClickable(true);
				watchButton.setBackgroundResource(R.drawable.bt_guards_selector);
				watchButton.setTextColor(Color.WHITE);
				watchButton.setText("守护的");

				// The name click also leads to the knight event, so turning it off closes that
				// second route once the guard look is shown.
				authorName.setClickable(false);
				break;

			}
		}
	};

	/**
	 * The order matters: initViews must fill the view fields before bindListeners and
	 * fillAnchorInfo use them.
	 */
	public AnchorPresenter(PhiveBaseActivity activity) {
		super(activity, R.id.rl_top_parent);
		initViews();
		bindListeners();
		fillAnchorInfo();
	}

	private void initViews() {
		topParent = (RelativeLayout) activity.findViewById(R.id.rl_top_parent);
		authorAvatar = (CircleImageView) activity.findViewById(R.id.iv_author);
		authorName = (TextView) activity.findViewById(R.id.tv_author_name);
		watchButton = (Button) activity.findViewById(R.id.bt_watch);
		exitButton = (ImageView) activity.findViewById(R.id.exit_room);
		authorId = (TextView) activity.findViewById(R.id.author_id);
		audienceCount = (TextView) activity.findViewById(R.id.tv_nums);
		goodNumLayout = (LinearLayout) activity.findViewById(R.id.ll_goodnum);
		goodNumber = (PhiveComboTextView) activity.findViewById(R.id.tv_good_number);
	}

	private void bindListeners() {
		authorAvatar.setOnClickListener(this);
		watchButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		authorName.setOnClickListener(this);
		// Mirrors touches on the name onto the watch button's pressed state, so the button shows
		// pressed while the name is held. Returning false leaves the event unconsumed, so the
		// name's own onClick still runs.
		authorName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
					watchButton.setPressed(false);
					break;
				case MotionEvent.ACTION_MOVE:
					watchButton.setPressed(true);
					break;
				case MotionEvent.ACTION_DOWN:
					watchButton.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					watchButton.setPressed(false);
					break;
				}
				return false;
			}
		});
	}
	

	private void fillAnchorInfo() {
		// The anchor is read once here and cached; onClick and the button updates all read
		// anchorId from this field.
		anchor = activity.getAnchorInfo();
		String name = anchor.anr_nick_name;
		authorName.setText(name);

		// An is_liang value of "1" shows the special-number layout with sid. Any other value shows
		// the ID line instead, for example anchorId 123 gives "ID:123".
		if (anchor.is_liang.equals("1")) {
			authorId.setVisibility(View.GONE);
			goodNumLayout.setVisibility(View.VISIBLE);
			goodNumber.setText(Integer.toString(anchor.sid));
		} else {
			goodNumLayout.setVisibility(View.GONE);
			authorId.setVisibility(View.VISIBLE);
			authorId.setText("ID:" + anchor.anchorId);
			
		}

		ImageLoader.loadImage(activity, anchor.anr_imageUrl, authorAvatar, R.drawable.img_user_icon);
		// Gives the watch button its first state. If the user is logged out, it keeps whatever the
		// layout defines.
		refreshKnightButton();
	}
	
	public void setAudienceCount(int audCount){
		// Appends a unit after the number, for example 42 becomes "42 人".
		audienceCount.setText(audCount + " 人");
	}

	/**
	 * Public entry for redrawing the button without the delayed handler step that
	 * updateWatchButton uses.
	 */
	public void refreshKnightButton() {
		updateKnightButton();
	}

	@Override
	public void onVisibilityChanged2(ViewVisibilityState visibility, PhiveEventType eventType, long delay) {
		// Returns early when the bar is already in the requested state, so a repeated request does
		// not restart the slide.
		if ((visibility == ViewVisibilityState.AE_VISIABLE && isShown()) || (visibility == ViewVisibilityState.AE_IN_VISIABLE && !isShown())) {
			return;
		}

		super.onVisibilityChanged2(visibility, eventType, delay);
		TranslateAnimation animation = null;
		switch (visibility) {
		case AE_VISIABLE:

			topParent.clearAnimation();
			// Slides the bar from one own height above its place down to rest, over 400 ms,
			// decelerating.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(400);
			// fillAfter holds the end position until onAnimationEnd clears the animation and sets
			// the final visibility.
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Makes a hidden bar visible as the slide starts; otherwise the slide-in would
					// run unseen.
					if (!isShown()) {
						topParent.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topParent.setVisibility(View.VISIBLE);
					topParent.clearAnimation();

				}
			});
			topParent.setAnimation(animation);
			animation.start();
			break;
		case AE_IN_VISIABLE:
			topParent.clearAnimation();
			// Slides the bar from rest up by one own height over 300 ms. The end listener then
			// sets the bar to GONE so it frees its layout space.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (!isShown()) {
						topParent.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					topParent.setVisibility(View.GONE);
					topParent.clearAnimation();
				}
			});
			topParent.setAnimation(animation);
			animation.start();
			break;
		}
	}

	@Override
	public boolean handleBack() {
		// Returning false leaves the back press for other handlers.
		return false;
	}

	@Override
	public void unbindListeners() {
		// Pending 1000 and 1001 messages are removed before the handler is nulled, so none can
		// touch the button afterwards. Later updateWatchButton calls check for null and skip
		// posting.
		if (handler != null) {
			handler.removeMessages(1000);
			handler.removeMessages(1001);
			handler = null;
		}
		if (container != null) {
			container.setOnClickListener(null);
		}
		if (authorAvatar != null) {
			authorAvatar.setOnClickListener(null);
		}
		if (watchButton != null) {
			watchButton.setOnClickListener(null);
		}
		if (exitButton != null) {
			exitButton.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_author:
			activity.onLiveEvent(PhiveEventType.PAE_AUDIENCE);
			break;
		case R.id.tv_author_name:
			// Acts only when ensureLoggedIn returns true.
			if (activity.ensureLoggedIn()) {
				int anchorId = anchor.anchorId;
				// The name path tests the user's attention ID list for the anchor ID as a string.
				// The button path below tests AnchorBean.isAttention. Either way, a followed
				// anchor leads to LAE_OPEN_KNIGHT and an unfollowed one to a follow request.
				if (AppPreferences.getInstance().getUser().getAttentionIDS().contains(Integer.toString(anchorId))) {
					int typeS = AppPreferences.getInstance().getUser().getKnightType();
					boolean isSystemKnight = AppPreferences.getInstance().getUser().isGuider();
					activity.onLiveEvent(PhiveEventType.LAE_OPEN_KNIGHT);
				} else {
					requestAttention(true);
				}
			}
			break;

		case R.id.bt_watch:
			if (activity.ensureLoggedIn()) {
				if (AnchorBean.isAttention(anchor.anchorId)) {
					int typeS = AppPreferences.getInstance().getUser().getKnightType();
					boolean isSystemKnight = AppPreferences.getInstance().getUser().isGuider();
					activity.onLiveEvent(PhiveEventType.LAE_OPEN_KNIGHT);
				} else {
					requestAttention(true);
				}
			}
			break;
		case R.id.exit_room:
			activity.refresh();
			break;
		}
	}

	/**
	 * Sends the wanted follow state b with the user's uid and the anchor ID, both as strings. The
	 * anchor ID comes through a cast, so the activity must be a PhiveRoomActivity at runtime.
	 */
	private void requestAttention(boolean b) {
		LiveUtil.setFollowState(b, AppPreferences.getInstance().getUser().getuId() + "", ((PhiveRoomActivity) activity).getAnchorInfo().anchorId + "", new BooleanCallback() {

			@Override
			public void onToggle(boolean isSuccess, boolean isFollowState) {
				// The progress dialog is dismissed first, whatever the outcome.
				ProgressDialogHelper.dismissProgressDialog();
				if (isSuccess) {
					// Success with follow state true stops further clicks, redraws the button,
					// which may post the delayed knight switch, restarts the player and shows a
					// toast.
					if (isFollowState) {
						watchButton.setClickable(false);
						updateWatchButton();
						activity.startPlayer();
						AndroidUtils.showToast(activity, "关注成功，你可收到Ta的开播提醒");
					} else {
						AndroidUtils.showToast(activity, isSuccess ? "关注失败" : "取消关注失败");
					}
				} else {
					// Failure with follow state true makes the button clickable again, redraws it
					// and restarts the player.
					if (isFollowState) {
						watchButton.setClickable(true);
						updateWatchButton();
						activity.startPlayer();
						AndroidUtils.showToast(activity, "取消关注成功");
					} else {
						AndroidUtils.showToast(activity, isSuccess ? "关注失败" : "取消关注失败");
					}
				}
			}
		});
	}

	/**
	 * Does nothing when logged out. For a followed anchor, a nonzero knight type gives the
	 * disabled guard look and a zero type gives the open-knight look. For an unfollowed anchor, it
	 * shows the follow label in anchor_name_text_color.
	 */
	private void updateKnightButton() {
		if (AppPreferences.getInstance().isLogin()) {
			if (AnchorBean.isAttention(anchor.anchorId)) {
				int typeS = AppPreferences.getInstance().getUser().getKnightType();
				boolean isSystemKnight = AppPreferences.getInstance().getUser().isGuider();
				if (typeS != 0) {
					watchButton.setEnabled(false);
					watchButton.setClickable(true);
					watchButton.setBackgroundResource(R.drawable.bt_guards_selector);
					watchButton.setTextColor(Color.WHITE);
					watchButton.setText("守护的");
					authorName.setClickable(false);
				} else {
					watchButton.setEnabled(true);
					watchButton.setClickable(true);
					watchButton.setBackgroundResource(R.drawable.bt_open_knight_selector);
					watchButton.setTextColor(Color.WHITE);
					watchButton.setText("开通骑士");
				}
			} else {
				watchButton.setEnabled(true);
				watchButton.setClickable(true);
				watchButton.setTextColor(activity.getResources().getColor(R.color.anchor_name_text_color));
				watchButton.setText("关注");
			}
		}
	}
	
	/**
	 * Runs after a follow result. For a followed anchor with knight type 0, it shows the followed
	 * look at once and posts 1000 to switch to open-knight 1500 ms later. For a nonzero type, it
	 * only posts 1001. Unfollowed or logged-out users get the follow label, and the background is
	 * left as it was.
	 */
	public void updateWatchButton() {

		if (AppPreferences.getInstance().isLogin()) {
			if (AnchorBean.isAttention(anchor.anchorId)) {
				int typeS = AppPreferences.getInstance().getUser().getKnightType();
				boolean isSystemKnight = AppPreferences.getInstance().getUser().isGuider();
				if (typeS == 0) {
					watchButton.setEnabled(true);
					watchButton.setClickable(true);
					watchButton.setTextColor(activity.getResources().getColor(R.color.anchor_name_text_color));
					watchButton.setBackgroundResource(R.drawable.bt_has_open_selector);
					watchButton.setText("已关注");
					if (handler != null) {
						handler.sendEmptyMessageDelayed(1000, 1500);
					}
				} else if (handler != null) {
					handler.sendEmptyMessageDelayed(1001, 1500);
				}
			} else {
				watchButton.setEnabled(true);
				watchButton.setClickable(true);
				watchButton.setTextColor(activity.getResources().getColor(R.color.anchor_name_text_color));
				watchButton.setText("关注");
			}
		} else {
			watchButton.setEnabled(true);
			watchButton.setClickable(true);
			watchButton.setTextColor(activity.getResources().getColor(R.color.anchor_name_text_color));
			watchButton.setText("关注");
		}
	}
}
