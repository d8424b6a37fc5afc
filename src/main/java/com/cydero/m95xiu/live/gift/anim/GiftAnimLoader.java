/*
 * Keeps one gift-animation zip downloaded and unpacked, with its progress stored in a single
 * CacheTable row keyed zip_gift_anim. The ActivityBean fields are reused: startTime holds bytes
 * downloaded, endTime the total length, title the zip URL and status the version. start defers
 * checkAndDownload by two seconds. That check downloads on a worker thread when the stored
 * progress is incomplete, re-extracts when the tag is missing, and otherwise just finishes. The
 * downloading flag and the pending URL are static and shared by all instances, so a replacement
 * asked for mid-download waits until finishDownloading runs.
 */
package com.cydero.m95xiu.live.gift.anim;

import android.os.Handler;

import com.cydero.m95xiu.callback.LifecycleCallback;
import com.cydero.m95xiu.db.dao.CacheTable;
import com.cydero.m95xiu.db.DatabaseManager;
import com.cydero.m95xiu.db.bean.ActivityBean;
import com.cydero.m95xiu.live.gift2.ResourcePathManager;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import java.io.File;
import java.io.IOException;

public class GiftAnimLoader {
	/**
	 * Static, so a second start from any instance is ignored until finishDownloading clears it.
	 */
	private static boolean downloading = false;
	private LifecycleCallback listener;
	private Handler handler = new Handler();
	private int progressCount = 0; //下载进度计数，达到20次，记录一次
	private GiftAnimDownloader downloader;
	private ActivityBean cacheEntry;
	private String fileUrl;
	private static String pendingUrl; //下载过程中收到的新zip地址
	private static int pendingVersion;

	/**
	 * Receives GiftAnimDownloader callbacks on the worker thread and mirrors progress into
	 * cacheEntry.
	 */
	private GiftAnimDownloader.Listener callback = new GiftAnimDownloader.Listener() {
		@Override
		public void onPrepare() {
			//从数据库读取下载记录
			cacheEntry = loadEntry();
		}

		@Override
		public void onSizeReceived(boolean result, long contentLength) {
			//文件的大小
			if (result) {
				// saveEntry resets startTime to 0 when this length differs from the stored one, so
				// a changed file restarts from the beginning.
				cacheEntry.setEndTime(contentLength);
				saveEntry();
			}
		}

		@Override
		public long[] getResumeRange() {
			//断点续传
			return new long[]{//起始位置和结束位置
					cacheEntry.getStartTime(), cacheEntry.getEndTime()
			};
		}

		@Override
		public void onBytesRead(long bytes) {
			//更新下载进度
			cacheEntry.setStartTime(cacheEntry.getStartTime() + bytes);
			progressCount++;
			// Saving every 20th chunk limits database writes; with 4096-byte reads, at most about
			// 20 × 4096 bytes are fetched again after an interruption.
			if (progressCount >= 20) {
				progressCount = 0;
				saveEntry();
			}
		}

		@Override
		public void onDownloadFinished(boolean result) {
			if (result) {
				progressCount = 0;
				//下载完成，进度置为文件大小
				cacheEntry.setStartTime(cacheEntry.getEndTime());
				//保存最终下载进度
				saveEntry();
				//解压缩文件，删除旧文件，删除旧目录结构，重新解压
				extractAndInstall();
				AppLog.info("xxxx","下载成功");
			} else {
				AppLog.info("xxxx","下载失败");
			}
		}
	};

	public void setListener(LifecycleCallback listener) {
		this.listener = listener;
	}

	/**
	 * Reads the stored row, or creates one, so fileUrl is the last recorded URL; on a first run
	 * that URL is null because createEntry copies fileUrl before it is set.
	 */
	public GiftAnimLoader()
	{
		downloader = new GiftAnimDownloader(callback);
		cacheEntry = loadEntry();
		fileUrl = cacheEntry.getTitle();
	}
	
	private ActivityBean createEntry() {
		ActivityBean entry = new ActivityBean();
		entry.setUrl("zip_gift_anim");
		entry.setStartTime(0);
		entry.setEndTime(0);
		entry.setTitle(fileUrl);
		entry.setStatus(0);
		return entry;
	}
	
