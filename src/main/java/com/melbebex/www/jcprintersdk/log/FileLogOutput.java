/*
 * Collects log lines in a buffer and appends them to one file per day under the app's external
 * files directory, pruning old files as it goes. print checks the line on the caller's thread and
 * then hands work to logExecutorService. There, the line is added to contentBuffer and either
 * flushed at once at 1024 chars or flushed 5 s later through a main-thread Handler that only
 * resubmits the flush to the executor. writeLogToFile sets up the directory and fileNameQueue on
 * first success, appends to today's file, then trims the oldest files while there are more than
 * five or they total over 10 MiB.
 */
package com.melbebex.www.jcprintersdk.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.melbebex.www.jcprintersdk.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

public class FileLogOutput implements ILogOutput {
    private static final String TAG = "FileLogOutput";

    /*最多保留5个日志文件*/
    private static final int MAX_LOG_COUNT = 5;

    /*最大删除重试次数*/
    private static final int DELETE_RETRY_TIMES = 3;

    /**
     * The directory is created and scanned only on the first successful write, so setDirName has
     * to run before any line is printed.
     */
    public String LOG_DIR_NAME = "printlog";

    public String LOG_EXT_NAME = ".log";

    /**
     * The format is static and shared, so every constructor call sets the time zone that day-file
     * names are formed in.
     */
    public static final SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /*缓存达到1024或者超过时间间隔时写入一次*/
    public static final int BUFFER_LIMIT = 1024;

    /*最大缓存时间间隔*/
    private static final long WRITE_INTERVAL_MILLS = 5 * 1000;

    /*单条日志最大长度1M*/
    public static final long MAX_LOG_SIZE = 1024 * 1024;

    private Context context;
    /**
     * The queue holds file names oldest first, and its head is the next one pruned. It is filled
     * by sortLogByDate at init, then each newly created day file is appended at the tail.
     */
    private LinkedList<String> fileNameQueue = new LinkedList<>();

    /**
     * On flush, a fresh buffer is swapped in rather than the old one being cleared, so the
     * captured string keeps its lines.
     */
    private StringBuffer contentBuffer = new StringBuffer();

    private ExecutorService logExecutorService = ThreadUtil.getSingleThreadPool("file-log");

    /*日志文件总大小上限10M*/
    private static final long MAX_LOG_FILES_SIZE = 10485760L;

    /**
     * The flag stays false while the directory cannot be made, so setup is retried on every write
     * until it succeeds.
     */
    private boolean isInitSuccess = false;

