/*
 * Collects the fields for a new family on one form and registers the family with the server. The
 * fields are an icon, name, badge, purpose text, phone and a number for the qq row. Each row opens
 * its own editor. Dialogs write straight into the row's text view, and the purpose text comes back
 * from FamilySignatureActivity through onActivityResult. The icon goes through a camera or album
 * pick, a 144 by 144 crop and a save to the PhotoHelper file recorded in photoPath. submitFamily
 * reads the values back out of the views, so apart from photoPath the views are the form's only
 * state.
 */
package com.cydero.m95xiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.FamilyMarkView;
import com.cydero.m95xiu.View.ActionSheetDialog;
import com.cydero.m95xiu.View.EditableDialog;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.img.BitmapUtils;
import com.cydero.m95xiu.img.PhotoHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class FamilyCreateActivity extends Activity implements OnClickListener{

	private RelativeLayout iconLayout,nameLayout,badgeLayout,signatureLayout,telLayout,qqLayout;
	private ImageView iconImage;
	private TextView nameText;
	private FamilyMarkView badgeView;
	private ImageView badgeArrow;
	private TextView signatureText;
	private TextView telText;
	private TextView qqText;

	/**
	 * Path of the cropped icon saved to disk; empty means there is no icon to upload. It is
	 * cleared whenever the icon row is tapped and set only when a crop result arrives, so picking
	 * again and then cancelling uploads no icon at all.
	 */
	private String photoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_family);
		TitleBar title = new TitleBar(this);
		title.setTitles("返回", "创建帮会");
		title.getRightButton().setText("保存");
		title.getRightButton().setOnClickListener(this);
		title.getBackView().setOnClickListener(this);

		iconLayout = (RelativeLayout)findViewById(R.id.rl_family_icon);
		nameLayout = (RelativeLayout)findViewById(R.id.rl_family_name);
		badgeLayout = (RelativeLayout)findViewById(R.id.rl_family_badge);
		signatureLayout = (RelativeLayout)findViewById(R.id.rl_family_signature);
		telLayout = (RelativeLayout)findViewById(R.id.rl_family_tel);
		qqLayout = (RelativeLayout)findViewById(R.id.rl_family_qq);
		
		iconLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		badgeLayout.setOnClickListener(this);
		signatureLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);

		iconImage = (ImageView)findViewById(R.id.iv_family_icon);
		nameText = (TextView)findViewById(R.id.tv_family_name);
		badgeView = (FamilyMarkView)findViewById(R.id.tv_family_badge);
		badgeArrow = (ImageView)findViewById(R.id.iv_family_badge_right);
		signatureText = (TextView)findViewById(R.id.tv_family_signature);
		telText = (TextView)findViewById(R.id.tv_family_tel);
		qqText = (TextView)findViewById(R.id.tv_family_qq);

		badgeArrow.setVisibility(View.VISIBLE);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The signature screen's request code is tested first and must match the one passed to
		// startActivityForResult in onClick. Any result that is not RESULT_OK is ignored.
		if(resultCode == Activity.RESULT_OK && requestCode == 10155801){
			String content = data.getStringExtra("content_public");
			signatureText.setText(content);
		}else if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 100:
				// Code 100 crops the file at PhotoHelper.getPhotoFile(), which needs a storage
				// card. Without one, a toast is shown and no crop starts.
				if(PhotoHelper.hasSdCard()){
					PhotoHelper.cropImage(this,Uri.fromFile(PhotoHelper
							.getPhotoFile()), 144, 144);
				}else{
					Toast.makeText(this, "未找到存储卡，无法存储照片", Toast.LENGTH_SHORT).show();
				}
				break;

			case 101:
				// Code 101 crops the Uri carried by the result intent.
				PhotoHelper.cropImage(this,
						data.getData(), 144, 144);
				break;

			case 102:
				// Code 102 takes the cropped bitmap from the data extra, shows it, and writes it
				// to the PhotoHelper file so submitFamily can read it back through photoPath.
				Bitmap image = (Bitmap) data.getParcelableExtra("data");

				iconImage.setImageBitmap(image);
				photoPath = PhotoHelper.getPhotoFile().getAbsolutePath();
				BitmapUtils.saveBitmapToFile(image, photoPath);
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_family_name:
				EditableDialog nameDialog = new EditableDialog(this){
					@Override
					public void onConfirm(View v) {
						super.onConfirm(v);
						// The trimmed text goes straight into the row's view, and nothing else
						// stores it.
						nameText.setText(getInputView().getText().toString().trim());
					}
				};
				nameDialog.getTitleView().setText("帮会名称");
				nameDialog.getInputView().setHint("输入您的帮会名称");
				nameDialog.getExplainView().setText("（限7个字内）");
				 // LengthFilter counts chars, so 7 caps the name at seven characters and cuts off
				 // longer typed or pasted text.
				 InputFilter[] nameFilters = new InputFilter[1];
			        nameFilters[0]=new LengthFilter(7);
				nameDialog.getInputView().setFilters(nameFilters);
				nameDialog.show();
				break;

			case R.id.rl_family_icon:
				photoPath = "";
				ActionSheetDialog changePhotoDialog = new ActionSheetDialog(this){
					@Override
					public void onFirstItemClick(View v) {
						super.onFirstItemClick(v);
						PhotoHelper.takePhoto(FamilyCreateActivity.this);
					}
					@Override
					public void onSecondItemClick(View v) {
						super.onSecondItemClick(v);
						PhotoHelper.pickFromAlbum(FamilyCreateActivity.this);
					}
				};
				// Sets a title and two entries with icons. onFirstItemClick takes a photo and
				// onSecondItemClick picks from the album; both results return through
				// onActivityResult.
				changePhotoDialog.setItems(
						"上传头像",
						"拍照",
						"选择相册",
						R.drawable.ic_take_photo,
						R.drawable.ic_select_from_phone
				);
				changePhotoDialog.show();
				break;

			case R.id.rl_family_badge:
				EditableDialog badgeDialog = new EditableDialog(this){
					@Override
					public void onConfirm(View v) {
						super.onConfirm(v);
						// Stores the typed badge text in the mark view with 0 as the first
						// argument; submitFamily reads it back through getMarkName.
						badgeView.setMark(0, getInputView().getText().toString().trim());
					}
				};
				badgeDialog.getTitleView().setText("帮会徽章");
				badgeDialog.getInputView().setHint("输入您的帮会徽章");
				badgeDialog.getExplainView().setText("（限2个字内）");
				 InputFilter[] badgeFilters = new InputFilter[1];
				// Caps the badge at two characters.
				badgeFilters[0]=new LengthFilter(2);
				badgeDialog.getInputView().setFilters(badgeFilters);
				badgeDialog.show();
				break;

			case R.id.rl_family_signature:
				Intent intent = new Intent(this, FamilySignatureActivity.class);
				// Passes the current text so the editor starts from it, and the edited text
				// returns under the same content_public key.
				intent.putExtra("content_public", signatureText.getText().toString().trim());
				startActivityForResult(intent, 10155801);
				break;

			case R.id.rl_family_tel:
				EditableDialog telDialog = new EditableDialog(this){
					@Override
					public void onConfirm(View v) {
						super.onConfirm(v);
						telText.setText(getInputView().getText().toString().trim());
					}
				};
				telDialog.getTitleView().setText("手机号");
				telDialog.getInputView().setHint("输入您的手机号");
				telDialog.getExplainView().setText("（保密不公开）");

				// Shows a phone keypad for the number.
				telDialog.getInputView().setInputType(InputType.TYPE_CLASS_PHONE);

				// The length is capped twice, by setMaxLength on the dialog and by an 11-char
				// filter on the input.
				telDialog.setMaxLength(11);

				InputFilter[] telFilters = new InputFilter[1];
				telFilters[0] = new LengthFilter(11);
				telDialog.getInputView().setFilters(telFilters);

				telDialog.show();
				break;

			case R.id.rl_family_qq:
				EditableDialog qqDialog = new EditableDialog(this){
					@Override
					public void onConfirm(View v) {
						super.onConfirm(v);
						qqText.setText(getInputView().getText().toString().trim());
					}
				};
				qqDialog.getTitleView().setText("QQ号");
				qqDialog.getInputView().setHint("输入您的QQ号");
				qqDialog.getExplainView().setText("（保密不公开）");
				qqDialog.getInputView().setInputType(InputType.TYPE_CLASS_PHONE);

				InputFilter[] qqFilters = new InputFilter[1];
				// Caps this number at ten characters.
				qqFilters[0] = new LengthFilter(10);
				qqDialog.getInputView().setFilters(qqFilters);

				qqDialog.show();
				break;

			case R.id.back_tv:
				finish();
				break;

			// Submitting the form is wired to this id.
			case R.id.tv_send_dynamic:
				submitFamily();
				break;
		}
	}

	private void submitFamily(){

		String familyName = nameText.getText().toString().trim();
		String badgeName = badgeView.getMarkName();
		String familyPurpose = signatureText.getText().toString().trim();
		String phoneNum = telText.getText().toString().trim();
		String qqNum = qqText.getText().toString().trim();

		// Rejects an empty name, or a badge that is empty or equals either of two fixed strings,
		// and shows a prompt instead of sending. Purpose, phone and the qq number may be empty.
		if(familyName == null || familyName.equals("") ||
				badgeName == null || badgeName.equals("") ||
				badgeName.equals("？") || badgeName.equals("萌萌")){
			NormalDialog completeDialog = new NormalDialog(this);
			completeDialog.getTitleText().setText("请编辑帮会信息");
			completeDialog.getExplainText().setText("客官，设置个霸气的\n称号和徽章吧");
			completeDialog.show();
			return;
		}

		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		params.putString("name",familyName);
		params.putString("badge_name",badgeName);
		params.putString("publish",familyPurpose);
		params.putString("phone",phoneNum);
		params.putString("qq",qqNum);


		// The image is attached only when photoPath is set and compression returns a stream.
		// Otherwise the family is registered without an image.
		if(photoPath != null && !photoPath.equals("")){
			ByteArrayOutputStream arrayOutputStream = BitmapUtils.compressFromPath(photoPath);
			if(arrayOutputStream != null){
				// The file name is the path from its last slash on, with the slash kept, so
				// "/dir/icon.jpg" gives "/icon.jpg".
				String tempName = photoPath.substring(photoPath.lastIndexOf("/"));
				params.putBytes("image", new HttpClient.BinaryParam(arrayOutputStream.toByteArray(), tempName, "image/jpg"));
			}
		}

		// This progress dialog is dismissed first thing in the response handler, on every path.
		ProgressDialogHelper.showProgressDialog(this, null,this.getString(R.string.requesting), false, null);

		ApiRequest.postJson("/app/family/familyregister.php", params, new HttpClient.HttpListener() {

			@Override
			public void onHttpListener(boolean success,
					Object result) {
				handleResponse(success, (JSONObject)result);
			}
			public void handleResponse(boolean success, JSONObject result) {
				ProgressDialogHelper.dismissProgressDialog();
				Log.i("--dbg", "=====创建帮会返回数据：" + result.toString());
				if (success) {
					// On result 1, the returned familyInfo becomes the user's family in
					// AppPreferences before FamilyAuditActivity opens.
					if (result.optInt("result", -1) == 1) {
						AndroidUtils.showToast(FamilyCreateActivity.this, "创建成功");
						FamilyBean userFamily = FamilyBean.parseFromJson(result.optJSONObject("familyInfo"));
						AppPreferences.getInstance().getUser().setUserFamily(userFamily);
						AndroidUtils.startActivityWithExtras(FamilyCreateActivity.this, FamilyAuditActivity.class, null);
					}else{
						String msg = result.optString("msg", "创建失败");
						AndroidUtils.showToast(FamilyCreateActivity.this, msg);
					}
				}else {
					AndroidUtils.showToast(FamilyCreateActivity.this, "网络错误");
				}
			}
		});
	}
}
