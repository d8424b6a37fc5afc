/*
 * Lets the user edit a family's announcement. The current text arrives in the "content_public"
 * extra, is shown pre-selected, and is limited to 50 characters. On save, non-empty text that
 * differs from the original is posted with the user's uid, session and family id. When the server
 * answers result 1, the returned family info replaces the stored user's family and is saved. The
 * trimmed text is then returned to the caller under the same "content_public" key with RESULT_OK.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.MaxLengthWatcher;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONObject;

/**
 * 帮会公告编辑页面
 *
 */
public class FamilySignatureActivity extends BaseActivity {

	private TitleBar titleBar;
	private EditText contentInput;
	private TextView limitText;// 限制字符数文字显示
	/**
	 * May be null if the caller passed no extra; it both pre-fills the input and decides whether
	 * saving is needed.
	 */
	private String originalContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取当前帮会公告数据
		if (getIntent() != null) {
			originalContent = getIntent().getStringExtra("content_public");
		}
		initViews();
	}
	
	private void initViews() {
		pageName = "帮会公告修改";
		setContentView(R.layout.activity_user_signature_edit);
		
		contentInput = (EditText) findViewById(R.id.edit_content);
		contentInput.setHint("限50个字内（可不填）");// 设置输入框默认字符提示
		if (!TextUtils.isEmpty(originalContent)) { // 设置该帮会公告原有内容
			contentInput.setText(originalContent);
		}
		// 获取焦点
		contentInput.setFocusable(true);
		// The length filter blocks input beyond 50 characters, the same limit MaxLengthWatcher
		// counts against.
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });//禁止输入超过50个字
		// The cursor is moved to the end and then all the text is selected, so typing replaces the
		// old announcement in one go.
		contentInput.setSelection(contentInput.length());// 设置焦点到最后
		contentInput.selectAll();

		titleBar = new TitleBar(this);
		titleBar.setTitles("取消", "编辑帮会公告");
		titleBar.getRightButton().setText("保存");
		titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentInput.getText().toString().trim();

				// 对输入框内容进行校验
				if (TextUtils.isEmpty(content)) {
					AndroidUtils.showToast(FamilySignatureActivity.this, "内容不能为空");
				} else if (!content.equals(originalContent)) {
					saveSignature();// 提交数据
				} else { // 内容相同不做改动直接返回上个页面
					AndroidUtils.showToast(FamilySignatureActivity.this,"内容没变不需保存");
					finish();
				}
			}
		});
		// 显示允许字数
		limitText = (TextView) findViewById(R.id.tv_world_limit);
		// The counter starts at 50 whatever text was pre-filled, and changes only when
		// MaxLengthWatcher calls onRemainingChanged.
		updateLimitText(50);

		contentInput.addTextChangedListener(new MaxLengthWatcher(contentInput, 50) {
			@Override
			public void onRemainingChanged(int remaining) {
				// The toast appears whenever the count reaches zero, and the counter text is still
				// updated after it.
				if (remaining <= 0) {
					AndroidUtils.showToast(FamilySignatureActivity.this, "亲，字数不能再多了");
				}
				updateLimitText(remaining);
			}
		});
	}

	private void updateLimitText(int remaining) {
		limitText.setText("您还能输入" + remaining + " 个字");
	}
	
	// 返回结果并关闭页面
	private void saveSignature() {
		RequestParams params = new RequestParams();
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
		// The family id comes from the stored user's family, not from the intent.
		params.putString("family_id", AppPreferences.getInstance().getUser().getUserFamily().getId());
		params.putString("publish", contentInput.getText().toString().trim());
		ApiRequest.postJson("/app/family/familygangeditinfo.php", params,new HttpListener() {

			@Override
			public void onHttpListener(boolean isSuccess, Object obj) {
				onResponse(isSuccess, (JSONObject) obj);
			}

			public void onResponse(boolean isSuccess, JSONObject obj) {
				AppLog.info("family", "----------帮会公告---" + obj.toString());
				if (isSuccess) {// 网络状态正常时
					// Only result 1 counts as success; a missing result defaults to -1.
					if (obj.optInt("result", -1) == 1) {
						AndroidUtils.showToast(FamilySignatureActivity.this, "修改帮会公告成功");
						/* 更新本地数据 */
						FamilyBean family = FamilyBean.parseFromJson(obj.optJSONObject("familyInfo"));
						// The stored user is replaced and saved only when familyInfo parses, so a
						// reply without it leaves the local family data as it was.
						if (family != null) {
							AppPreferences.getInstance().getUser().setUserFamily(family);
							AppPreferences.getInstance().saveUser();
						}
						
						if (contentInput != null) {
							String content = contentInput.getText().toString().trim();
							// The caller gets the trimmed text the user typed, not text taken from
							// the server reply.
							Intent intent = new Intent();
							intent.putExtra("content_public", content);
							setResult(RESULT_OK, intent);
						}
						finish();
					} else {// 返回码不为1而提示信息
						// Shows the server's msg if there is one, or the default failure text
						// otherwise.
						AndroidUtils.showToast(FamilySignatureActivity.this, obj.optString("msg", "修改失败"));
					}
				} else {
					AndroidUtils.showToast(FamilySignatureActivity.this, "网络错误");
				}
			}
		});
	}
}
