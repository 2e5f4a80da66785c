/*
 * Cache of request durations that, when an entry is evicted for space, turns it into a readable
 * line and appends it to the path in diskCacheDir via RecordFileManager's background writer. Keys
 * must have the form uri_startMillis. Explicit removals and replacements are not written.
 */
package com.nostra13.universalimageloader.network.analysis;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把超过一定量的数据写入到文件的记录机制
 */

public class FileRecordAnalysisCache extends BaseAnalysisCache {

    String diskCacheDir;

    public FileRecordAnalysisCache(int maxSize, String diskCacheDir) {
        super(maxSize);
        this.diskCacheDir = diskCacheDir;
    }

    /**
     * 根据时间戳转成指定格式的时间
     */
    private String stampToDate(String s) {
        // The text must parse as a long, or NumberFormatException is thrown; the date is formatted
        // in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //将时间戳转换为时间
        Date date = new Date(new Long(s));
        return simpleDateFormat.format(date);
    }

    protected String createRecordStr(String key, Long costTime) {
        String[] keys = new String[2];
        int recordIndex = key.lastIndexOf("_");
        keys[0] = key.substring(0, recordIndex);//url
        keys[1] = key.substring(recordIndex+1);//start time
        String content = stampToDate(keys[1]) + " : " + keys[0] + " ; Time Consumed : " +
                costTime + " ms;\n\n";
        return content;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Long oldValue, Long newValue) {
        if (evicted) {
            RecordFileManager recordFileManager = RecordFileManager.getInstance();
            try {
                // Writing is queued on another thread, so file errors are printed there rather
                // than reaching this catch.
                recordFileManager.writeToFile(new File(diskCacheDir), createRecordStr(key, oldValue));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    /**
     * 设置记录数据要保存的文件地址
     * @param diskCacheDir 指定文件地址
     */
    public void setDiskCacheDir(String diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }
}
