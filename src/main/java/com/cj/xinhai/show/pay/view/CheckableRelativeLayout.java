/*
 * Keeps one checked flag for a row layout and pushes every change down the view tree and into the
 * drawable state. setChecked is the single path, and toggle goes through it too. It acts only when
 * the value really changes. It then checks or unchecks the nearest Checkable descendants and
 * rebuilds the drawable state, so that onCreateDrawableState can add state_checked. Last, it tells
 * the listener.
 */
package com.cj.xinhai.show.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that can be checked; the checked state is passed on to its Checkable children
 * (the CheckedTextViews of SubTitleView) and to its drawable state.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    /**
     * Merged into the drawable state while checked, so selectors keyed on state_checked pick their
     * checked item.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    /** 样式类型, set from SubTitleView's stv_type */
    private int type;
    private SubTitleView.OnCheckedChangedListener onCheckChangedListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnCheckChangedListener(SubTitleView.OnCheckedChangedListener listener) {
        this.onCheckChangedListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so the children are not walked again and the
        // listener hears only real changes. A listener that calls setChecked back with the new
        // value therefore stops here.
        if (this.checked != checked) {
            this.checked = checked;
            setCheckedChildren(this, checked);
            refreshDrawableState();
            if (onCheckChangedListener != null) {
                onCheckChangedListener.onCheckedChanged(this, checked);
            }
        }
    }

    private void setCheckedChildren(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A Checkable child takes the state and its own children are not visited; only groups
            // that are not Checkable are searched deeper.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                setCheckedChildren((ViewGroup) child, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for the single
        // CHECKED_STATE_SET entry.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
