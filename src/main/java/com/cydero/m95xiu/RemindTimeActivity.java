/*
 * Lets the user switch the live-start reminder on or off and pick its start and end times. The
 * switch value lives in the settings object of AppPreferences, and it decides whether the time
 * rows, dividers and explanation are visible. Each time row reloads the saved hour and minute and
 * opens a 24-hour TimePickerDialog at that time. On confirm it saves the new time (code 0 for
 * start, 1 for end) and shows it as two-digit hour:minute.
 */
package com.cydero.m95xiu;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.util.AppPreferences;

public class RemindTimeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton remindSwitch;
	private TextView startHoursText;
	private TextView endHoursText;
	private View divider1, divider2, divider3;// 分隔线
	private RelativeLayout startTimeLayout;
	private RelativeLayout endTimeLayout;
	private LinearLayout settingsExplainLayout;

	private TitleBar title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// loadSavedTimes writes into the text views that initViews finds, so initViews must run
		// first.
		initViews();
		loadSavedTimes();
		super.onCreate(savedInstanceState);
	}

	/**
	 * loadSavedTimes:读取已保存的开始和结束时间并显示. <br/>
	 */
	private void loadSavedTimes() {
		// Hours and minutes are kept as two-digit strings, e.g. 7 becomes 07. The pickers parse
		// them back with Integer.valueOf, which turns 07 into 7.
		startHour = formatTimeUnit(AppPreferences.getInstance().getStartHours());
		startMinute = formatTimeUnit(AppPreferences.getInstance()
				.getStartMinute());
		endHour = formatTimeUnit(AppPreferences.getInstance().getEndHours());
		endMinute = formatTimeUnit(AppPreferences.getInstance().getEndMinute());

		if (startHour != null && !startHour.equals("") && startMinute != null
				&& !startMinute.equals("")) {
			startHoursText.setText(startHour + ":" + startMinute);
		}

		if (endHour != null && !endHour.equals("") && endMinute != null
				&& !endMinute.equals("")) {
			endHoursText.setText(endHour + ":" + endMinute);
		}

	}

	/**
	 * Filled by loadSavedTimes. The picker for each row reads them, which is why every click
	 * reloads them first.
	 */
	private String startHour, startMinute;
	private String endHour, endMinute;

	/**
	 * 初始化控件，将保存的信息显示
	 */
	private void initViews() {
		pageName = "开播提醒设置";
		setContentView(R.layout.activity_remind);
		title = new TitleBar(this);
		title.setTitles("设置", "开播提醒");
		remindSwitch = (ImageButton) findViewById(R.id.ib_remind);
		remindSwitch.setOnClickListener(this);
		startHoursText = (TextView) findViewById(R.id.tv_start_hours);
		endHoursText = (TextView) findViewById(R.id.tv_end_hours);
		startTimeLayout = (RelativeLayout) findViewById(R.id.rl_start_time);
		endTimeLayout = (RelativeLayout) findViewById(R.id.rl_end_time);
		settingsExplainLayout = (LinearLayout) findViewById(R.id.ll_set_explain);

		divider1 = findViewById(R.id.line1);
		divider2 = findViewById(R.id.line2);
		divider3 = findViewById(R.id.line3);

		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		// A stored value of 1 means on; any other value shows the off state.
		if (1 == AppPreferences.getInstance().getSettings()
				.getSet_anchor_living_switch()) {
			setRemindEnabled(true);
		} else {
			setRemindEnabled(false);
		}

	}

	/**
	 * formatTimeUnit:小于10时在前面补0. <br/>
	 * 
	 * @return String类型
	 */
	private String formatTimeUnit(int unitTime) {
		// For example, 9 gives 09 and 10 gives 10.
		return unitTime < 10 ? "0" + unitTime : "" + unitTime;
	}

	/**
	 * Switches the image and shows or hides the two time rows, the explanation and the three
	 * dividers as one group.
	 */
	private void setRemindEnabled(boolean remind) {
		if (remind) {
			remindSwitch.setImageResource(R.drawable.on);
			startTimeLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.VISIBLE);
			settingsExplainLayout.setVisibility(View.VISIBLE);

			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);

		} else {
			remindSwitch.setImageResource(R.drawable.off);
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
			settingsExplainLayout.setVisibility(View.GONE);

			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);

		}
	}

	/**
	 * The first argument picks what is saved: 0 saves the start time, 1 the end time, and any
	 * other value saves nothing.
	 */
	private void saveTime(int startTime, int hours, int minute) {
		switch (startTime) {
		case 0:
			AppPreferences.getInstance().setStartTime(hours, minute);
			break;

		case 1:
			AppPreferences.getInstance().setEndTime(hours, minute);
			break;
		default:

			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ib_remind:// 开播提醒开关
			// Flips the stored switch. The views are updated first, then the new value is written
			// to the settings and saved.
			if (1 == AppPreferences.getInstance().getSettings()
					.getSet_anchor_living_switch()) {
				setRemindEnabled(false);
				AppPreferences.getInstance().getSettings()
						.setSet_anchor_living_switch(0);
				AppPreferences.getInstance().saveSettings();
			} else {
				setRemindEnabled(true);
				AppPreferences.getInstance().getSettings()
						.setSet_anchor_living_switch(1);
				AppPreferences.getInstance().saveSettings();
			}
			break;

		case R.id.rl_start_time:// 开始时间
			// Reloads so the picker opens at the saved start time. The last constructor argument,
			// true, selects 24-hour mode.
			loadSavedTimes();
			new TimePickerDialog(RemindTimeActivity.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Saves before updating the label, so the next click's reload sees
							// this new time.
							saveTime(0, hourOfDay, minute);
							String newStartHour = formatTimeUnit(hourOfDay);
							String newStartMinute = formatTimeUnit(minute);
							if (startHoursText != null && newStartHour != null
									&& newStartMinute != null) {
								startHoursText.setText(newStartHour + ":"
										+ newStartMinute);
							}
						}
					}, Integer.valueOf(startHour), Integer
							.valueOf(startMinute), true).show();
			break;

		case R.id.rl_end_time:// 结束时间
			// Same flow as the start row, but the end time is saved with code 1 and shown in
			// endHoursText.
			loadSavedTimes();
			new TimePickerDialog(RemindTimeActivity.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							saveTime(1, hourOfDay, minute);
							String newEndHour = formatTimeUnit(hourOfDay);
							String newEndMinute = formatTimeUnit(minute);
							if (endHoursText != null && newEndHour != null
									&& newEndMinute != null) {
								endHoursText.setText(newEndHour + ":"
										+ newEndMinute);
							}
						}
					}, Integer.valueOf(endHour), Integer.valueOf(endMinute),
					true).show();
			break;
		default:
			break;
		}

	}

}
