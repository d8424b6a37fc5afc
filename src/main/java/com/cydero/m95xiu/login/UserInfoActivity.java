/*
 * Edits the signed-in user's profile: avatar, QQ number, phone number and gender, with links out
 * to the nickname, signature and phone-binding screens. refreshViews fills the form from the user
 * held by AppPreferences on each resume. Edits live only in the views and in the gender and
 * avatarUrl fields until saveChanges posts them to the profile endpoint. A successful response
 * copies the sent values into that stored user and persists it. A new avatar goes camera or album,
 * then crop, with onActivityResult turning codes 100 and 101 into a crop request and code 102 into
 * setAvatar; leaving compares the form with the stored user and offers to save any difference.
 */
package com.cydero.m95xiu.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.View.ActionSheetDialog;
import com.cydero.m95xiu.View.CustomEditText;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.db.dao.PasswordDao;
import com.cydero.m95xiu.img.BitmapUtils;
import com.cydero.m95xiu.img.PhotoHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;
import com.cydero.m95xiu.util.ValidateUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Absolute path of the cropped avatar file written by setAvatar; empty means no new avatar is
     * pending. Tapping the avatar row resets it to empty before the picker opens, and saveChanges
     * uploads the file only when it is non-empty.
     */
    private String avatarUrl = "";
    private ImageView avatarImage;
    private TextView nickNameText;
    private TextView accountText;
    private TextView bindPhoneText;
    private TextView signatureText;
    private TextView maleText;
    private TextView femaleText;
    private RelativeLayout avatarLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout signatureLayout;
    private CustomEditText qqEdit;
    private CustomEditText phoneEdit;
    /**
     * 1 for male and 2 otherwise; loaded from the stored user in refreshViews, changed by the male
     * and female taps, and sent as-is by saveChanges.
     */
    private int gender;
    /**
     * Becomes true only after a save response with result 1; handleExit then finishes without
     * comparing any field.
     */
    private boolean saved;
    /**
     * Set when returning from the camera, album or crop screens, so the next resume keeps the
     * QQ, phone and gender edits still in the views.
     */
    private boolean keepEdits;
    /**
     * Set once the form has been filled from the stored user.
     */
    private boolean formLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "我的档案编辑资料";
        initViews();
    }

    /**
     * Both the title bar's right button and its back view are routed to onClick. The avatar is
     * loaded from the stored URL only here, not on resume, so the view keeps showing a freshly
     * cropped bitmap.
     */
    private void initViews() {
        setContentView(R.layout.activity_user_info);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "修改资料");
        titleBar.getRightButton().setText("保存");
        titleBar.getRightButton().setOnClickListener(this);
        titleBar.getBackView().setOnClickListener(this);

        avatarLayout = (RelativeLayout) findViewById(R.id.rl_modify_avatar);
        nickNameLayout = (RelativeLayout) findViewById(R.id.rl_modify_nick_name);
        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);
        avatarImage = (ImageView) findViewById(R.id.iv_user_head);
        nickNameText = (TextView) findViewById(R.id.tv_nickname);
        accountText = (TextView) findViewById(R.id.tv_account);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        qqEdit = (CustomEditText) findViewById(R.id.edt_qq);
        phoneEdit = (CustomEditText) findViewById(R.id.edt_pbone);
        maleText = (TextView) findViewById(R.id.tv_male);
        femaleText = (TextView) findViewById(R.id.tv_female);
        qqEdit.getEditText().setBackgroundColor(getResources().getColor(R.color.transparent));
        // Both fields accept digits only; the QQ and phone formats are checked later by
        // ValidateUtil in saveChanges.
        qqEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        qqEdit.getEditText().setPadding(0, 27, 0, 27);
        phoneEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.getEditText().setBackgroundColor(getResources().getColor(R.color.transparent));
        phoneEdit.getEditText().setPadding(0, 27, 0, 27);

        avatarLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        bindPhoneText.setOnClickListener(this);
        com.cj.xinhai.show.pay.helper.ImageLoader.loadImage(this, AppPreferences.getInstance().getUser().getuAvatarUrl(), avatarImage, R.drawable.img_user_icon);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so nickname, signature and bind changes made on the other screens
        // appear on return.
        refreshViews();
        super.onResume();
        // With a bound phone the field is disabled and its clear icon hidden. Without one only the
        // field is re-enabled, and the clear icon's visibility is left as it was.
        if (AppPreferences.getInstance().getUser().getuIsBindPhone()) {
            phoneEdit.getEditText().setEnabled(false);
            phoneEdit.getIvClean().setVisibility(View.GONE);
        } else {
            phoneEdit.getEditText().setEnabled(true);
        }
    }

    /**
     * Nickname, account and signature are reloaded every time; gender, QQ and phone are reloaded
     * only on the first fill or on a resume that doesn't follow an activity result.
     */
    private void refreshViews() {
        User user = AppPreferences.getInstance().getUser();
        nickNameText.setText(user.getuNickName());
        accountText.setText(user.getuName());
        signatureText.setText(user.getuSignature());
        // Example: after the crop result both flags are true, so the method returns here and keeps
        // the typed QQ, phone and chosen gender. keepEdits is cleared, so the next ordinary resume
        // reloads the whole form.
        if (keepEdits && formLoaded) {
            keepEdits = false;
            return;
        }
        // If keepEdits is set before the form was ever filled, formLoaded is still false and the
        // full fill runs.
        keepEdits = false;
        formLoaded = true;
        // Gender is reset from the stored user on resume, except on return from the avatar
        // pickers, where the unsaved gender choice is kept.
        if (user.getuSex() == 1) {
            maleText.setTextColor(getResources().getColor(R.color.red));
            femaleText.setTextColor(getResources().getColor(R.color.tips_custom));
            gender = 1;
        } else {
            maleText.setTextColor(getResources().getColor(R.color.tips_custom));
            femaleText.setTextColor(getResources().getColor(R.color.red));
            gender = 2;
        }

        // A null or empty stored QQ leaves whatever the field holds and only sets the hint.
        if (user.getuQQ() != null && !user.getuQQ().equals("")) {
            qqEdit.getEditText().setText(user.getuQQ());
            qqEdit.getEditText().setSelection(qqEdit.getEditText().getText().length());
        } else {
            qqEdit.getEditText().setHint("请输入QQ号");
        }

        if (user.getuPhone() != null && !user.getuPhone().equals("")) {
            phoneEdit.getEditText().setText(user.getuPhone());
            phoneEdit.getEditText().setSelection(phoneEdit.getEditText().getText().length());
            // Register types 2, 3 and 5 never show the bind button. Any other type shows it,
            // labelled by whether a phone is already bound.
            if (user.getuRegisterType() == 3 || user.getuRegisterType() == 5 || user.getuRegisterType() == 2) {
                bindPhoneText.setVisibility(View.GONE);
            } else {
                bindPhoneText.setVisibility(View.VISIBLE);
                if (user.getuIsBindPhone()) {
                    bindPhoneText.setText("重新绑定");
                } else {
                    bindPhoneText.setText("绑定手机");
                }
            }
        } else {
            phoneEdit.getEditText().setHint("请输入手机号");
        }

        // While the typed number passes isValidPhone and the register type isn't 2, 3 or 5, the
        // watcher shows the bind button labelled by bind state; otherwise it hides it. This
        // overrides the visibility set above once the user types.
        phoneEdit.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                User user = AppPreferences.getInstance().getUser();
                if (ValidateUtil.isValidPhone(phoneEdit.getEditText().getText().toString().trim())
                        && user.getuRegisterType() != 3 && user.getuRegisterType() != 5 && user.getuRegisterType() != 2) {
                    bindPhoneText.setVisibility(View.VISIBLE);
                    if (AppPreferences.getInstance().getUser().getuIsBindPhone()) {
                        bindPhoneText.setText("重新绑定");
                    } else {
                        bindPhoneText.setText("绑定手机");
                    }
                } else {
                    bindPhoneText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result, including cancelled ones, so the resume that follows keeps the
        // unsaved form.
        keepEdits = true;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: the photo was written to PhotoHelper's photo file, which is sent
                // to the crop screen at 144x144; the crop comes back as code 102.
                case 100:
                    if (PhotoHelper.hasSdCard()) {
                        //访问相机后返回
                        PhotoHelper.cropImage(this, Uri.fromFile(PhotoHelper.getPhotoFile()), 144, 144);
                    } else {
                        Toast.makeText(UserInfoActivity.this, "未找到存储卡，无法存储照片", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Album result: the picked image's Uri arrives in data and goes to the same
                // 144x144 crop.
                case 101:
                    //访问相册后返回
                    PhotoHelper.cropImage(this, data.getData(), 144, 144);
                    break;

                case 102:
                    //访问裁切图片后返回
                    Bitmap photo = data.getParcelableExtra("data");
                    setAvatar(photo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // handleExit returns true only when it has shown the save prompt, so back is swallowed and
        // the dialog decides. When it returns false it has already called finish, and the default
        // back handling also runs.
        if (!handleExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns whether the form differs from the stored user, showing the save prompt when it does
     * and finishing otherwise. Empty QQ or phone fields never count as changes: stored QQ "12345"
     * with an empty field gives no prompt, while "123456" does.
     */
    private boolean handleExit() {
        boolean notSaved = false;
        if (saved) {
            finish();
        } else {
            String phone = phoneEdit.getEditText().getText().toString().trim();
            User user = AppPreferences.getInstance().getUser();
            if (phone != null && !phone.equals("")) {
                if (!phone.equals(user.getuPhone())) {
                    notSaved = true;
                }
            }

            String qq = qqEdit.getEditText().getText().toString().trim();
            if (qq != null && !qq.equals("")) {
                if (!qq.equals(user.getuQQ())) {
                    notSaved = true;
                }
            }

            // Any pending avatar path that differs from the stored avatar URL counts as a change.
            if (!avatarUrl.equals("")) {
                if (!avatarUrl.equals(AppPreferences.getInstance().getUser().getuAvatarUrl())) {
                    notSaved = true;
                }
            }

            // Compared directly with the stored value. A stored sex of 0 loads as gender 2, so 2
            // != 0 prompts even with no edits.
            if (gender != AppPreferences.getInstance().getUser().getuSex()) {
                notSaved = true;
            }

            if (notSaved) {
                // The save button only runs saveChanges, which doesn't close the screen. The
                // cancel button and dismissing the dialog both finish without saving.
                NormalDialog dialog = new NormalDialog(this) {
                    @Override
                    public void onCancelClick(View v) {
                        super.onCancelClick(v);
                        UserInfoActivity.this.finish();
                    }

                    @Override
                    public void onOkClick(View v) {
                        super.onOkClick(v);
                        saveChanges();
                    }
                };
                dialog.show();
                dialog.getTitleText().setText("温馨提示");
                dialog.getExplainText().setText("您要保存修改吗？");
                dialog.getOkText().setText("保存");
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UserInfoActivity.this.finish();
                    }
                });
            } else {
                finish();
            }
        }
        return notSaved;
    }

    /**
     * Validates the form, posts the changes to /myprofile/editinfo.php, and updates the stored
     * user only when the response reports result 1.
     */
    private void saveChanges() {

        final String qq = qqEdit.getEditText().getText().toString().trim();
        final String phone = phoneEdit.getEditText().getText().toString().trim();
        final User user = AppPreferences.getInstance().getUser();

        // The shortcut applies only when all four values match exactly. A stored QQ of null with
        // an empty field fails "".equals(null), so the request is still sent.
        if (gender == user.getuSex() && avatarUrl.equals("") && qq.equals(user.getuQQ()) && phone.equals(user.getuPhone())) {
            AndroidUtils.showToast(this, "没有修改无需保存");
            return;
        }

        // An empty QQ or phone skips validation. It is still sent whenever it differs from the
        // stored value, so clearing a stored QQ posts qq="".
        if (qq != null && !qq.equals("")) {
            if (!ValidateUtil.isValidQq(qq)) {
                Toast.makeText(this, "请输入正确的QQ", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (phone != null && !phone.equals("")) {
            if (!ValidateUtil.isValidPhone(phone)) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The progress dialog is shown before the avatar is compressed. If compression yields
        // null, the dialog is dismissed before the early return below.
        ProgressDialogHelper.showProgressDialog(this, null, getString(R.string.requesting), false, null);

        HttpClient.RequestParams params = new HttpClient.RequestParams();
        // uid and session_id identify the user. Gender is always sent; qq and phone are sent only
        // when they differ from the stored user.
        params.putString("uid", "" + AppPreferences.getInstance().getUser().getuId());
        params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());

        if (qq != null && !qq.equals(AppPreferences.getInstance().getUser().getuQQ())) {
            params.putString("qq", qq);
        }

        if (phone != null && !phone.equals(AppPreferences.getInstance().getUser().getuPhone())) {
            params.putString("phone", phone);
        }

        params.putString("gender", "" + gender);

        // The cropped file is compressed by BitmapUtils and attached as the "image" part. Its name
        // is the path from the last "/" on, slash included: "/a/b/c.jpg" gives "/c.jpg".
        if (avatarUrl != null && !avatarUrl.equals("")) {
            Log.i("result_user_img", "url:" + avatarUrl);
            ByteArrayOutputStream bao = BitmapUtils.compressFromPath(avatarUrl);
            if (bao == null) {
                ProgressDialogHelper.dismissProgressDialog();
                return;
            }
            String avatarName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
            params.putBytes("image", new HttpClient.BinaryParam(bao.toByteArray(), avatarName, "image/*"));
        }

        ApiRequest.postJson("/myprofile/editinfo.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean isSuccess, Object returnObject) {
                // The listener casts returnObject to JSONObject, so the response is expected to be
                // a JSON object.
                handleResponse(isSuccess, (JSONObject) returnObject);
            }

            public void handleResponse(boolean isSuccess, JSONObject jsonObject) {
                ProgressDialogHelper.dismissProgressDialog();
                if (isSuccess) {
                    AppLog.info("result_edit", jsonObject.toString());
                    // Result 1 means saved; the sent QQ, phone and gender are copied into the
                    // stored user, and saveUser below persists it.
                    if (jsonObject.optInt("result") == 1) {
                        UserInfoActivity.this.saved = true;
                        if (qq != null && !qq.equals(AppPreferences.getInstance().getUser().getuQQ())) {
                            AppPreferences.getInstance().getUser().setuQQ(qq);
                        }
                        if (phone != null && !phone.equals(AppPreferences.getInstance().getUser().getuPhone())) {
                            AppPreferences.getInstance().getUser().setuPhone(phone);
                        }
                        AppPreferences.getInstance().getUser().setuSex(gender);
                        // A non-empty "head_image" URL from the server replaces the stored avatar
                        // URL and is also written through PasswordDao keyed by the user id.
                        String url = jsonObject.optString("head_image", "");
                        if (url != null && !url.equals("")) {
                            AppPreferences.getInstance().getUser().setuAvatarUrl(url);
                            new PasswordDao().savePassword(AppPreferences.getInstance().getUser().getuId(), url).commit();
                        }
                        AndroidUtils.showToast(UserInfoActivity.this, "保存成功");
                        AppPreferences.getInstance().saveUser();
                    } else {
                        // Shows the server's "msg", falling back to "保存失败" when it is absent; the
                        // form stays open for another try.
                        AndroidUtils.showToast(UserInfoActivity.this, jsonObject.optString("msg", "保存失败"));
                    }
                } else {
                    AndroidUtils.showToast(UserInfoActivity.this, "通讯失败");
                }

            }
        });

    }

    /**
     * Shows the crop at once, then writes it to PhotoHelper's photo file, the same path the camera
     * writes to. That path becomes avatarUrl for the upload.
     */
    private void setAvatar(Bitmap avatar) {
        avatarImage.setImageBitmap(avatar);
        avatarUrl = PhotoHelper.getPhotoFile().getAbsolutePath();
        BitmapUtils.saveBitmapToFile(avatar, avatarUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                // The return value is ignored here; handleExit itself finishes or shows the
                // prompt.
                handleExit();
                break;
            case R.id.tv_send_dynamic:
                saveChanges();
                break;
            case R.id.rl_modify_avatar:
                //修改头像
                avatarUrl = "";
                ActionSheetDialog dialog = new ActionSheetDialog(this) {
                    @Override
                    public void onFirstItemClick(View v) {
                        super.onFirstItemClick(v);
                        PhotoHelper.takePhoto(UserInfoActivity.this);
                    }

                    @Override
                    public void onSecondItemClick(View v) {
                        super.onSecondItemClick(v);
                        PhotoHelper.pickFromAlbum(UserInfoActivity.this);
                    }
                };
                dialog.setItems("上传头像", "拍照", "选择相册", R.drawable.ic_take_photo, R.drawable.ic_select_from_phone);
                dialog.show();
                break;
            case R.id.rl_modify_nick_name:
                // checkNickname does the nickname editing; the label is refreshed from the stored
                // user only when the callback reports success.
                AppPreferences.checkNickname(this, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean status, String msg, Object object) {
                        if (status) {
                            nickNameText.setText(AppPreferences.getInstance().getUser().getuNickName());
                        }
                    }
                });
                break;
            case R.id.rl_signature:
                AndroidUtils.startActivityWithExtras(this, UserSignatureEditActivity.class, null);
                break;
            case R.id.tv_bind:
                // The label is reset to match the bind state. A bound user goes to rebinding, an
                // unbound one to binding with the typed number passed as the "phone" extra.
                if (AppPreferences.getInstance().getUser().getuIsBindPhone()) {
                    bindPhoneText.setText("重新绑定");
                    AndroidUtils.startActivityWithExtras(this, ReBindPhoneActivity.class, null);
                } else {
                    bindPhoneText.setText("绑定手机");
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("phone", phoneEdit.getEditText().getText().toString().trim());
                    startActivity(intent);
                }
                break;
            case R.id.tv_male:
                // Gender taps change only the field and the label colours; the stored user changes
                // only after a successful save.
                gender = 1;
                maleText.setTextColor(getResources().getColor(R.color.red));
                femaleText.setTextColor(getResources().getColor(R.color.tips_custom));
                break;
            case R.id.tv_female:
                gender = 2;
                maleText.setTextColor(getResources().getColor(R.color.tips_custom));
                femaleText.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
    }
}
