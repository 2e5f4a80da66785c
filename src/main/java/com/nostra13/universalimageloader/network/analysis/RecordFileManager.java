/*
 * Singleton that appends text records to files on one background thread. Callers return as soon as
 * a record is queued, and records are written in the order they were submitted.
 */
package com.nostra13.universalimageloader.network.analysis;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 写日志到文件
 */

public class RecordFileManager {

    private volatile static RecordFileManager recordFileManager;

    Executor executor;

    private RecordFileManager() {
        // A single worker thread runs writes one at a time, so two records never interleave within
        // a file.
        executor = Executors.newSingleThreadExecutor();
    }

    public static RecordFileManager getInstance() {
        if (recordFileManager == null) {
            synchronized (RecordFileManager.class) {
                if (recordFileManager == null) {
                    recordFileManager = new RecordFileManager();
                }
            }
        }
        return recordFileManager;
    }

    private void wirteToFile(File file, byte[] data) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeSilently(fileOutputStream);
        }
    }

    /**
     * The declared IOException is not thrown from here: failures occur on the executor thread and
     * are only printed. Append mode creates the file if missing, but its parent directory must
     * already exist.
     */
    public synchronized void writeToFile(File file, final String content) throws IOException {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileWriter writer = null;
                try {
                    writer = new FileWriter(file, true);
                    writer.write(content);
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing again in finally covers a failed write; a second close on an already
                    // closed writer has no effect.
                    IoUtils.closeSilently(writer);
                }
            }
        });
    }
}