    /**
     * This handler serves only as a 5 s timer. Because print clears all of its posts, it must not
     * carry any other messages.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileLogOutput(Context context) {
        this.context = context;
        LOG_FILE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    private boolean createLogDirectory() {
        File externalPath = context.getExternalFilesDir(null);

        if (externalPath == null) {
            Log.w("PrintLog", "external SD card does not exists");
            return false;
        }

        File file = new File(externalPath.getAbsolutePath(), LOG_DIR_NAME);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.w("PrintLog", "create log directory fail");
                return false;
            }
        }

        return true;
    }

    /**
     * This runs when the polled name was the only tracked file. Rather than deleting it, the
     * method keeps the bytes after the first 5 MiB (5242880), deletes the file, rewrites those
     * bytes under the same name and requeues the name. On success it returns true.
     */
    private boolean deleteFirst5MData(String removeFile) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return false;
        }
        File logDir = new File(externalFilesDir, LOG_DIR_NAME);
        File targetFile = new File(logDir, removeFile);

        try {
            long fileLength = targetFile.length();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(targetFile));
            ByteBuffer byteBuffer;
            try {
                // skip returns the count actually skipped, so restLength is the size of the tail;
                // when the full 5 MiB is skipped, a 12 MiB file leaves 7 MiB.
                int restLength = (int) (fileLength - bufferedInputStream.skip(5242880L));

                byteBuffer = ByteBuffer.allocate(restLength);
                byte[] bytes = new byte[restLength];
                int length;
                while ((length = bufferedInputStream.read(bytes)) != -1) {
                    byteBuffer.put(bytes, 0, length);
                }
            } finally {
                bufferedInputStream.close();
            }

            // The original file is removed before the tail is written back, so the new file is
            // created from scratch and holds only the tail.
            if (!targetFile.delete()) {
                return false;
            }

            File externalFilesDir2 = context.getExternalFilesDir(null);
            if (externalFilesDir2 == null) {
                return false;
            }
            File logDir2 = new File(externalFilesDir2, LOG_DIR_NAME);
            File targetFile2 = new File(logDir2, removeFile);

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile2));
            try {
                // The backing array has exactly restLength bytes, so the whole array is the tail.
                bufferedOutputStream.write(byteBuffer.array());
            } finally {
                bufferedOutputStream.close();
            }

            // Putting the name back keeps the file tracked as the newest, and only, entry.
            fileNameQueue.add(targetFile2.getName());

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each call removes the oldest name from the queue. If other names remain, its file is
     * deleted, and a file that is already missing counts as deleted. If it was the last name, the
     * file is trimmed instead, so today's file is never removed outright. An empty queue returns
     * false.
     */
    private boolean deleteOldFile() {
        String removeFile = fileNameQueue.poll();
        if (TextUtils.isEmpty(removeFile)) {
            return false;
        }

        if (fileNameQueue.size() == 0) {
            return deleteFirst5MData(removeFile);
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return false;
            }
            File logDir = new File(externalFilesDir, LOG_DIR_NAME);
            File targetFile = new File(logDir, removeFile);

            if (!targetFile.exists()) {
                return true;
            }

            return targetFile.delete();
        }
    }

    private int getLogFilesCount() {
        return fileNameQueue.size();
    }

    /**
     * The size is summed from the .log files actually on disk, not from the queue, so untracked
     * files with that extension also count toward the 10 MiB limit.
     */
    private long getLogFilesSize() {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return 0L;
        }
        File logDir = new File(externalFilesDir, LOG_DIR_NAME);
        if (!logDir.exists()) {
            return 0L;
        }

        if (!logDir.isDirectory()) {
            return 0L;
        }

        File[] files = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(LOG_EXT_NAME);
            }
        });

        long result = 0;
        for (File file : files) {
            result += file.length();
        }

        return result;
    }

    /**
     * Names that parse as dates sort oldest first. Names that do not parse go ahead of all dated
     * ones and are ordered by plain string comparison among themselves, so they are pruned first.
     */
    private void sortLogByDate() {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return;
        }
        File logDir = new File(externalFilesDir, LOG_DIR_NAME);

        if (!logDir.exists()) {
            return;
        }

        String[] logFile = logDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(LOG_EXT_NAME);
            }
        });

        Arrays.sort(logFile, new Comparator<String>() {
            @Override
            public int compare(String date1, String date2) {
                Date d1 = parseLogFileDate(date1);
                Date d2 = parseLogFileDate(date2);
                if (d1 == null || d2 == null) {
                    if (d1 != null) {
                        return 1;
                    }
                    return d2 == null ? date1.compareTo(date2) : -1;
                }
                return d1.compareTo(d2);
            }
        });
        // Names are appended, not replaced; this runs once, before the queue holds anything.
        fileNameQueue.addAll(Arrays.asList(logFile));
    }

    private static Date parseLogFileDate(String name) {
        try {
            // The name filter guarantees a dot, so the text before the last dot is the day part of
            // a name made by this class.
            return LOG_FILE_FORMAT.parse(name.substring(0, name.lastIndexOf('.')));
        } catch (ParseException e) {
            Log.w("PrintLog", "log file format fail");
            return null;
        }
    }

    private boolean writeLogToFile(String content) {
        // The directory is created and existing files are loaded once; if directory creation
        // fails, both steps are retried on the next call.
        if (!isInitSuccess) {
            if (createLogDirectory()) {
                sortLogByDate();
                isInitSuccess = true;
            }
        }

        if (!isInitSuccess) {
            return false;
        }

        Date date = new Date();
        // Today's name comes from the shared format, so a write just after midnight in its time
        // zone starts a new file.
        String logFileName = LOG_FILE_FORMAT.format(date);
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return false;
        }
        File logDir = new File(externalFilesDir.getAbsolutePath(), LOG_DIR_NAME);
        File logFile = new File(logDir.toString(), logFileName + LOG_EXT_NAME);
        if (!logFile.exists()) {
            try {
                if (!logFile.createNewFile()) {
                    Log.w("PrintLog", "create log file fail");
                    return false;
                }
            } catch (IOException e) {
                Log.w("PrintLog", "create log file fail");
                return false;
            }
            // Only a file created here is added to the queue; an existing one was already queued
            // at init or earlier.
            fileNameQueue.add(logFile.getName());
        }

        try {
            // Passing true opens the file in append mode, so each flush adds to the day's file.
            FileWriter fw = new FileWriter(logFile, true);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(content);
            } finally {
                bw.close();
                fw.close();
            }
        } catch (IOException e) {
            Log.w("PrintLog", "write log fail");
            return false;
        }

        // Each pass tries up to 3 deletions, waiting 1 s after each failure. Passes repeat until
        // both the count and the size limits are met, or until a pass deletes nothing.
        while (getLogFilesCount() > MAX_LOG_COUNT || getLogFilesSize() > MAX_LOG_FILES_SIZE) {
            boolean deleted = false;
            for (int i = 0; i < DELETE_RETRY_TIMES; i++) {
                if (!deleteOldFile()) {
                    SystemClock.sleep(1000);
                } else {
                    deleted = true;
                    break;
                }
            }
            if (!deleted) {
                break;
            }
        }

        return true;
    }

    @Override
    public void print(String lev, final String content) throws IllegalArgumentException {
        if (TextUtils.isEmpty(content)) {
            Log.w("PrintLog", "log content is empty");
            throw new IllegalArgumentException("log content is empty");
        }

        // The limit is checked against the character count of the line, not its encoded byte size.
        if (content.length() >= MAX_LOG_SIZE) {
            Log.w("PrintLog", "log content is larger than limit(1M bytes)");
            throw new IllegalArgumentException("log content is larger than limit(1M bytes)");
        }

        logExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                contentBuffer.append(content).append("\n");
                // At 1024 or more chars, the buffer is swapped and the write is queued as its own
                // task, so this task does not do the disk I/O.
                if (contentBuffer.length() >= BUFFER_LIMIT) {
                    final String contentValue = contentBuffer.toString();
                    contentBuffer = new StringBuffer();
                    logExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (!writeLogToFile(contentValue)) {
                                Log.w("PrintLog", "write log to file failed");
                            }
                        }
                    });
                } else {
                    // Every short append cancels all pending posts on this handler and
                    // reschedules, so the flush happens 5 s after the last line. The main thread
                    // only hands that flush to the executor, where it runs.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logExecutorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    // The buffer is read when the flush runs, not when it was
                                    // scheduled, so it includes every line appended up to that
                                    // moment.
                                    final String contentValue = contentBuffer.toString();
                                    contentBuffer = new StringBuffer();
                                    if (!writeLogToFile(contentValue)) {
                                        Log.w("PrintLog", "write log to file failed");
                                    }
                                }
                            });
                        }
                    }, WRITE_INTERVAL_MILLS);
                }
            }
        });
    }

    /**
     * PrintConnLog calls this right after construction, so its files go to a separate folder.
     */
    public void setDirName(String dirName) {
        this.LOG_DIR_NAME = dirName;
    }
}