	private File getCacheFile() {
		File file = new File(ResourcePathManager.getInstance().getGiftZipPath());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Writes cacheEntry back, updating in place only when the stored row has the same endTime;
	 * otherwise progress is zeroed and the row is replaced.
	 */
	private void saveEntry() {
		if (cacheEntry != null) {
			//把当前的下载文件的进度保存
			CacheTable cacheTable = DatabaseManager.getInstance().getCacheTable();
			if (cacheTable.getCount() > 0) {
				ActivityBean temp = cacheTable.query("zip_gift_anim");
				if (temp != null) {
					if (cacheEntry.getEndTime() == temp.getEndTime()) {
						cacheTable.update(cacheEntry);
					} else {
						//说明文件更新了
						cacheEntry.setStartTime(0);
						cacheTable.delete("zip_gift_anim");
						cacheTable.insert(cacheEntry);
					}
				} else {
					//数据库中没有记录
					cacheEntry.setStartTime(0);
					cacheTable.delete("zip_gift_anim");
					cacheTable.insert(cacheEntry);
				}
			} else {
				cacheEntry.setStartTime(0);
				cacheTable.delete("zip_gift_anim");
				cacheTable.insert(cacheEntry);
			}
		}
	}
	
	private boolean isCacheValid(ActivityBean cacheEntry) {
		if (cacheEntry != null) {
			//连当前文件都不存在，那么重新下载
			File file = new File(ResourcePathManager.getInstance().getGiftZipPath());
			// A missing zip resets the stored progress to 0/0 and falls through to false, so a
			// full download follows.
			if (!file.exists() || !file.isFile()) {
				this.cacheEntry = loadEntry();
				this.cacheEntry.setStartTime(0);
				this.cacheEntry.setEndTime(0);
				saveEntry();
			} else {
				long endTime = cacheEntry.getEndTime();
				long startTime = cacheEntry.getStartTime();
				// Complete only when both values are positive and progress has reached the length,
				// e.g. start 5000 and end 5000.
				if (endTime > 0 && startTime > 0 && endTime <= startTime) {
					return true;
				}
			}
		}
		return false;
	}

	private void extractAndInstall() {
		try {
			//删除旧文件
			File giftUnzipDir = new File(ResourcePathManager.getInstance().getGiftUnzipDir());
			ResourcePathManager.getInstance().deleteRecursively(giftUnzipDir);
			try {
				//解压新文件
				ZipUtils.unzip(ResourcePathManager.getInstance().getGiftZipPath(), ResourcePathManager.getInstance().getGiftUnzipDir());
				//更新GiftTag
				ResourcePathManager.getInstance().createGiftTag();
				//通知解压成功
				if (listener != null) {
					listener.onShow();
				}
			} catch (Exception e) {
				if (listener != null) {
					listener.onHide();
				}
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void start()
	{
		if(!downloading)
		{
			downloading = true;
			if (handler != null) {
					// checkAndDownload runs two seconds later on the thread of this Handler's
					// looper.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkAndDownload();
						}
					}, 2000);
			}else {
				checkAndDownload();
			}
		} else{
			//正在下载，不做其他的操作。等待下载完成自己触发
			AppLog.info("xxxx","正在下载。。。");
		}

	}

	private void checkAndDownload() {
		//1.判断zip文件是否存在
		//2.文件不存在,执行下载操作，下载完成后开始解压、删除旧文件、更新GiftTag
		//3.文件存在，判断cacheEntry是否合法，不合法，执行下载操作，下载完成后开始解压、删除旧文件、更新GiftTag
		//4.合法，检查GiftTag是否存在，不存在，执行解压操作，否则，不操作
		boolean isCacheValid = isCacheValid(loadEntry());
		if(!isCacheValid)
		{
			// Download and extraction block, so they run on the shared pool, and finishDownloading
			// follows either outcome.
			AndroidUtils.fixedThreadPool4.execute(new Runnable() {
				@Override
				public void run() {
					downloader.download(getCacheFile(), fileUrl);
					finishDownloading();
				}
			});

		}else
		{
			if (!ResourcePathManager.getInstance().isGiftTagExists())
			{
				AndroidUtils.fixedThreadPool4.execute(new Runnable() {
					@Override
					public void run() {
						//解压缩文件，删除旧文件，删除旧目录结构，重新解压
						extractAndInstall();
						finishDownloading();
					}
				});
			} else{
				finishDownloading();
			}
		}
	}

	public ActivityBean loadEntry() {
		//从数据库读取下载记录
		CacheTable cacheTable = DatabaseManager.getInstance().getCacheTable();
		cacheEntry = cacheTable.query("zip_gift_anim");
		if (cacheEntry == null) {
			cacheEntry = createEntry();
			cacheTable.delete("zip_gift_anim");
			cacheTable.insert(cacheEntry);
		}
		return cacheEntry;
	}

	/**
	 * Takes and clears the pending request under the class lock, then replays it outside the lock,
	 * where replaceAnimation sees downloading as false.
	 */
	private void finishDownloading() {
		String url;
		int version;
		synchronized (GiftAnimLoader.class) {
			downloading = false;
			url = pendingUrl;
			version = pendingVersion;
			pendingUrl = null;
		}
		if (url != null) {
			replaceAnimation(version, url);
		}
	}

	public void replaceAnimation(int version, String url) {
		synchronized (GiftAnimLoader.class) {
			// Only the latest request is kept; an earlier pending URL is overwritten.
			if (downloading) {
				//正在下载，结束后再替换
				pendingVersion = version;
				pendingUrl = url;
				return;
			}
		}
		//zip版本改变，url改变
		fileUrl = url;
		//创建一个缓存对象
		cacheEntry = createEntry();
		cacheEntry.setTitle(url);
		cacheEntry.setStatus(version);
	    // Resetting the row and deleting the zip make isCacheValid fail, so start downloads from
	    // byte 0.
	    DatabaseManager.getInstance().getCacheTable().delete("zip_gift_anim").insert(cacheEntry);
		File cacheFile = getCacheFile();
		cacheFile.delete();
		start();
	}
}
