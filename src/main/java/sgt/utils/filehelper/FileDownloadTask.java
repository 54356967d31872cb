/*
 * Downloads a batch of URLs to local files over HTTP on shared static thread pools, and reports
 * combined progress through one callback. The static configure method sizes the high- and
 * low-priority pools and must run before startDownload; otherwise the worker cap is 0 and no
 * worker starts. Items queued by addDownload sit in one shared queue. startDownload starts up to
 * maxTaskCount workers, startBackgroundDownload starts one worker on a single-thread pool, and
 * each worker drains that queue. Retriable failures put the item back at the tail, up to 15
 * retries in total per task; other failures call onError and stop every worker.
 */
package sgt.utils.filehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sgt.utils.device.RemoteLogger;

/**
 * 檔案下載類別 可批次下載 使用方式 1. call public static void configure(int multiplier, int highCount, int
 * maxCount, int lowCount) 來靜態指定 執行策略 2. 確認是否 使用cache, 預設開啟cache 3.
 * execute實際執行時，可discard 舊的下載item
 *
 */
public final class FileDownloadTask {

    private static int maxTaskCount;
    private static int highPriorityCount;
    private static ThreadPoolExecutor highPriorityPool;
    private static ThreadPoolExecutor lowPriorityPool;
    /**
     * Single-thread pool shared by every instance for background downloads; the 1 second
     * keep-alive, with core timeout turned on below, lets its one thread exit when idle.
     */
    private static ThreadPoolExecutor backgroundPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        backgroundPool.allowCoreThreadTimeOut(true);
    }

    /**
     * @param multiplier        設定執行緒總數倍率
     * @param highCount         高優先權 task 數目
     * @param maxCount          允許最大調整工作數目
     * @param lowCount          低優先權 執行緒倍率
     * @category 設定所有task 執行緒數目
     */
    public static void configure(int multiplier, int highCount, int maxCount, int lowCount) {
        highPriorityCount = highCount;
        FileDownloadTask.maxTaskCount = maxCount;
        // Example: configure(2, 2, 5, 1) gives a high-priority pool of 2 * 2 = 4 threads and,
        // since 2 < 5, a low-priority pool of 1 * (5 - 2) = 3 threads.
        highPriorityPool = new ThreadPoolExecutor(highCount * multiplier, highCount * multiplier, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardOldestPolicy());
        highPriorityPool.allowCoreThreadTimeOut(true);
        // With no slots above highCount, or with lowCount 0, no low-priority pool is built here,
        // and startDownload then sends every worker to the high-priority pool.
        if (highCount < FileDownloadTask.maxTaskCount && lowCount > 0) {
            lowPriorityPool = new ThreadPoolExecutor(lowCount * (FileDownloadTask.maxTaskCount - highCount),
                    lowCount * (FileDownloadTask.maxTaskCount - highCount), 1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardOldestPolicy());
            lowPriorityPool.allowCoreThreadTimeOut(true);
        }
    }

    /**
     * onProgress gets the number of added items, the number finished and the running byte totals;
     * totalSize grows as content lengths become known.
     */
    public interface DownloadCallback {
        void onProgress(int taskCount, int successCount, long totalSize, long downloadSize);

        void onError(Exception e);
    }

    /**
     * Marks a failure that ends the whole batch through onFailure instead of retrying.
     */
    private class GiveupException extends Exception {
        private static final long serialVersionUID = 8751980864504927325L;

        /**
         * @param e respond exception
         * @category 直接給與不重試的exception 包括 file not found
         */
        GiveupException(Exception e) {
            super(e);
        }
    }

    /**
     * Marks a failure after which the item goes back into the queue for another try.
     */
    private class RetryException extends Exception {
        private static final long serialVersionUID = 3118666952220988257L;

        /**
         * @param e respond exception
         * @category occur signal the network error, prepare to retry
         */
        RetryException(Exception e) {
            super(e);
        }
    }

    /**
     * resumeOffset counts toward totalBytes when the item is queued, and is subtracted from the
     * content length once that is known.
     */
    private class DownloadItem {
        String url;
        File file;
        long resumeOffset;

        DownloadItem(String url, File file, long offset) {
            this.url = url;
            this.file = file;
            resumeOffset = offset;
        }
    }


    /**
     * Keeps taking items from the shared queue until it is empty or cancelAll has cleared the
     * callback; several workers can drain the same queue at once.
     */
    class DownloadWorker implements Runnable {

        private ThreadPoolExecutor executor;

        /**
         * Removes the worker only if it is still waiting in the pool's queue; a running worker
         * stops when it sees the callback cleared.
         */
        public void cancel() {
            executor.remove(this);
        }

        public void setExecutor(ThreadPoolExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void run() {

            for (DownloadItem item = pendingItems.poll(); callback != null && item != null; item = pendingItems.poll()) {
                // downloadItem returns true only for a retriable failure; the item then goes back
                // to the tail, and once the shared retry count passes 15 the batch fails.
                if (downloadItem(item) && !requeue(item)) {
                    // the items were retried too often
                    onFailure(new Exception("Retry Limit!!!"));
                    break;
                }
            }
        }
    }

    /**
     * totalBytes starts as the sum of resume offsets and grows by each item's remaining content
     * length; taskCount counts every added item.
     */
    private volatile long totalBytes = 0;
    private volatile long downloadedBytes = 0;
    private volatile int taskCount = 0; // work to be finished
    private volatile int finishedCount = 0; // work finished

    /**
     * Counts retries across every item of this task, not per item, and changes only inside
     * synchronized requeue.
     */
    private int retryCount = 0;
    private LinkedBlockingQueue<DownloadItem> pendingItems = new LinkedBlockingQueue<>();
    /**
     * Workers started for this task, kept so cancelAll can pull any that have not begun running.
     */
    private ArrayList<DownloadWorker> workers = new ArrayList<>();
    /**
     * Null before a start call and after cancelAll; workers check it to know when to stop.
     */
    private volatile DownloadCallback callback = null;
    private boolean useCaches = true;

    public FileDownloadTask() {
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    /**
     * @category add a file to download, auto mkdir
     */
    public void addDownload(String url, File file, long resumeOffset) {
        this.totalBytes += resumeOffset;
        this.taskCount++;
        DownloadItem item = new DownloadItem(url, file, resumeOffset);
        // The file needs a parent path, since getParentFile is called on it; the directories are
        // made before queueing so the output file can be opened.
        item.file.getParentFile().mkdirs();
        pendingItems.add(item);
    }

    /**
     * @category call addDownload(url, file, 0)
     */
    public void addDownload(String url, File file) {
        this.addDownload(url, file, 0);
    }

    /**
     * @category start allocate all task (maxTaskCount)
     */
    public synchronized void startDownload(DownloadCallback callback) {
        this.callback = callback;
        // With nothing queued, the callback gets a single progress call with all zeros and the
        // method returns.
        if (taskCount == 0) {
            this.callback.onProgress(taskCount, finishedCount, totalBytes, downloadedBytes);
            return;
        }

        // Example: with maxTaskCount 5 and highPriorityCount 2, 10 items start 5 workers, indexes
        // 0 and 1 on the high pool and 2 to 4 on the low pool; 3 items start 3 workers.
        int workerCount = taskCount < maxTaskCount ? taskCount : maxTaskCount;
        for (int i = 0; i < workerCount; i++) {
            DownloadWorker worker = new DownloadWorker();
            workers.add(worker);
            if (i < highPriorityCount || lowPriorityPool == null) {
                worker.setExecutor(highPriorityPool);
                highPriorityPool.execute(worker);
            } else {
                worker.setExecutor(lowPriorityPool);
                lowPriorityPool.execute(worker);
            }
        }
    }

    public synchronized void startBackgroundDownload(DownloadCallback callback) {
        this.callback = callback;
        if (taskCount == 0) {
            this.callback.onProgress(taskCount, finishedCount, totalBytes, downloadedBytes);
            return;
        }
        DownloadWorker worker = new DownloadWorker();
        workers.add(worker);
        worker.setExecutor(backgroundPool);
        backgroundPool.execute(worker);
    }

    private synchronized boolean requeue(DownloadItem item) {
        pendingItems.add(item);
        // The item is queued before the check, so on the sixteenth retry it stays queued until
        // onFailure's cancelAll clears the queue.
        return (++retryCount) <= 15; // retry
    }

    /**
     * @return true if the item should be retried
     */
    private boolean downloadItem(DownloadItem item) {
        InputStream input = null;
        OutputStream output = null;

        HttpURLConnection connection = null;
        try {
            URL url;
            try {
                url = new URL(item.url);
                // Opening the output truncates any existing file; a malformed URL or a file that
                // cannot be opened will not succeed on retry, so both give up.
                output = new FileOutputStream(item.file);
            } catch (Exception e) {
                throw new GiveupException(e);
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(useCaches);
                connection.setDoInput(true);
            } catch (Exception e) {
                throw new RetryException(e);
            }

            int bytesRead = 0;
            byte data[] = new byte[64 * 1024];

            try {
                // getInputStream throws for HTTP error statuses as well as network faults; both
                // are logged with the status code and retried.
                input = connection.getInputStream();
            } catch (IOException e) {
                try {
                    RemoteLogger.warn(TAG, String.format("downloadItem error HttpStatus %d, FileName:%s, \n%s",
                            connection.getResponseCode(), item.file.getName(), item.url));
                    // The error body is read to its end and discarded before the retry is raised.
                    input = connection.getErrorStream();
                    while (input != null && (bytesRead = input.read(data)) != -1)
                        ;
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                throw new RetryException(e);
            }

            try {
                long total = connection.getContentLength();
                // getContentLength is -1 when unknown, so such items add nothing to totalBytes.
                // Example: an item queued with offset 1000 and a length of 5000 ends with 1000 +
                // 4000 = 5000 counted.
                if (total > 0) {
                    this.addTotalSize(total - item.resumeOffset);
                }

                while ((bytesRead = input.read(data)) != -1) {
                    output.write(data, 0, bytesRead);
                    this.reportBytes(bytesRead);
                }
                output.flush();
                this.onTaskFinished();
            } catch (Exception e) {
                // A failure in the middle of a transfer ends the batch rather than retrying.
                throw new GiveupException(e);
            }
        } catch (RetryException e) {
            e.printStackTrace();
            return true;
        } catch (GiveupException e) {
            e.printStackTrace();
            // onFailure clears the callback, which ends this worker's loop and every other
            // worker's loop.
            this.onFailure(e);
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        // False means the item finished or was given up, so it is not requeued.
        return false;
    }

    private synchronized void reportBytes(int bytes) {
        this.downloadedBytes += bytes;
        // Progress is reported for every chunk read; a zero-byte read sends no report.
        if (callback != null && bytes != 0) {
            callback.onProgress(taskCount, finishedCount, totalBytes, downloadedBytes);
        }
    }

    private synchronized void addTotalSize(long size) {
        this.totalBytes += size;
        if (callback != null) {
            callback.onProgress(taskCount, finishedCount, totalBytes, downloadedBytes);
        }
    }

    private synchronized void onTaskFinished() {
        this.finishedCount++;
        if (callback != null) {
            callback.onProgress(taskCount, finishedCount, totalBytes, downloadedBytes);
        }
        // Once every added item has finished, cancelAll clears the callback so any idle workers
        // exit.
        if (this.finishedCount == this.taskCount)
            cancelAll();
    }

    private synchronized void onFailure(Exception e) {
        if (callback != null)
            callback.onError(e);
        cancelAll();
    }

    /**
     * Called only from synchronized methods, so it runs under the instance lock; clearing
     * pendingItems ends any worker that still polls.
     */
    private void cancelAll() {
        this.callback = null;
        for (int i = 0; i < this.workers.size(); i++) {
            this.workers.get(i).cancel();
        }
        this.workers.clear();
        pendingItems.clear();
    }

    private static final String TAG = "FileDownloadTask";
}
