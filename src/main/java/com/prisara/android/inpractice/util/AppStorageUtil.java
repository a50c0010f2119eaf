/*
 * Checks whether the internal data partition or external storage has room for a requested byte
 * count, optionally plus extra headroom; every public check builds a StatFs for its storage root
 * and passes it to one shared comparison.
 */
package com.prisara.android.inpractice.util;

import android.os.Environment;
import android.os.StatFs;

public class AppStorageUtil {
	
	/**
	 * Per-package folders on the internal data partition and on external storage, each ending in a
	 * slash so that file names can be appended directly.
	 */
	public final static String INTERNAL_LOCATION = Environment.getDataDirectory().getAbsolutePath() + "/data/com.prisara.android.inpractice/";
	public final static String EXTERNAL_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.prisara.android.inpractice/";
	
	public static String APP_RELATIVE_PATH = "";
	
	public static boolean internalStorageAvailable(long requestedFileSize){
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return spaceAvailable(stat, requestedFileSize);
	}
	public static boolean sdCardAvailable(long requestedFileSize){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return spaceAvailable(stat, requestedFileSize);
	}
	public static boolean internalStorageAvailable(long requestedFileSize, long requestedExtraSpace){
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		return spaceAvailable(stat, requestedFileSize + requestedExtraSpace);
	}
	public static boolean sdCardAvailable(long requestedFileSize,long requestedExtraSpace){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return spaceAvailable(stat, requestedFileSize+ requestedExtraSpace);
	}

	private static boolean spaceAvailable(StatFs stat, long requestedFileSize){
		long blockSize = stat.getBlockSize();
		// Free space is available blocks times block size, and it must be strictly larger than the
		// request: 100 blocks of 4096 bytes give 409600, so a request of exactly 409600 returns
		// false.
		long freeSize = stat.getAvailableBlocks() * blockSize;
		return (freeSize > requestedFileSize) ? true : false;
	}
}
