/*
 * Composes a new post from up to 140 characters of text, bracketed emoji tags and up to three
 * local photos, then publishes it through DynamicApi. The three picture slots show the current
 * imageUrls: filled slots show a photo and a delete button, and the next empty slot shows an add
 * image. Tapping an empty slot opens SelectPhotoActivity with the current list, and its result
 * replaces that list. The delete key and the emoji panel's delete button both remove a trailing
 * emoji tag as one unit. The length filter widens by one character for each emoji tag counted.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ExpressionView;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.ExpressionAdapter;
import com.cydero.m95xiu.bean.ExpressionBean;
import com.cydero.m95xiu.circle.DynamicApi;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.img.SelectPhotoActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ExpressionUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class DynamicEditActivity extends BaseActivity implements View.OnClickListener,
		ExpressionAdapter.ExpressionClickListener {
	private TitleBar titleBar;
	private ImageView expressionButton;
	private TextView limitText;
	private EditText contentEdit;
	private ExpressionView expressionView;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Three fixed slots. A slot's tag holds its file path when filled and null when empty; onClick
	 * uses that tag to decide whether to open the picker.
	 */
	private ImageView pictures[];
	private ImageView pictureDeleteButtons[];
	/**
	 * Ordered local paths; the path at index i is shown in slot i.
	 */
	private ArrayList<String> imageUrls;// 存放选中图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "发布动态";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_edit_layout);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		titleBar = new TitleBar(this);
		titleBar.setTitles("返回", pageName);
		titleBar.getRightButton().setText("发送");
		titleBar.getRightButton().setOnClickListener(this);
		expressionButton = (ImageView) findViewById(R.id.iv_expression);
		expressionButton.setOnClickListener(this);
		limitText = (TextView) findViewById(R.id.tv_limit);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		contentEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of the delete key is handled, and returning true consumes it so
				// the normal one-character delete does not also run.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL){
					int selectionStart = contentEdit.getSelectionStart();
					String content = contentEdit.getText().toString();
					if (selectionStart > 0) {
						// substring(selectionStart-1) runs to the end of the text, so this only
						// matches when the cursor sits at the end, the text ends in "]" and has a "[";
						// then everything from the last "[" is deleted as one emoji tag.
						if ("]".equals(content.substring(selectionStart-1)) && content.lastIndexOf("[") >= 0) {
							int start = content.lastIndexOf("[");
							contentEdit.getText().delete(start, selectionStart);
							return true;
						}
					}
				}
				return false;
			}
		});
		// On each remaining-count change, the filter is rebuilt as 140 plus the tag count from
		// ExpressionUtil.countEmojiTags; for example, a count of 2 gives a limit of 142.
		contentEdit.addTextChangedListener(new MaxLengthWatcher(contentEdit, 140) {
			@Override
			public void onRemainingChanged(int remaining) {
				limitText.setText("" + remaining);
				// 监听表情输入的字数
				String content = contentEdit.getText().toString();
				int countEmojiTags = ExpressionUtil.countEmojiTags(content);
				contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(countEmojiTags+140)});
			}
		});

		expressionView = (ExpressionView) findViewById(R.id.v_exp);
		expressionView.setOnEmoClickListener(this);
		// Touching the text hides the emoji panel. Returning false lets the normal touch handling
		// (cursor, keyboard) go on.
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				expressionView.setVisibility(View.GONE);
				return false;
			}
		});
		pictures = new ImageView[3];
		pictures[0] = (ImageView) findViewById(R.id.iv_picture1);
		pictures[1] = (ImageView) findViewById(R.id.iv_picture2);
		pictures[2] = (ImageView) findViewById(R.id.iv_picture3);
		pictureDeleteButtons = new ImageView[3];
		pictureDeleteButtons[0] = (ImageView) findViewById(R.id.iv_picture_delected1);
		pictureDeleteButtons[1] = (ImageView) findViewById(R.id.iv_picture_delected2);
		pictureDeleteButtons[2] = (ImageView) findViewById(R.id.iv_picture_delected3);
		// At start every slot is empty and only slot 0 is visible, acting as the add button.
		for (int i = 0; i < pictures.length; i++) {
			pictures[i].setOnClickListener(this);
			pictureDeleteButtons[i].setOnClickListener(this);
			pictures[i].setTag(null);
			pictureDeleteButtons[i].setTag(null);
			
			if(i == 0){
				pictures[i].setVisibility(View.VISIBLE);
			}else{
				pictures[i].setVisibility(View.GONE);
			}
		}

		imageUrls = new ArrayList<String>();
	}

	@Override
	public void finish() {
		hideKeyboard();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_expression:
			// The keyboard is hidden before the emoji panel is toggled.
			hideKeyboard();
			if (expressionView.getVisibility() == View.VISIBLE) {
				expressionView.setVisibility(View.GONE);
			} else {
				expressionView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_picture1:
		case R.id.iv_picture2:
		case R.id.iv_picture3:
			// Only an empty slot (null tag) opens the picker; tapping a filled slot does nothing.
			String picturePath = (String) v.getTag();
			if(picturePath == null){
				Intent intent = new Intent(this, SelectPhotoActivity.class);
				// The current selection goes out under the same key the result is read back from.
				intent.putStringArrayListExtra("return_img_urls", imageUrls);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.iv_picture_delected1:
			// An index past the list end throws, and the exception is ignored. Either way,
			// refreshPictures shifts the remaining photos down; removing index 0 from [a, b, c]
			// leaves b in slot 0 and c in slot 1.
			try {
				imageUrls.remove(0);
			} catch (Exception e) {
			}
			refreshPictures();
			break;
		case R.id.iv_picture_delected2:
			try {
				imageUrls.remove(1);
			} catch (Exception e) {
			}
			refreshPictures();
			break;
		case R.id.iv_picture_delected3:
			try {
				imageUrls.remove(2);
			} catch (Exception e) {
			}
			refreshPictures();
			break;
		case R.id.tv_send_dynamic:
			final String content = contentEdit.getText().toString();
			// && binds tighter than ||, so the post is sent when the text is not blank or at least
			// one image is picked.
			if (content != null && !content.trim().equals("") || imageUrls.size() > 0) {
				titleBar.getRightButton().setEnabled(false);
				ProgressDialogHelper.showProgressDialog(this, "", "正在发送...",
						false, null);
				DynamicApi.getInstance().publishDynamic(content, imageUrls,
						new MessageCallback() {
							@Override
							public void onMessage(boolean success, String msg) {
								ProgressDialogHelper.dismissProgressDialog();
								AndroidUtils.showToast(DynamicEditActivity.this, msg);
								DynamicEditActivity.this.titleBar.getRightButton().setEnabled(true);
								if (success) {
									DynamicEditActivity.this.contentEdit.setText("");
									DynamicEditActivity.this.imageUrls.clear();
									// On success the draft is cleared and the screen closes with
									// RESULT_OK; on failure the text and photos stay for another
									// try.
									setResult(RESULT_OK);
									DynamicEditActivity.this.finish();
								} 
							}
						});
			} else {
				AndroidUtils.showToast(this, "动态内容不能为空");
				titleBar.getRightButton().setEnabled(true);
			}
			break;
		}
	}

	@Override
	public void onExpressionClick(ExpressionBean expressionBean) {
		// The tag is inserted at the cursor, or appended when there is no cursor or it sits at the
		// end.
		int start = contentEdit.getSelectionStart();
		Editable edit = contentEdit.getEditableText();
		SpannableString spannableString = ExpressionUtil.toSpannable(this,
				contentEdit, expressionBean.getContent());
		if (start < 0 || start >= edit.length()) {
			edit.append(spannableString);
		} else {
			edit.insert(start, spannableString);
		}
	}

	@Override
	public void onDeleteClick(ExpressionBean expressionBean) {
		int start = contentEdit.getSelectionStart();
		String content = contentEdit.getText().toString();
		// Uses the same trailing-tag rule as the delete-key listener; otherwise one character
		// before the cursor is removed. For "ab[x]" with the cursor at 5, the range 2..5 is
		// deleted, leaving "ab". With the cursor at 0, nothing happens.
		if (start > 0) {
			if ("]".equals(content.substring(start-1)) && content.lastIndexOf("[") >= 0) {
				start = content.lastIndexOf("[");
				contentEdit.getText().delete(start, contentEdit.getSelectionStart());
			}else{
				contentEdit.getText().delete(start - 1, start);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any OK result with a non-empty list replaces the whole
		// selection, while an empty or missing list leaves it as it is.
		if (resultCode == RESULT_OK) {
			List<String> imgUrls = data
					.getStringArrayListExtra("return_img_urls");
			if (imgUrls != null && imgUrls.size() > 0) {
				imageUrls.clear();
				imageUrls.addAll(imgUrls);
				refreshPictures();
			}
		}
	}

	/**
	 * Hides every slot, then shows slots 0..n-1 as photos with delete buttons and slot n as the
	 * add button; with two photos, slot 2 becomes the add button.
	 */
	private void refreshPictures() {
		for (int i = 0; i < 3; i++) {
			pictures[i].setVisibility(View.GONE);
			pictureDeleteButtons[i].setVisibility(View.GONE);
			pictures[i].setTag(null);
		}

		if (imageUrls.size() == 0) {
			pictures[0].setVisibility(View.VISIBLE);
			pictures[0].setImageResource(R.drawable.ic_photo_default_add_pressed);
		} else {
			try {
				for (int i = 0; i < imageUrls.size(); i++) {
					pictures[i].setVisibility(View.VISIBLE);
					pictureDeleteButtons[i].setVisibility(View.VISIBLE);
					ImageLoader.loadImage(this, "file://" + imageUrls.get(i),
							pictures[i], R.drawable.img_default);
					pictures[i].setTag(imageUrls.get(i));
				}
				// With three photos, index 3 is outside the array; the exception is caught below,
				// so no add button is shown.
				pictures[imageUrls.size()].setVisibility(View.VISIBLE);
				pictures[imageUrls.size()].setImageResource(R.drawable.ic_photo_default_add_pressed);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
	}

}
