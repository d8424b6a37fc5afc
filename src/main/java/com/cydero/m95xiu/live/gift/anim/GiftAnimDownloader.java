/*
 * Downloads one file over HTTP into a local file and can resume from a byte offset. download first
 * runs a GET only to read the content length and pre-size the local file. It then opens a second
 * GET with a Range header built from the listener's getResumeRange, writes the body at that offset
 * and reports each chunk. The listener keeps the progress between runs and is called in the order
 * onPrepare, onSizeReceived, getResumeRange, onBytesRead per chunk, onDownloadFinished.
 */
package com.cydero.m95xiu.live.gift.anim;

import com.cydero.m95xiu.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class GiftAnimDownloader {

	/**
	 * Every callback runs on the thread that calls download.
	 */
	public static interface Listener {
		/**
		 * 准备下载
		 */
		public void onPrepare();
		/**
		 * 文件大小
		 */
		public void onSizeReceived(boolean result, long size);

		/**
		 * 获取当前下载进度，用于断点续传
		 * @return 起始位置和结束位置
		 */
		public long[] getResumeRange();
		
		/**
		 * 当前下载到的numBytes字节
		 */
		public void onBytesRead(long numBytes);

		/**
		 * 下载结束
		 */
		public void onDownloadFinished(boolean result);
	}
	
	/**
	 * May be null; each callback is guarded, and with no listener the local file is not pre-sized.
	 */
	private Listener owner = null;
	
	public GiftAnimDownloader(Listener owner) {
		this.owner = owner;
	}
	
	// 获取文件长度并按该长度创建本地文件，成功返回true
	private boolean fetchContentLength(File file, String fileUrl) {
		URL url;
		long length;
		if (owner != null) {
			owner.onPrepare();
		}
		HttpURLConnection conn = null;
		try {
			url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			// setFollowRedirects is static, so it changes redirect handling for every
			// HttpURLConnection in the process.
			HttpURLConnection.setFollowRedirects(true);
			conn.setConnectTimeout(200 * 1000);
			conn.setReadTimeout(200 * 1000);
			conn.setRequestMethod("GET");
			// Only a 200 response counts; any other status returns false and download reports
			// failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (owner != null) {
					length = conn.getContentLength();
					AppLog.info("xxxx","[文件大小: " + length + "]");
					owner.onSizeReceived(true, length);
					RandomAccessFile randomFile = new RandomAccessFile(file,
							"rwd");
					randomFile.setLength(length);
					randomFile.close();
				}
				return true;
			}
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void download(File file, String fileUrl) {
		URL url;
		RandomAccessFile randomFile = null;
		if (fetchContentLength(file, fileUrl)) {
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				conn.setConnectTimeout(200 * 1000);
				conn.setReadTimeout(200 * 1000);
				conn.setRequestMethod("GET");
				// With no listener the range stays {0, 0}, so the first read of n bytes makes
				// range[0] = n >= 0 and the loop reports success after one chunk.
				long[] range = new long[]{0, 0};
				if (owner != null) {
					range = owner.getResumeRange();
				}
				conn.setRequestProperty("Range", "bytes=" + range[0] + "-" + range[1]);
				
				randomFile = new RandomAccessFile(file, "rwd");
				// Writing starts at the resume offset, and bytes before it are kept from earlier
				// runs.
				randomFile.seek(range[0]);
				is = conn.getInputStream();
				
				byte[] buf = new byte[4096];
				int numBytes = -1;
				while ((numBytes = is.read(buf)) != -1) {
					randomFile.write(buf, 0, numBytes);
					range[0] += numBytes;
					if (owner != null) {
						owner.onBytesRead(numBytes);
					}
					AppLog.verbose("xxxx","[compeleteSize: " + range[0] + "   TotalSize:" + range[1] + "]");
					// range[0] is the absolute position: resuming {1000, 5000} and reading 4000
					// bytes reaches 5000 and ends the loop.
					if (range[0] >= range[1]) {
						// 只有读满全部长度才算下载成功
						if (owner != null) {
							owner.onDownloadFinished(true);
						}
						break;
					}
				}
				// The stream ended before the expected length; the progress already passed through
				// onBytesRead lets a later call resume.
				if (range[0] < range[1] && owner != null) {
					owner.onDownloadFinished(false);
				}
				
			} catch (Exception e) {
				if (owner != null) {
					owner.onDownloadFinished(false);
				}
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						if (owner != null) {
							owner.onDownloadFinished(false);
						}
					}
				}
				if (randomFile != null) {
					try {
						randomFile.close();
					} catch (IOException e) {
						e.printStackTrace();
						if (owner != null) {
							owner.onDownloadFinished(false);
						}
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			// 获取文件长度失败
			if (owner != null) {
				owner.onDownloadFinished(false);
			}
		}
	}

}
