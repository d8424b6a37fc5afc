/*
 * Dialog for changing the user's nickname: it shows the current nickname, prefills the input with
 * it, validates the new one and sends it either through the free edit request or through the item
 * purchase path, chosen by the flag given to the constructor. A Handler focuses the input and
 * raises the keyboard 200 ms after setup, and dismiss cancels that post and hides the keyboard. On
 * success the caller's ResponseCallback receives true and the dialog closes; on failure it stays
 * open with a toast, where a data value of 2 means the nickname is already taken.
 */
package com.cydero.m95xiu.View;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ToolManager;
import org.json.JSONObject;

/**
 * 
 * 类介绍: 修改昵称页面
 */
@SuppressLint("HandlerLeak")
public class ReplaceNickDialog extends Dialog implements android.view.View.OnClickListener {

    private ImageView closeIcon;    //关闭
    private TextView formerNickView, modifyStateView;  //原昵称、修改提示语
    private EditText nickEditText;    //输入的新昵称
    private TextView submitButton;  //提交
    private ResponseCallback listener;  //回调方法
    private String newNick; //修改后的新昵称
    private boolean useCard;   //是否使用改名卡
    private InputMethodManager inputMethodManager;  //输入法管理
    /**
     * Created in initView and set to null in dismiss; used only for the delayed focus.
     */
    private Handler handler;
    
    public ReplaceNickDialog(Context context,boolean useItem,ResponseCallback callback) {
        super(context, R.style.DialogTheme);
        initView(useItem,callback);
    }

    @Override
    public void dismiss() {
        if(handler!=null){
            // Clearing all callbacks keeps the delayed focusInput from raising the keyboard after
            // the dialog has closed; the null check lets a second dismiss skip this.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        hideKeyboard();
        super.dismiss();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                this.dismiss();
                break;
            case R.id.replace_ok:// 提交修改
                // Trimmed first, so input made only of spaces counts as empty and "abc " is sent
                // as "abc".
                newNick = nickEditText.getText().toString().trim();
                if (newNick.length() == 0 || newNick.equals("")) {
                    AndroidUtils.showToast(this.getContext(), "新昵称不能为空");
                } else if (newNick.length() > 10) {
                    AndroidUtils.showToast(this.getContext(), "新昵称不能超过10个字");
                } else if (newNick.equals(AppPreferences.getInstance().getUser().getuNickName())) {
                    AndroidUtils.showToast(this.getContext(), "新昵称不能与原昵称相同");
                } else {
                    // Reached only when all three checks pass; the dialog stays open until the
                    // request succeeds.
                    submitNick(newNick);
                }
            default:
                break;
        }
    }

    /**
     * 初始化视图
     * @param useCard
     * @param callback
     */
    private void initView(boolean useCard,ResponseCallback callback) {

        setContentView(R.layout.dialog_repalce_nick);
        this.useCard = useCard;
        this.listener = callback;
        formerNickView = (TextView) findViewById(R.id.tv_former_nick);
        submitButton = (TextView) findViewById(R.id.replace_ok);
        nickEditText = (EditText) findViewById(R.id.et_new_nick);
        // Taken from the edit text's context; focusInput and hideKeyboard both rely on it.
        inputMethodManager = (InputMethodManager) nickEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        closeIcon = (ImageView) findViewById(R.id.iv_cancel);
        modifyStateView = (TextView) findViewById(R.id.tv_modify_state);
        submitButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        formerNickView.setText("原昵称："+AppPreferences.getInstance().getUser().getuNickName());
        nickEditText.setText(AppPreferences.getInstance().getUser().getuNickName());
        // Cursor goes after the prefilled nickname so typing appends to it.
        nickEditText.setSelection(nickEditText.getText().length());
        // With the card flag, the label shows the count held for tool 102, e.g. a count of 3 puts
        // 3 into the text; a count of 0 shows the coin price instead.
        if(this.useCard){
            //道具中改昵称
            int count = ToolManager.getInstance().getUserTool(102).getDatavalue();
            if(count>0){
                modifyStateView.setText("修改花费1张改名卡，现有"+Integer.toString(count)+"张");
            }else{
                modifyStateView.setText("1000秀币/次");
            }
        }else{
            modifyStateView.setText("(还可免费修改一次)");
        }
        
        // Focus and keyboard are requested 200 ms after setup; dismiss cancels this if the dialog
        // closes first.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                focusInput();
            }
        }, 200);
        
    }

    /**
     * 提交修改后的昵称
     * @param nick 新昵称
     */
    private void submitNick(final String nick) {
        // 未使用改名卡
        if (!useCard) {
            // The callback closes this progress dialog first, on success and on failure alike.
            ProgressDialogHelper.showProgressDialog(getContext(), "", "正在提交", false, null);
            AppPreferences.editNickname(getContext(), nick, new ResponseCallback() {

                @Override
                public void onResponse(boolean isSuccess, String message, Object data) {
                    ProgressDialogHelper.dismissProgressDialog();
                    if (isSuccess) {
                        AndroidUtils.showToast(getContext(), "昵称修改成功");
                        if(listener!=null){
                            listener.onResponse(true, message, null);
                        }
                        dismiss();
                    } else {
                        // Failure with data equal to 2 gets the duplicate-nickname toast; any
                        // other failure gets the generic one.
                        if(data!=null&&((Integer)data==2)){
                            AndroidUtils.showToast(getContext(), "昵称重复，请重新修改");
                        }else{
                            AndroidUtils.showToast(getContext(), "昵称修改失败");
                        }
                    }
                }
            });
        } else {
            // The card path shows no progress dialog, and on success its data is read as a
            // JSONObject.
            GoodsPayHelper.buyByMessage(getContext(), nick, new ResponseCallback() {
                @Override
                public void onResponse(boolean isSuccess, String message, Object data) {
                    if (isSuccess) {
                        AndroidUtils.showToast(getContext(), "昵称修改成功");
                        JSONObject json = (JSONObject) data;
                        // 更新道具数量
                        if(json.optInt("is_use_tool")==1){
                            int toolid = json.optInt("tool_id");
                            int count = json.optInt("toolcount");
                            ToolManager.getInstance().setUserToolCount(toolid, count);
                        }
                        if(listener!=null){
                            // Passes an empty message, while the free path forwards the server's
                            // message.
                            listener.onResponse(true, "", null);
                        }
                        dismiss();
                    } else {
                        if(data!=null&&((Integer)data==2)){
                            AndroidUtils.showToast(getContext(), "昵称重复，请重新修改");
                        }else{
                            AndroidUtils.showToast(getContext(), "昵称修改失败");
                        }
                    }
                }
            });
        }
    }
    
    
    /**
     * 使昵称输入框获取焦点并弹出软键盘
     */
    public void focusInput(){
        if(nickEditText!=null){
            nickEditText.setFocusable(true);
            // toggleSoftInput flips the keyboard's state, so it shows the keyboard when it is
            // hidden.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        if (nickEditText != null) {
            // Uses the input's window token to close the keyboard opened by focusInput.
            inputMethodManager.hideSoftInputFromWindow(nickEditText.getWindowToken(), 0);
        }
    }

}
