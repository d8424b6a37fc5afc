/*
 * Shows a chair banner with the user's nickname and avatar for each seat-grab item, one at a time.
 * Tapping the chair either tells the current user the seat is already theirs or opens a dialog
 * offering to grab it for the item's count. Confirming checks the purchase through
 * LiveRoomActivity and sends a grab request over its socket client. Each item is cleared after
 * four seconds, and playNext moves on.
 */
package com.cydero.m95xiu.live.anim;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.live.model.SeatUser;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

/**
 * 抢座动画队列
 */
public class SeatGrabAnimQueue extends BaseAnimQueue<SeatUser> {

	public SeatGrabAnimQueue(Activity ac, int conId, String tag, ToggleCallback listener) {
		super(ac, conId, tag, listener);
	}

	public void playItem(SeatUser t) {
		// Items are dropped after release, while paused, or on low-end devices. Each accepted item
		// triggers onShow, and only one added to an empty, ready queue starts the handler.
		if (queue == null || paused || AppConfig.isLowEndDevice())
			return;
		if (queueListener != null)
			queueListener.onShow();
		if (queue.isEmpty()) {
			queue.offer(t);
			if (null != handler && ready) {
				AppLog.info("bqt", "++++++开始抢座动画---");
				handler.sendEmptyMessage(2);
			}
		} else {
			AppLog.info("bqt", "++++++添加抢座动画 》》》》");
			queue.offer(t);
		}
	}

	@Override
	protected void showAnim(Activity activity, SeatUser seatUser , final ViewGroup group) {
		final SeatUser seatUsers = seatUser;

		final View chairView = LayoutInflater.from(activity).inflate(R.layout.chair_layout, null);

		TextView chairName = (TextView) chairView.findViewById(R.id.tv_chair_nickname);
		ImageView ivBg = (ImageView) chairView.findViewById(R.id.iv_chair_bg);
		ImageView ivUserIcon = (ImageView) chairView.findViewById(R.id.iv_user_icon);

		// Nicknames longer than six characters become the first six plus "...".
		String s = seatUser.getUser().getNickname();
		if (s.length() > 6) {
			s = s.substring(0, 6) + "...";
		}
		chairName.setText(s);

		AppLog.info("bqt", "++++++抢座-startAniming－"+seatUser.getCount());

		// When the count is 200 and the seat holder is the current user, the chair is not added,
		// so nothing appears. The four-second timer below still runs and moves the queue on.
		if(seatUser.getCount() == 200 && seatUser.getUser().getUserId() == AppPreferences.getInstance().getUser().getuId())
		{

		}
		else
		{
			AppLog.info("bqt", "++++++抢座-startAniming200");
			((AnimationDrawable)ivBg.getBackground()).start();
			group.addView(chairView);
		}
		ImageLoader.loadImage(this.activity, seatUser.getUser().getAvatarUrl(), ivUserIcon, R.drawable.img_user_icon);

		// The listener uses the final copy of the item, so a tap after the banner is gone still
		// refers to this seat.
		ivBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(seatUsers.getUser().getUserId() == AppPreferences.getInstance().getUser().getuId())
				{
					AndroidUtils.showToast(activity,"你已抢下该座位");

				}
				else
				{
					showGrabDialog(activity,seatUsers);
				}
			}
		});

		if (handler != null) {
			// Four seconds after the chair is shown, the container is emptied and the next item is
			// requested.
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (group != null)
						group.removeAllViews();
					playNext();
				}
			}, 4000);
		}
	}


	private void showGrabDialog(final Activity activity,final SeatUser seatUser)
	{
		NormalDialog dialog = new NormalDialog(activity) {
			@Override
			public void onOkClick(View v) {
				Log.i("aaaa","index:" + seatUser.getIndex());
				if(seatUser != null && ((LiveRoomActivity)activity) != null)
				{
					// grabSeat is sent only when checkSeatPurchase returns true for this seat.
					boolean hasPro = ((LiveRoomActivity)activity).checkSeatPurchase(seatUser);
					if(hasPro && activity != null)
					{
						((LiveRoomActivity)activity).getSocketClient().grabSeat(2,seatUser.getIndex());

					}
				}

			}
		};
		dialog.getTitleText().setText("温馨提示");
		// Example: a count of 500 makes the explanation start with "500", followed by the fixed
		// coin text.
		dialog.getExplainText().setText(seatUser.getCount() + "秀币抢座位");
		dialog.getOkText().setText("抢座");
		dialog.show();
	}
}
