/*
 * Shows a dialog with a message, left and right buttons, and a close icon. Left and right dismiss
 * and then call onLeft or onRight. The close icon, the back key and an outside touch all lead to
 * onCancel2. Subclasses override the hooks; the getters let callers set text and style.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class OptionDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private TextView rightButton;
    private TextView leftButton;
    private TextView contentView;
    private ImageView closeIcon;

    public OptionDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.confirm_dialog_v2);
        rightButton = (TextView) findViewById(R.id.tv_right);
        leftButton = (TextView) findViewById(R.id.tv_left);
        contentView = (TextView) findViewById(R.id.tv_content);
        closeIcon = (ImageView) findViewById(R.id.iv_cancel);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The cancel listener calls onCancel2 with a null view for back-key and outside-touch
        // cancels. It fires only on cancel, not on a plain dismiss, so the button paths do not
        // trigger it a second time.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancel2(null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                dismiss();
                // Here the hook gets the icon view; through the cancel listener it gets null, so
                // overrides must accept null.
                onCancel2(v);
                break;
            case R.id.tv_left:
                dismiss();
                onLeft(v);
                break;
            case R.id.tv_right:
                dismiss();
                onRight(v);
                break;
            default:
                break;
        }
    }

    /**
     * False blocks the back key and outside touch, leaving the close icon as the only route to
     * onCancel2.
     */
    public void setDismissable(boolean dismissable){
        setCancelable(dismissable);
        setCanceledOnTouchOutside(dismissable);
    }

    /**
     * Swaps the button resources: the left button gets main_color_btn_selector with the white
     * selector, and the right gets bg_main_color_empty with the main-color text selector.
     */
    public void applyPrimaryStyle(){
        if(leftButton!=null && rightButton!=null) {
            leftButton.setBackgroundResource(R.drawable.main_color_btn_selector);
            leftButton.setTextColor(context.getResources().getColorStateList(R.drawable.tv_white_toalph50_selector));
            rightButton.setBackgroundResource(R.drawable.bg_main_color_empty);
            rightButton.setTextColor(context.getResources().getColorStateList(R.drawable.tv_text_color_from_main_color_to_alpha50_selector));
        }
    }

    public void onRight(View v){

    }

    public void onLeft(View v) {

    }

    public void onCancel2(View v) {

    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getLeftButton() {
        return leftButton;
    }
}
