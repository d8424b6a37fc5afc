package com.cydero.m95xiu.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.db.bean.ShareBean;

/**
 * 用户登录信息 (user_table): the accounts logged in on this phone. A row is held in a ShareBean:
 * title = userId, content = userAccount, url = avatarUrl, image = userPwd (left empty: no password
 * is stored), type = chargeStatus, flag = showDialogState.
 */
public class PasswordDao {

	private DatabaseManager manager;
	private SQLiteDatabase db;

	public PasswordDao() {
		manager = new DatabaseManager(LokApp.getInstance());
		db = manager.getDatabase();
	}

	public ShareBean findByUid(String uid) {
		ShareBean bean = null;
		Cursor cursor = db.rawQuery("select userId, userAccount, userPwd, avatarUrl, chargeStatus, showDialogState from user_table where userId = ?",
				new String[] { uid });
		if (cursor.moveToFirst()) {
			bean = new ShareBean();
			bean.setShareTitle(cursor.getString(0));
			bean.setShareContent(cursor.getString(1));
			bean.setShareImage(cursor.getString(2));
			bean.setShareUrl(cursor.getString(3));
			bean.setShareType(cursor.getInt(4));
			bean.setShareFlag(cursor.getInt(5));
		}
		cursor.close();
		return bean;
	}

	public void insert(ShareBean bean) {
		ContentValues values = new ContentValues();
		values.put("userId", bean.getShareTitle());
		values.put("userAccount", bean.getShareContent());
		values.put("userPwd", bean.getShareImage());
		values.put("avatarUrl", bean.getShareUrl());
		values.put("chargeStatus", bean.getShareType());
		values.put("showDialogState", bean.getShareFlag());
		db.insert("user_table", null, values);
	}

	/**
	 * The new password of a saved login, written when commit() is called.
	 */
	public Update updatePassword(int uid, String password) {
		return new Update(uid, "userPwd", password);
	}

	/**
	 * The new avatar url of a saved login, written when commit() is called.
	 */
	public Update savePassword(int uid, String avatarUrl) {
		return new Update(uid, "avatarUrl", avatarUrl);
	}

	public void release() {
		manager.close();
	}

	/**
	 * One column change of one saved login. commit() writes it and releases the dao.
	 */
	public class Update {
		private String uid;
		private ContentValues values = new ContentValues();

		Update(int uid, String column, String value) {
			this.uid = String.valueOf(uid);
			values.put(column, value);
		}

		public void commit() {
			db.update("user_table", values, "userId = ?", new String[] { uid });
			release();
		}
	}
}
