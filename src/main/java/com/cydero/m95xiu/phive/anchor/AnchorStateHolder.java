/*
 * Holds a lazily created, static map from anchor uid to a pending state and level; putState
 * records an entry, and applyState copies it onto a BaseUserBean once, then deletes it.
 */
package com.cydero.m95xiu.phive.anchor;

import android.util.SparseArray;

import com.cydero.m95xiu.bean.BaseUserBean;

public class AnchorStateHolder {

	private static SparseArray<AnchorState> anchorStates = null;

	public static void putState(int uid, AnchorState state) {
		states().put(uid, state);
	}

	private static AnchorState getState(int uid) {
		return states().get(uid);
	}

	public static void applyState(BaseUserBean ub) {
		AnchorState state = getState(ub.anchorId);
		if (state != null) {
			ub.setAnchorState(state);
			// Deleting after use means a repeat applyState for the same anchor does nothing until
			// putState stores a new entry.
			removeState(ub.anchorId);
		}
	}

	public static void removeState(int uid) {
		states().remove(uid);
	}

	private static SparseArray<AnchorState> states() {
		if (anchorStates == null) {
			anchorStates = new SparseArray<>();
		}
		return anchorStates;
	}

	public static class AnchorState {
		public int state; // 主播状态
		public int level; // 主播等级

		public AnchorState(int state, int level) {
			this.state = state;
			this.level = level;
		}
	}

}
