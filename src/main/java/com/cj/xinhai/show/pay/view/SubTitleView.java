/*
 * Builds a checkable item with a title and a subtitle. It inflates a layout whose root is a
 * checkable container, styles the two text views from XML attributes, and passes check-state calls
 * on to that container. The constructors that take attributes read them into fields first, and
 * then init applies them. The context-only constructor skips reading, so every field keeps its
 * zero, null or false default and the layout's own values stay.
 */
package com.cj.xinhai.show.pay.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cj.xinhai.show.pay.R;

/**
 * 带子标题的自定义view
 * 
 */
public class SubTitleView extends FrameLayout {
	/**
	 * The root of the inflated layout. All checked state lives here, and the toggle and check
	 * methods pass their calls to it.
	 */
	private CheckableRelativeLayout mParent;
	private CheckedTextView tv_title;
	private CheckedTextView tv_sub_title;
	private Drawable stv_outer_bg;//外层图片
	private String stv_sub_title_text;
	/** 子标题可以设置大小 单位为像素 */
	private float stv_sub_title_text_size;
	private ColorStateList stv_sub_title_text_color;

	private String stv_title_text;
	private float stv_title_text_size;
	private ColorStateList stv_title_text_color;

	/**子标题的上边距 单位为像素**/
	private int stv_title_extra;
	/**当前样式**/
	private int type;
	/**默认状态**/
	private boolean checkDefault;

	public SubTitleView(Context context) {
		super(context);
		init();
	}

	public SubTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This must run before init, because init reads the fields that this fills.
		initAttrs(context, attrs);
		init();
	}

	public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
		init();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SubTitleView);

		stv_title_text = a.getString(R.styleable.SubTitleView_stv_title_text);
		// Zero here means "not set", and init then keeps the layout's own size. The value is
		// already in pixels: for example, 14sp at a scaled density of 2 gives 28. That is why init
		// applies it with COMPLEX_UNIT_PX.
		stv_title_text_size = a.getDimension(R.styleable.SubTitleView_stv_title_text_size, 0);
		stv_title_text_color = a.getColorStateList(R.styleable.SubTitleView_stv_title_text_color);

		stv_sub_title_text = a.getString(R.styleable.SubTitleView_stv_sub_title_text);
		stv_sub_title_text_size = a.getDimension(R.styleable.SubTitleView_stv_sub_title_text_size, 0);
		stv_sub_title_text_color = a.getColorStateList(R.styleable.SubTitleView_stv_sub_title_text_color);
		stv_outer_bg = a.getDrawable(R.styleable.SubTitleView_stv_outer_bg);
		stv_title_extra = a.getDimensionPixelOffset(R.styleable.SubTitleView_stv_title_extra, 0);
		// The sentinel -1 means no style was given, so the container's type is left as it is.
		type = a.getInt(R.styleable.SubTitleView_stv_type, -1);
		checkDefault = a.getBoolean(R.styleable.SubTitleView_stv_check, false);
		a.recycle();
	}

	private void init() {
		// With this view as the root, the layout is attached inside this frame and the frame
		// itself is returned. Child 0 is therefore the layout's root.
		ViewGroup parent = (ViewGroup) inflate(getContext(), R.layout.view_subtitleview, this);// this关键
		mParent = (CheckableRelativeLayout) parent.getChildAt(0);
		if (stv_outer_bg != null)
			mParent.setBackgroundDrawable(stv_outer_bg);
		if(type != -1)	mParent.setType(type);
		// This is always applied, so without an attribute the item starts unchecked.
		mParent.setChecked(checkDefault);//设置默认选中状态
		tv_title = (CheckedTextView) mParent.findViewById(R.id.tv_title);
		if (!TextUtils.isEmpty(stv_title_text))
			tv_title.setText(stv_title_text);
		if (stv_title_text_size != 0)
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,stv_title_text_size);
		if (stv_title_text_color != null)
			tv_title.setTextColor(stv_title_text_color);

		tv_sub_title = (CheckedTextView) mParent.findViewById(R.id.tv_sub_title);
		if (!TextUtils.isEmpty(stv_sub_title_text))
			tv_sub_title.setText(stv_sub_title_text);
		if (stv_sub_title_text_size != 0)
			tv_sub_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,stv_sub_title_text_size);
		if (stv_sub_title_text_color != null)
			tv_sub_title.setTextColor(stv_sub_title_text_color);
		if (stv_title_extra != 0) {
			// The cast requires the subtitle's parent in the layout to be a LinearLayout. The
			// margin is changed in place while still inside the constructor, before the first
			// layout pass.
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) tv_sub_title.getLayoutParams();
			l.setMargins(0, stv_title_extra, 0, 0);
		}
	}

	/**
	 * 切换父布局选中状态
	 */
	public void toggle() {
		if (mParent != null)
			mParent.toggle();
	}

	public CheckableRelativeLayout getCheckableParent() {
		return mParent;
	}

	public boolean isChecked() {
		if (mParent == null)
			return false;
		return mParent.isChecked();
	}

	public void setChecked(boolean checked) {
		if (mParent != null)
			mParent.setChecked(checked);
	}

	public void setMainText(String text) {
		if (tv_title != null)
			tv_title.setText(text);
	}

	public void setSubText(String text) {
		if (tv_sub_title != null)
			tv_sub_title.setText(text);
	}

	/**
	 * The listener is stored on the container, which reports later changes to the checked state.
	 */
	public void setOnCheckChangedListener(OnCheckedChangedListener onCheckChangedListener) {
		if (mParent != null)
			mParent.setOnCheckChangedListener(onCheckChangedListener);
	}

	/**
	 * The callback receives the container itself and its new checked state.
	 */
	public interface OnCheckedChangedListener {
		void onCheckedChanged(CheckableRelativeLayout checkableParent, boolean isChecked);
	}

}
