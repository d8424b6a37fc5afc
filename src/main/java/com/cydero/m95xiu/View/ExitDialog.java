package com.cydero.m95xiu.View;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * Shows an exit confirmation tied to an Activity. Exit cancels notification 0, dismisses the
 * dialog and finishes the activity; cancel only dismisses. Both actions are public methods that
 * subclasses can override.
 */
public class ExitDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    public ExitDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        initView();
    }

    private TextView exitButton;
    private TextView cancelButton;
    private TextView titleView;
    private TextView contentView;

    private void initView() {
        setContentView(R.layout.dialog_exit);
        exitButton = (TextView) findViewById(R.id.tv_exit);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        exitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                onExit(v);
                break;
            case R.id.tv_cancle:
                onCancel(v);
                break;
            default:
                break;
        }
    }

    public void onExit(View v){
        ((NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        // Dismissing before finish keeps the dialog's window from staying attached to a finishing
        // activity.
        dismiss();
        activity.finish();
    }

    public void onCancel(View v) {
        dismiss();
    }
}
