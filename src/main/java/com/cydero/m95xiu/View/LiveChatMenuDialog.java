/*
 * Builds the centered action menu shown for a chat user in a live room, and passes the chosen
 * action back through ChatMenuListener. The menu list is filled once, in the constructor. It holds
 * three self-service entries when the user is the logged-in one. Otherwise it holds a messaging
 * and moderation set that varies with the host activity, the user's mute state and the viewer's
 * knight type. A grid item click reports that entry's drawable ID with the user and dismisses;
 * dismissing drops the listener, so later clicks report nothing.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ChatDialogData;
import com.cydero.m95xiu.live.adapter.ChatDialogAdapter;
import com.cydero.m95xiu.live.fruitgame.LiveFruitGameActivity;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天点击Item的弹窗
 */
public class LiveChatMenuDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context context;
    private TextView nameText;
    private UserInfo2 chatUser;
    private GridView gridView;
    /**
     * Backs the grid adapter and is indexed by onItemClick, so each grid position matches an entry
     * here.
     */
    private List<ChatDialogData> list;
    private ImageView cancelButton;
    private ImageView headIcon;
    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private BadgeView badgeView;
    /**
     * Cleared on dismiss; onItemClick checks it for null before calling it.
     */
    private ChatMenuListener listener;

    public LiveChatMenuDialog(Context context, UserInfo2 userInfo, ChatMenuListener listener) {
        super(context, R.style.HeadlineGiftDialogTheme);
        this.context = context;
        this.chatUser = userInfo;
        list = new ArrayList<>();
        this.listener = listener;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener = null;
        }
        super.dismiss();
    }

    private void initViews() {
        // The context must be an Activity, because it is cast to one to get the layout inflater.
        View v = ((Activity) context).getLayoutInflater().inflate(
                R.layout.live_chat_dialog_old, null);
        rootLayout = (RelativeLayout) v.findViewById(R.id.ll_root);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        nameText = (TextView) v.findViewById(R.id.tv_chat_name);
        gridView = (GridView) v.findViewById(R.id.gv_chat);
        cancelButton = (ImageView) v.findViewById(R.id.iv_chat_cancel);
        headIcon = (ImageView) v.findViewById(R.id.iv_head);
        badgeView = (BadgeView) v.findViewById(R.id.view_badge);

        if (chatUser != null) {
            // Identity is decided by comparing the user ID with the logged-in user's uId from
            // AppPreferences.
            if (chatUser.getUserId() == AppPreferences.getInstance().getUser().getuId()) {

                // 充值;我的关注;修改资料
                list.add(new ChatDialogData(R.drawable.chat_my_money, "充值"));
                list.add(new ChatDialogData(R.drawable.chat_my_attend, "我的关注"));
                list.add(new ChatDialogData(R.drawable.chat_my_alter_nickname, "修改资料"));

            } else {

                // Ta的档案;公开对Ta说;悄悄对Ta说
                list.add(new ChatDialogData(R.drawable.ichat_talking_data, "Ta的档案"));
                list.add(new ChatDialogData(R.drawable.ichat_talking_public, "公开对Ta说"));
                // The private chat and gift entries are left out when the host is
                // LiveFruitGameActivity. So the menu for another user has between 5 and 8 entries.
                if (!(context instanceof LiveFruitGameActivity)) {
                    list.add(new ChatDialogData(R.drawable.ichat_talking_private, "悄悄对Ta说"));
                    list.add(new ChatDialogData(R.drawable.ichat_talking_send_gift, "送礼给Ta"));
                }
                list.add(new ChatDialogData(R.drawable.ichat_talking_kick, "踢出半小时"));

                // Exactly one of "unmute" or "mute for half an hour" is offered, chosen by the
                // user's current mute state.
                if (chatUser.isMuted()) {
                    list.add(new ChatDialogData(R.drawable.ichat_talking_cancle_gag, "取消禁言"));
                } else {
                    list.add(new ChatDialogData(R.drawable.ichat_talking_gag, "禁言半小时"));
                }

                // The set-admin entry appears only when the logged-in viewer's knight type is 2.
                if (AppPreferences.getInstance().getUser().getKnightType() == 2) {
                    list.add(new ChatDialogData(R.drawable.ic_chat_menu_guard, "设为管理"));
                }

                list.add(new ChatDialogData(R.drawable.ichat_talking_inform, "举报"));
            }
            ImageLoader.loadCircleImage(getContext(),
                    chatUser.getAvatarUrl(), headIcon,R.drawable.img_user_icon);
            badgeView.setBadgeInfo(chatUser);
            nameText.setText(chatUser.getNickName());

        }
        // If chatUser is null, the adapter gets an empty list and the header keeps its layout
        // defaults.
        gridView.setAdapter(new ChatDialogAdapter(list, context)
);

        rootLayout.setLayoutParams(layoutParams);
        setContentView(rootLayout, layoutParams);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        cancelButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The drawable resource ID serves as the action key, so listeners must tell entries apart
        // by icon ID. The dialog closes only after it has reported a choice.
        if (list != null && !list.isEmpty() && list.get(position) != null
                && listener != null) {
            listener.onMenuItemSelected(list.get(position).resid, chatUser);
            dismiss();
        }
    }

    public interface ChatMenuListener {
        /**
         * 弹窗对应的Item的点击
         *
         * @param menuResId 监听 menu菜单的资源ID
         * @param who       对谁发送消息
         */
        public void onMenuItemSelected(int menuResId, UserInfo2 who);
    }

}
