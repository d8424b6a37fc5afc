/*
 * Extracts every entry of a zip file into a target directory, creating parent directories as
 * needed and skipping any entry whose resolved path falls outside that directory.
 */
package com.cydero.m95xiu.live.gift.anim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/**
	 * 解压文件
	 */
	public static void unzip(String zipFile, String unzipDir) throws IOException {
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String entryName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// Directory entry names end with a separator, which is dropped before the path
					// is built.
					String dirName = entryName.substring(0, entryName.length() - 1);
					File file = new File(unzipDir + File.separator + dirName);
					if (!isInside(file, unzipDir)) {
						continue;
					}
					file.mkdirs();
				} else {
					File file = new File(unzipDir + File.separator + entryName);
					if (!isInside(file, unzipDir)) {
						continue;
					}
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					file.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					byte[] data = new byte[1024];
					int size = 0;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// archive.
					while ((size = zipInputStream.read(data)) != -1) {
						fileOutputStream.write(data, 0, size);
						fileOutputStream.flush();
					}
					fileOutputStream.close();
				}
			}
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 条目路径必须位于解压目录之内
	private static boolean isInside(File file, String unzipDir) throws IOException {
		// Canonical paths resolve ".." first, and the trailing separator makes "/a/b/" the prefix,
		// so a sibling such as "/a/bc" is rejected.
		String dirPath = new File(unzipDir).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

}
