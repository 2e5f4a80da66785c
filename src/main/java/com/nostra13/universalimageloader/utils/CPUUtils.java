/*
 * Works out an image-loader thread pool size from the CPU count, which is computed once and then
 * cached, and reports heap use.
 */
package com.nostra13.universalimageloader.utils;

import android.annotation.TargetApi;
import android.os.StrictMode;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class CPUUtils {

    private static final int MAXIMUM_AUTOMATIC_THREAD_COUNT = 4;
	/**
	 * Zero means not yet computed; it is volatile so other threads see the cached value.
	 */
	private static volatile int bestThreadCount = 0;
	private static final String CPU_LOCATION = "/sys/devices/system/cpu/";
	private static final String CPU_NAME_REGEX = "cpu[0-9]+";

    @TargetApi(16)
    public static double getCurrentAvailMemorySize() {
		// Heap in use (total minus free) divided by 1000 as a long, so any fraction is dropped
		// before widening to double.
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1000;
	}

	public static int getThreadSizeByCPUCore() {
		if(bestThreadCount == 0) {
			// Listing the sysfs directory is a disk read, so StrictMode is relaxed here and
			// restored in finally.
			StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
			File[] cpus = null;
			try {
				final File dir = new File(CPU_LOCATION);
				final Pattern pattern = Pattern.compile(CPU_NAME_REGEX);
				cpus = dir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
						return pattern.matcher(filename).matches();
					}
				});
			} catch (Throwable e) {

			} finally {
				StrictMode.setThreadPolicy(threadPolicy);
			}
			int cpuNum = (cpus != null) ? cpus.length : 0;
			// Takes the larger of the processor count (at least 1) and the cpuN entries found,
			// capped at 4: 2 and 8 give 4, and 2 and 2 give 2. A failed scan leaves cpuNum at 0.
			bestThreadCount = Math.min(MAXIMUM_AUTOMATIC_THREAD_COUNT, Math.max(Math.max(1, Runtime.getRuntime().availableProcessors()), cpuNum));
		}
		return bestThreadCount;
	}
}
