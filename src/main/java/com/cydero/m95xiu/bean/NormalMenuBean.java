/*
 * Describes one menu cell by name, icon and whether it is a downloadable unit. The item type is
 * derived once in the constructor from remoteUnit and never changes. Only the update listener can
 * be changed after construction.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.reciver.DownloadReceiver;

/**
 * 业务描述: 菜单格子Bean. A remote unit (a module that is downloaded, e.g. 95斗地主) is shown as a
 * DOWNLOAD item with a progress view; every other menu is a NORMAL item.
 */
public class NormalMenuBean {

	public enum ItemType {
		NORMAL, DOWNLOAD
	}

	private String menuName;		// 菜单名称
	private int menuResId;			// 菜单图标
	private boolean remoteUnit;		// 是否需下载的模块
	private int unitId;				// 模块id
	private ItemType itemType;
	/**
	 * Null until setUpdateListener is called; each call replaces the listener held here.
	 */
	private DownloadReceiver.DownloadListener updateListener;	// 当前绑定的下载进度监听

	public NormalMenuBean(String menuName, int menuResId) {
		// A plain menu: not remote, unit id 0, and therefore NORMAL.
		this(menuName, menuResId, false, 0);
	}

	public NormalMenuBean(String menuName, int menuResId, boolean remoteUnit, int unitId) {
		this.menuName = menuName;
		this.menuResId = menuResId;
		this.remoteUnit = remoteUnit;
		this.unitId = unitId;
		// The only place the type is set, so it always agrees with remoteUnit; for example, (name,
		// icon, true, 3) gives DOWNLOAD.
		this.itemType = remoteUnit ? ItemType.DOWNLOAD : ItemType.NORMAL;
	}

	public String getMenuName() {
		return menuName;
	}

	public int getMenuResId() {
		return menuResId;
	}

	public boolean isRemoteUnit() {
		return remoteUnit;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public DownloadReceiver.DownloadListener getUpdateListener() {
		return updateListener;
	}

	public void setUpdateListener(DownloadReceiver.DownloadListener updateListener) {
		this.updateListener = updateListener;
	}
}
