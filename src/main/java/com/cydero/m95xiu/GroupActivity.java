/*
 * Shows the family entry screen with an apply button and a close icon. Close just finishes the
 * activity. Apply opens GroupCreateActivity with no extras and finishes this activity.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

public class GroupActivity extends BaseActivity implements View.OnClickListener {
    private TextView applyText;
    private ImageView closeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "帮会";
        setContentView(R.layout.activity_group);

        applyText = (TextView) findViewById(R.id.tv_apply);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        applyText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_apply:
                // Finishing right after the start removes this screen from the back stack, so
                // leaving the create screen does not come back here.
                AndroidUtils.startActivityWithExtras(this, GroupCreateActivity.class, null);
                finish();
                break;
        }
    }

}
