/*
 * Lets the user edit their family's icon, name and signature, starting from the family cached in
 * AppPreferences; without one it finishes. Icon: an action sheet starts the camera or album, the
 * picture is cropped to 144x144, and the crop is saved to the PhotoHelper photo file, whose path
 * is kept in iconPath. Signature: FamilySignatureActivity opens with request code 0x2739 and its
 * result is put back into the text view. Name: a dialog checks for 3000 coins and sends its own
 * request, then stores the returned family and coin balance. saveFamilyInfo sends any changed
 * signature and the new icon bytes together in one request.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.lib.app.http.HttpClient;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ActionSheetDialog;
import com.cydero.m95xiu.View.EditableDialog;
import com.cydero.m95xiu.View.FamilyMarkView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.callback.ResultCallback;
import com.cydero.m95xiu.img.BitmapUtils;
import com.cydero.m95xiu.img.PhotoHelper;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class FamilyAlterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout familyIconLayout;
    private RelativeLayout familyNameLayout;
    private RelativeLayout familySignatureLayout;
    private LinearLayout qqTelLayout;

    private ImageView familyIconView;
    private TextView familyNameView;
    private FamilyMarkView familyBadgeView;
    private ImageView familyBadgeRightView;
    private TextView familySignatureView;

    /**
     * Empty means no new icon. It is set after a crop, cleared whenever the picker opens, and only
     * a non-empty value is uploaded by saveFamilyInfo.
     */
    private String iconPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; a null family finishes the activity without building any
        // views.
        FamilyBean familyDetail = AppPreferences.getInstance().getUser().getUserFamily();
        super.onCreate(savedInstanceState);
        if (familyDetail == null) {
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        pageName = "帮会资料修改";
        setContentView(R.layout.activity_creat_family);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitles("返回", "修改帮会资料");
        titleBar.getRightButton().setText("保存");
        titleBar.getRightButton().setOnClickListener(this);

        familyIconLayout = (RelativeLayout) findViewById(R.id.rl_family_icon);
        familyNameLayout = (RelativeLayout) findViewById(R.id.rl_family_name);
        familySignatureLayout = (RelativeLayout) findViewById(R.id.rl_family_signature);

        qqTelLayout = (LinearLayout) findViewById(R.id.ll_qq_tel);
        // The QQ/phone row in this layout is hidden and never filled in here.
        qqTelLayout.setVisibility(View.GONE);

        familyIconLayout.setOnClickListener(this);
        familyNameLayout.setOnClickListener(this);
        familySignatureLayout.setOnClickListener(this);

        familyIconView = (ImageView) findViewById(R.id.iv_family_icon);
        familyNameView = (TextView) findViewById(R.id.tv_family_name);
        familyBadgeView = (FamilyMarkView) findViewById(R.id.tv_family_badge);
        familyBadgeRightView = (ImageView) findViewById(R.id.iv_family_badge_right);
        familySignatureView = (TextView) findViewById(R.id.tv_family_signature);

        // The badge arrow is hidden and the badge row gets no click listener, so the badge can't
        // be edited on this screen.
        familyBadgeRightView.setVisibility(View.INVISIBLE);

        FamilyBean familyDetail = AppPreferences.getInstance().getUser().getUserFamily();
        familyNameView.setText(familyDetail.getFamilyName());
        familySignatureView.setText(familyDetail.getDescription());
        familyBadgeView.setMark(familyDetail.getFamilyLevel(), familyDetail.getBadgeName());
        // family_create_icon is passed as the fallback image for the family icon.
        ImageLoader.loadImage(this, familyDetail.getFamilyUrl(), familyIconView, R.drawable.family_create_icon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x2739: result of the signature editor
        if (resultCode == RESULT_OK && requestCode == 0x2739) {
            if (data != null) {
                String content = "";
                // If reading the extra throws, content stays "" and the signature view is cleared.
                try {
                    content = data.getStringExtra("content_public");
                } catch (Exception e) {
                }
                familySignatureView.setText(content);
            }
        } else if (resultCode == RESULT_OK) {
            // 100: camera, 101: album, 102: cropped image
            switch (requestCode) {
            // The camera wrote its photo to PhotoHelper's photo file, which is cropped from there;
            // with no SD card the flow stops with a toast.
            case 100:
                if (PhotoHelper.hasSdCard()) {
                    Uri uri = Uri.fromFile(PhotoHelper.getPhotoFile());
                    PhotoHelper.cropImage(this, uri, 144, 144);
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片", Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                // The album returns a content Uri in data, which goes into the same 144x144 crop.
                Uri originalUri = data.getData();
                PhotoHelper.cropImage(this, originalUri, 144, 144);
                break;
            case 102:
                // The crop returns the bitmap in the "data" extra. It is shown and written to the
                // photo file, and iconPath points there. Nothing is uploaded until saveFamilyInfo
                // runs.
                Bitmap resultBitmap = (Bitmap) data.getParcelableExtra("data");
                familyIconView.setImageBitmap(resultBitmap);
                iconPath = PhotoHelper.getPhotoFile().getAbsolutePath();
                BitmapUtils.saveBitmapToFile(resultBitmap, iconPath);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_family_icon:
            // Clearing the path first means that if the pick is cancelled, save uploads no icon
            // from an earlier crop.
            iconPath = "";

            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this) {

                @Override
                public void onFirstItemClick(View v) {
                    super.onFirstItemClick(v);
                    PhotoHelper.takePhoto(FamilyAlterActivity.this);
                }

                @Override
                public void onSecondItemClick(View v) {
                    super.onSecondItemClick(v);
                    PhotoHelper.pickFromAlbum(FamilyAlterActivity.this);
                }
            };
            actionSheetDialog.setItems("上传头像", "拍照", "选择相册", R.drawable.ic_take_photo, R.drawable.ic_select_from_phone);

            actionSheetDialog.show();
            break;
        case R.id.rl_family_name:
            EditableDialog editNoticeDialg = new EditableDialog(this) {
                @Override
                public void onConfirm(View v) {
                    super.onConfirm(v);
                    // The trimmed input goes to editFamilyName, which does the balance and
                    // duplicate checks.
                    String familyName = getInputView().getText().toString().trim();
                    editFamilyName(familyName);
                }
            };
            editNoticeDialg.getTitleView().setText("帮会名称");
            editNoticeDialg.getInputView().setHint("输入您的帮会名称");
            editNoticeDialg.getExplainView().setText("需花费3000秀币");
            // Names are limited to 7 characters; the explain text states the 3000-coin cost that
            // editFamilyName checks.
            editNoticeDialg.getInputView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
            editNoticeDialg.show();
            break;
        case R.id.rl_family_signature:
            Intent intent = new Intent(this, FamilySignatureActivity.class);
            intent.putExtra("content_public", familySignatureView.getText().toString().trim());
            startActivityForResult(intent, 0x2739);
            break;
        // A click on tv_send_dynamic sends the pending signature and icon changes.
        case R.id.tv_send_dynamic:
            saveFamilyInfo();
            break;
        }
    }

    private void editFamilyName(String name) {
        // Below 3000 coins, the recharge flow opens instead and its callback does nothing, so no
        // rename request is sent.
        if (AppPreferences.getInstance().getUser().getuCoin() < 3000) {
            AndroidUtils.showToast(this, "亲，余额不足，请先充值");
            GoodsPayHelper.payWithCoins(this, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String describe) {
                }
            });
        } else {
            String familyName = AppPreferences.getInstance().getUser().getUserFamily().getFamilyName();
            // A name equal to the cached one is rejected locally: if the family is "A" and "A" is
            // entered, the user sees 名称未修改 and no request goes out.
            if (name == null || name.equals(familyName)) {
                AndroidUtils.showToast(this, "名称未修改");
            } else {
                // This progress dialog can't be cancelled and is closed only by handleResponse.
                ProgressDialogHelper.showProgressDialog(this, null, getString(R.string.requesting), false, null);
                requestFamilyNameEdit(name);
            }
        }
    }

    /**
     * Sends uid, session_id, family_id and the new name; the server is expected to charge the
     * coins.
     */
    private void requestFamilyNameEdit(final String name) {
        HttpClient.RequestParams params = new HttpClient.RequestParams();

        String uid = "" + AppPreferences.getInstance().getUser().getuId();
        params.putString("uid", uid);

        String ssid = AppPreferences.getInstance().getUser().getuSessionId();
        params.putString("session_id", ssid);

        String familyId = AppPreferences.getInstance().getUser().getUserFamily().getId();
        params.putString("family_id", familyId);

        params.putString("name", name);

        Log.i("--family", "修改帮会名称参数：=====" + params.toString());
        ApiRequest.postJson("/app/family/familyname_edit.php", params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean isSuccess, Object obj) {
                JSONObject json = (JSONObject) obj;
                handleResponse(isSuccess, json);

            }

            public void handleResponse(boolean isSuccess, JSONObject data) {
                // The dialog is closed first, so it goes away on success, server error and network
                // failure alike.
                ProgressDialogHelper.dismissProgressDialog();
                Log.i("--family", "修改帮会名称返回数据：=====" + data.toString());
                if (isSuccess) {
                    int result = data.optInt("result");
                    if (result == 1) {
                        AndroidUtils.showToast(FamilyAlterActivity.this, "修改成功");
                        // On success, the view shows the new name and the cached family is
                        // replaced with the returned familyInfo. The coin balance is set from
                        // userInfo.gold (0 if missing) and saved, so the next rename check uses
                        // the charged balance.
                        familyNameView.setText(name);

                        FamilyBean familyDetail = FamilyBean.parseFromJson(data.optJSONObject("familyInfo"));
                        AppPreferences.getInstance().getUser().setUserFamily(familyDetail);
                        AppPreferences.getInstance().saveUser();

                        JSONObject jsonUserInfo = data.optJSONObject("userInfo");
                        int userCoin = jsonUserInfo.optInt("gold", 0);
                        AppPreferences.getInstance().getUser().setuCoin(userCoin);
                        AppPreferences.getInstance().saveUser();

                    } else {
                        // Shows the server's msg, or 修改失败 when there is none.
                        AndroidUtils.showToast(FamilyAlterActivity.this, data.optString("msg", "修改失败"));
                    }
                } else {
                    AndroidUtils.showToast(FamilyAlterActivity.this, "网络错误");
                }
            }
        });
    }

    private void saveFamilyInfo() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();

        String uid = "" + AppPreferences.getInstance().getUser().getuId();
        params.putString("uid", uid);

        String ssid = AppPreferences.getInstance().getUser().getuSessionId();
        params.putString("session_id", ssid);

        String familyId = AppPreferences.getInstance().getUser().getUserFamily().getId();
        params.putString("family_id", familyId);

        // The trimmed text is never null. It is sent as "publish" only when it differs from the
        // cached description: a cached "hi" and a view showing "hi " send nothing.
        String description = familySignatureView.getText().toString().trim();
        if (description != null) {
            String familyDescription = AppPreferences.getInstance().getUser().getUserFamily().getDescription();
            if (!description.equals(familyDescription)) {
                params.putString("publish", description);
            }
        }

        if (iconPath != null && !iconPath.equals("")) {
            ByteArrayOutputStream baos = BitmapUtils.compressFromPath(iconPath);
            if (baos != null) {
                // The upload name starts at the last slash, so it keeps the slash:
                // "/dir/photo.jpg" gives "/photo.jpg". The bytes are sent as "image" with type
                // image/jpg.
                String name = iconPath.substring(iconPath.lastIndexOf("/"));
                params.putBytes("image", new HttpClient.BinaryParam(baos.toByteArray(), name, "image/jpg"));
            }
        }

        // The request goes out even when neither the signature nor the icon changed.
        ProgressDialogHelper.showProgressDialog(this, null, getString(R.string.requesting), false, null);
        Log.i("--family", "修改帮会信息参数：=====" + params.toString());

        ApiRequest.postJson("/app/family/familygangeditinfo.php", params, new HttpClient.HttpListener() {

            @Override
            public void onHttpListener(boolean isSuccess, Object obj) {
                JSONObject json = (JSONObject) obj;
                handleResponse(isSuccess, json);

            }

            public void handleResponse(boolean isSuccess, JSONObject data) {
                ProgressDialogHelper.dismissProgressDialog();
                Log.i("--family", "修改帮会信息返回数据：=====" + data.toString());
                if (isSuccess) {
                    // A missing result defaults to -1, which counts as failure.
                    int result = data.optInt("result", -1);
                    if (result == 1) {
                        AndroidUtils.showToast(FamilyAlterActivity.this, "修改成功");

                        // On success, the in-memory family is replaced with the returned
                        // familyInfo.
                        FamilyBean familyDetail = FamilyBean.parseFromJson(data.optJSONObject("familyInfo"));
                        AppPreferences.getInstance().getUser().setUserFamily(familyDetail);
                    } else {
                        AndroidUtils.showToast(FamilyAlterActivity.this, data.optString("msg", "修改失败"));
                    }
                } else {
                    AndroidUtils.showToast(FamilyAlterActivity.this, "网络错误");
                }
            }
        });
    }
}
