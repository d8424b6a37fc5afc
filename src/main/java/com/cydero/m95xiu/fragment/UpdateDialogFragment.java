/*
 * Displays an app update offer built from an update JSON object and lets the user cancel or
 * update. setUpdateInfo must supply the JSON before the view is built. The object is also written
 * to the saved state and read back in onCreate, so the dialog can be rebuilt. Pressing update
 * first tries to install an APK already on disk and falls back to a download only when none is
 * valid. Every dismissal records today's check in the "update" preferences.
 */
package com.cydero.m95xiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.DownloadTaskManager;
import com.cydero.m95xiu.util.DownloadUtil;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: UpdateDialogFragment
 * @Package com.cydero.m95xiu.fragment
 */
public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Source of every displayed and downloaded value: upgrade_date, name, upgrade_content, version
     * and data.
     */
    private JSONObject updateInfo;

    private TextView contentView;

    public UpdateDialogFragment() {
        // The frameless style with DialogTheme is set in the constructor, so it applies before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when nothing was set directly, so a value given through setUpdateInfo wins
        // over saved state. A corrupt saved string is logged and leaves updateInfo null.
        if (updateInfo == null && savedInstanceState != null) {
            String saved = savedInstanceState.getString("update_info");
            if (saved != null) {
                try {
                    updateInfo = new JSONObject(saved);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (updateInfo != null) {
            outState.putString("update_info", updateInfo.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container);
        // The 2x2 size is replaced at once: on a 1080x1920 screen the view becomes 864 wide and
        // 960 tall.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(2, 2);
        params.width = (int) (AndroidUtils.getScreenWidth(getContext()) * 0.8);
        params.height = (int) (AndroidUtils.getScreenHeight(getContext()) * 0.5);
        view.setLayoutParams(params);

        contentView = (TextView) view.findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long update content scroll inside the fixed-height text
        // view.
        contentView.setMovementMethod(new ScrollingMovementMethod());
        contentView.setText(String.format("更新日期：%s\n更新版本：%s\n更新内容：\n%s", updateInfo.optString("upgrade_date"),
                updateInfo.optString("name"), updateInfo.optString("upgrade_content")));
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_update).setOnClickListener(this);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_update:
                // 检查是否有了安装包
                boolean installFinish = installDownloadedApk();
                // 如果没有安装包就去下载apk
                if(!installFinish)
                    downloadApk(updateInfo.optString("data", ""));
                // The dialog closes after either the install or the download has been started.
                dismiss();
                break;
            default:break;
        }
    }

	private boolean installDownloadedApk() {
        boolean install = false;
        // The local file name is the app name followed by the version, the same name given to the
        // download task, so a finished download is found here next time.
        String localFile = DownloadUtil.getApkPath(getString(R.string.app_name) +  updateInfo.optString("version"));
        if (AndroidUtils.isArchiveValid(getContext(), localFile)) {
            AndroidUtils.installApk(getContext(), new File(localFile));
            install = true;
        } else {
            install = false;
        }
        return install;
    }

    private void saveTodayCheck() {
        Calendar today = Calendar.getInstance();
        // Calendar.DATE stores only the day of the month, 1 to 31, together with a flag that a
        // check happened.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("update",
                Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putInt("today", today.get(Calendar.DATE))
                .putBoolean("isCheckToday", true)
                .apply();
    }

    public void setUpdateInfo(JSONObject updateInfo) {
        this.updateInfo = updateInfo;
    }

    private void downloadApk(String path) {
        if (path != null) {
            try {
                // 下载最新版本
                AppLog.verbose("bb", "start download verdion");
                // Any failure while creating or adding the task is logged, and the dialog still
                // dismisses.
                new DownloadTaskManager(getContext())
                        .addDownloadTask(0,
                                getString(R.string.app_name) +  updateInfo.optString("version"),
                                getContext().getPackageName(),
                                null,
                                path,
                                true,
                                true,
                                true);
            } catch (Exception e) {
                AppLog.error("Exception", "MainActivityUpdateDlgException: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Saving here means cancel, update and any other dismissal all count as today's check.
        saveTodayCheck();
        super.onDismiss(dialog);
    }
}
