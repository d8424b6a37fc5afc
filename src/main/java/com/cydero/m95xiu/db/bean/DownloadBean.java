/*
 * Carries one download's url, names, file path, state, progress and byte counts between components
 * by writing them into a Parcel. It then rebuilds them field by field in the same order. The
 * public fields are set directly by whoever builds or updates the task.
 */
package com.cydero.m95xiu.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download task, handed between DownloadTaskManager, DownloadService and the download
 * broadcast as a Parcelable. id is the game id. state: 0-3 waiting/connecting/downloading,
 * 4 paused, 6 cancelled, 7 failed, 8 finished, 9 install.
 */
public class DownloadBean implements Parcelable {

	public int id;
	public String downUrl;
	public String apkName;
	public String iconUrl;
	public String filePath;
	public int state;
	public int progress;
	/**
	 * Byte counts are longs, so files above 2 GB (past Integer.MAX_VALUE bytes) still fit.
	 */
	public long completeSize;
	public long totalSize;
	public boolean autoInstall;
	public boolean notifyProgress;
	public boolean showNotification;

	public DownloadBean() {
	}

	/**
	 * The reads must follow writeToParcel's order exactly (id, four strings, state, progress, two
	 * longs, flags); a field added in one place must be added at the same position in the other.
	 */
	protected DownloadBean(Parcel in) {
		id = in.readInt();
		downUrl = in.readString();
		apkName = in.readString();
		iconUrl = in.readString();
		filePath = in.readString();
		state = in.readInt();
		progress = in.readInt();
		completeSize = in.readLong();
		totalSize = in.readLong();
		// The length 3 must match the array writeToParcel writes, or the flags cannot be read
		// back.
		boolean[] flags = new boolean[3];
		in.readBooleanArray(flags);
		autoInstall = flags[0];
		notifyProgress = flags[1];
		showNotification = flags[2];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(downUrl);
		dest.writeString(apkName);
		dest.writeString(iconUrl);
		dest.writeString(filePath);
		dest.writeInt(state);
		dest.writeInt(progress);
		dest.writeLong(completeSize);
		dest.writeLong(totalSize);
		// The three flags travel as one boolean array, in the order the constructor unpacks them.
		dest.writeBooleanArray(new boolean[] { autoInstall, notifyProgress, showNotification });
	}

	@Override
	public int describeContents() {
		// No file descriptors are held, so no special contents flag is needed.
		return 0;
	}

	/**
	 * Android looks up this CREATOR field by name to rebuild the object, and to size arrays of it,
	 * on the receiving side.
	 */
	public static final Creator<DownloadBean> CREATOR = new Creator<DownloadBean>() {
		@Override
		public DownloadBean createFromParcel(Parcel in) {
			return new DownloadBean(in);
		}

		@Override
		public DownloadBean[] newArray(int size) {
			return new DownloadBean[size];
		}
	};
}
