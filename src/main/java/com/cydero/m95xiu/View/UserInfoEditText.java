/*
 * Wraps an EditText with a clear button. The button shows while the text is non-empty and hides
 * otherwise, tapping it empties the field, and the optional ActionCallback runs after every text
 * change. onTextChanged forwards to handleTextChanged, an empty hook that subclasses can override.
 * The getters expose the inner views for direct setup.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.ActionCallback;

public class UserInfoEditText extends FrameLayout implements TextWatcher {
	private Context context;
	private EditText editText;
	private ImageView ivClean;

	public UserInfoEditText(Context context) {
		super(context);
		initViews(context);
	}

	public UserInfoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public UserInfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
		
	private void initViews(Context context) {
		this.context = context;
		inflate(context, R.layout.userinfo_edit_text, this);
		this.editText = (EditText) findViewById(R.id.et_view);
		this.ivClean = (ImageView) findViewById(R.id.iv_clean);
		this.editText.addTextChangedListener(this);
		this.ivClean.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text goes through the watcher, so the button hides and the
				// callback fires just as for a typed edit.
				editText.setText("");
			}
		});
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		handleTextChanged(s, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 判断是否显示或隐藏清空按钮
		if (s.length() > 0) {
			ivClean.setVisibility(View.VISIBLE);
			ivClean.setImageResource(R.drawable.clean_selector);
		} else {
			ivClean.setVisibility(View.GONE);
		}
		//通知监听者
		if (textChangeListener != null) {
			textChangeListener.onAction();
		}
	}
	
	/**
	 * Receives the same arguments as onTextChanged and runs before afterTextChanged updates the
	 * button and calls the callback.
	 */
	public void handleTextChanged(CharSequence s, int start, int before, int count){
		
	}
	
	/**
	 * null by default, and null means no notification. The setter replaces any earlier callback.
	 */
	private ActionCallback textChangeListener;
	
	/**
	 * @return the textChangeListener
	 */
	public ActionCallback getTextChangeListener() {
		return textChangeListener;
	}

	/**
	 * @param textChangeListener the textChangeListener to set
	 */
	public void setTextChangeListener(ActionCallback textChangeListener) {
		this.textChangeListener = textChangeListener;
	}

	public EditText getEditText() {
		return editText;
	}
	
	public ImageView getIvClean() {
		return ivClean;
	}
}
