/*
 * Renders one reward-box tier as a pager page: type 1, 2 or 3 selects a bronze, silver or gold
 * image, level band, fixed reward counts, whether the wealth row shows, and which arrows appear.
 * The fetched box passed in the arguments decides the distribute button: it is shown, with text
 * for the box's state, only when the box has a non-zero id and its type equals this page's type;
 * otherwise the page is grayed out. Arrow taps go to the listener as direction 1 (left) or 2
 * (right), and the button opens FamilyRewardAssActivity.
 */
package com.cydero.m95xiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyRewardAssActivity;
import com.cydero.m95xiu.bean.FamilyMassRewardBoxBean;

public class FamilyRewardBoxFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;
	private View topView;
	private ImageView boxImage;
	private TextView boxName;
	private TextView boxExplain;
	private TextView diamondVipNumber;
	private LinearLayout wealthLayout;
	private TextView wealthLabel;
	private TextView wealthNumber;
	private TextView svipNumber;
	private Button distributeButton;
	private LinearLayout contentLayout;
	private ImageButton rightButton;
	private ImageButton leftButton;

	private FamilyMassRewardBoxBean box;
	/**
	 * Tier of this page, 1 to 3; 0 when the arguments lack it, in which case initContent leaves
	 * the layout as inflated.
	 */
	private int type;
	private Context context;
	/**
	 * Set directly on the instance in newInstance rather than stored in the arguments; the arrow
	 * handlers check it for null before use.
	 */
	private OnPageSwitchListener listener;

	public static FamilyRewardBoxFragment newInstance(
			FamilyMassRewardBoxBean bean, int type,
			OnPageSwitchListener listener) {
		final FamilyRewardBoxFragment f = new FamilyRewardBoxFragment();

		final Bundle args = new Bundle();
		// The bean may be null; it goes into the arguments as a Serializable.
		args.putSerializable("box_bean", bean);
		args.putInt("type", type);
		f.setArguments(args);
		f.setListener(listener);
		return f;
	}

	private void setListener(OnPageSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			box = (FamilyMassRewardBoxBean) b.getSerializable("box_bean");
			type = b.getInt("type");
		}
		// The activity kept here supplies the resources for the colors used by the setters below.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.family_mass_reward_box, null);
		bindViews();
		return rootView;
	}

	private void bindViews() {
		topView = rootView.findViewById(R.id.v_top);
		boxImage = (ImageView) rootView.findViewById(R.id.iv_box);
		boxName = (TextView) rootView.findViewById(R.id.tv_box_name);
		boxExplain = (TextView) rootView.findViewById(R.id.tv_box_explian);
		diamondVipNumber = (TextView) rootView
				.findViewById(R.id.tv_diamond_vip_number);
		wealthLayout = (LinearLayout) rootView.findViewById(R.id.ll_wealth);
		wealthLabel = (TextView) rootView.findViewById(R.id.tv_wealth);
		wealthNumber = (TextView) rootView.findViewById(R.id.tv_wealth_number);
		svipNumber = (TextView) rootView.findViewById(R.id.tv_svip_number);
		distributeButton = (Button) rootView.findViewById(R.id.btn_disctribut);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_box_content);
		rightButton = (ImageButton) rootView.findViewById(R.id.ib_right);
		leftButton = (ImageButton) rootView.findViewById(R.id.ib_left);
		
		distributeButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		initContent();
	}

	@Override
	public void onClick(View v) {
		int visibility = v.getVisibility();
		// Ignores clicks on views that are gone, such as an arrow hidden at either end of the
		// pager.
		if(visibility == View.GONE){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_disctribut:
			Intent intent=new Intent(getActivity(),FamilyRewardAssActivity.class);
			// Starts the activity only when the system can resolve the intent.
			if(intent.resolveActivity(getActivity().getPackageManager())!=null){
				startActivity(intent);
			}
			break;
		
		case R.id.ib_right:
			if(listener!=null){
				// Right is direction 2, which moves the parent pager one page forward, toward
				// bronze.
				listener.onPageSwitch(2);
			}
			break;

		case R.id.ib_left:
			if(listener!=null){
				listener.onPageSwitch(1);
			}
			break;
		default:
			break;
		}
	}

	private void initContent() {
		if(type==0){
			return;
		}
		// The tier display is applied first, then the button and background that depend on the
		// fetched box.
		applyBoxType(type);
		updateButton(box);
	}

	private void applyBoxType(int boxType) {

		switch (boxType) {
		case 1:
			setBoxImage(R.drawable.iv_bronze_box);
			setBoxName("青铜宝箱");
			setBoxExplain("40~59");
			// Arguments are the diamond VIP, wealth and SVIP counts; bronze sets the wealth count
			// to 0 and hides its row.
			setRewardNumbers(1, 0, 5);
			setWealthVisible(false);
			break;

		case 2:
			setBoxImage(R.drawable.iv_silver_box);
			setBoxName("白银宝箱");
			setBoxExplain("60~79");
			setRewardNumbers(1, 3, 10);
			setWealthVisible(true);
			setWealthText("5000");
			break;
			
		case 3:
			setBoxImage(R.drawable.iv_gold_box);
			setBoxName("黄金宝箱");
			setBoxExplain("80~99");
			setRewardNumbers(3, 3, 15);
			setWealthVisible(true);
			setWealthText("10000");
			break;

		default:
			break;
		}
		updateArrows(boxType);
	}

	private void updateButton(FamilyMassRewardBoxBean bean) {
		// With no box, a box id of 0, or a box type other than this page's type, the button is
		// hidden while keeping its space and the gray no-content styling is used.
		if(bean==null||bean.getBoxId()==0||bean.getBoxType()!=type){
			distributeButton.setVisibility(View.INVISIBLE);
			setHasContent(false);
			return;
		}
		setHasContent(true);
		distributeButton.setVisibility(View.VISIBLE);
		// Obtained but not yet distributed: the host is offered distribution and other members are
		// told the host can distribute; otherwise the box is fully distributed and the text offers
		// viewing.
		if(bean.isBoxUnDestribusted()){
			if(bean.isFamilyHost()){
				distributeButton.setText("已获得 去分配");
			}else{
				distributeButton.setText("已获得 帮主可分配");
			}
		}else{
			distributeButton.setText("已分配完 去查看");
		}
	}

	private void setHasContent(boolean hasContent) {
		if(hasContent){
			topView.setBackgroundColor(context.getResources().getColor(R.color.family_mass_reward_box_content_bg_color));
			contentLayout.setBackgroundResource(R.drawable.family_mass_reward_box_has_content_bg);
		}else{
			topView.setBackgroundColor(context.getResources().getColor(R.color.gray_1));
			contentLayout.setBackgroundResource(R.drawable.family_mass_reward_box_no_content_bg);
		}
	}

	private void setBoxImage(int resId) {
		boxImage.setImageResource(resId);
	}

	private void setBoxName(String name) {
		boxName.setText(name);
	}

	private void setBoxExplain(String explain) {
		SpannableString sp = new SpannableString(explain);
		// The level band is colored and followed by the plain text 级帮会专属.
		sp.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.family_mass_reward_box_family_level_number_tv_color)),
				0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder builder = new SpannableStringBuilder(sp);
		builder.append(" 级帮会专属");
		boxExplain.setText(builder);
	}

	private void setRewardNumbers(int diamond, int wealth, int svip) {
		setNumberText(diamondVipNumber, diamond + "");
		setNumberText(wealthNumber, wealth + "");
		setNumberText(svipNumber, svip + "");
	}

	private void setNumberText(TextView tv, String number) {
		// Each count is colored and followed by the unit 份, which stays unstyled.
		SpannableString sSpannableString = new SpannableString(number);
		sSpannableString
				.setSpan(
						new ForegroundColorSpan(
								context.getResources()
										.getColor(
												R.color.family_mass_reward_box_content_number_tv_color)),
						0, sSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				sSpannableString);
		builder.append(" 份");
		tv.setText(builder);
	}

	private void setWealthVisible(boolean b) {
		if(b){
			wealthLayout.setVisibility(View.VISIBLE);
		}else{
			wealthLayout.setVisibility(View.GONE);	
		}
	}

	/**
	 * Writes the label with the given value after a space, for example 财富值 5000; the count itself
	 * goes to wealthNumber.
	 */
	private void setWealthText(String s) {
		StringBuilder sb = new StringBuilder();
		sb.append("财富值").append(" ").append(s);
		wealthLabel.setText(sb);
	}

	private void updateArrows(int boxType) {
		
		// Bronze (last page) shows only the left arrow, gold (first page) only the right, silver
		// both; other types leave the arrows as inflated.
		switch (boxType) {
		case 1:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			break;
			
		case 2:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			break;
			
		case 3:
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/** Direction 1 switches to the left page, 2 to the right page. */
	public static interface OnPageSwitchListener{
		public void onPageSwitch(int direction);
	}
}
