/*
 * Lets an implementer hand out a support-library Fragment on request.
 */
package com.cydero.m95xiu.callback;

import android.support.v4.app.Fragment;

public interface FragmentProvider {
	public Fragment getFragment();
}
