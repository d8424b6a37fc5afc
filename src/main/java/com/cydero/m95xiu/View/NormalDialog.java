/*
 * A general message dialog with a title, subtitle, body and OK text, which callers fill through
 * the getters. Subclasses react to the close icon or to OK by overriding onCancelClick and
 * onOkClick.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class NormalDialog extends Dialog implements View.OnClickListener{
  private ImageView cancelButton;
  private TextView explainText;//正文
  private TextView okText;//确定按钮
  private TextView titleText;
  private TextView subTitleText;

  /**
   * Uses R.style.DialogTheme; the other constructor takes any theme.
   */
  public NormalDialog(Context context) {
    super(context, R.style.DialogTheme);
    initViews();
  }

  public NormalDialog(Context context, int theme) {
    super(context, theme);
    initViews();
  }

  private void initViews() {
    setContentView(R.layout.dialog_normal);
    cancelButton = (ImageView)findViewById(R.id.iv_cancel);
    cancelButton.setOnClickListener(this);
    explainText = (TextView) findViewById(R.id.tv_explain);
    okText = (TextView) findViewById(R.id.tv_ok);
    titleText = (TextView)findViewById(R.id.tv_normal_title);
    subTitleText = (TextView)findViewById(R.id.tv_sub_title);
    okText.setOnClickListener(this);

  }
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.iv_cancel:
        // Each button dismisses first and then calls its hook, so the hook runs after the dialog
        // is already dismissed.
        dismiss();
        onCancelClick(v);
        break;
      case R.id.tv_ok:
        dismiss();
        onOkClick(v);
        break;
    }
  }

  public TextView getExplainText() {
    return explainText;
  }

  public TextView getTitleText() {
    return titleText;
  }

  public TextView getOkText() {
    return okText;
  }

  public TextView getSubTitleText() {
    return subTitleText;
  }

  /**
   * Empty by default, so without an override, OK only closes the dialog.
   */
  public void onOkClick(View v){

  }
  public void onCancelClick(View v){

  }
}
