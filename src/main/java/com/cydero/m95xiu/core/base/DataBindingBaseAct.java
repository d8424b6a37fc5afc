/*
 * Base activity that, in onCreate, sets the content view from getLayoutId through DataBindingUtil
 * and keeps the generated binding in binding for subclasses to use after super.onCreate.
 */
package com.cydero.m95xiu.core.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;

import com.cydero.m95xiu.BaseActivity;

public abstract class DataBindingBaseAct<T extends ViewDataBinding> extends BaseActivity{



	public  T binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, getLayoutId());
	}


	public abstract int getLayoutId();

}
