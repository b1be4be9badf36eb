/*
 * Downloads one URL into one file on a worker thread, resuming from the file's current length with
 * an HTTP Range request. start creates a thread only when none is recorded; pause sets a flag that
 * keepGoing checks before each read, and keepGoing then clears the thread so the next start makes
 * a fresh one. Speed is reported about every half second and at the last byte; the listener hears
 * finished at end of stream and failed on an I/O error, but nothing on pause. setListener must be
 * called before start, because the worker calls the listener without a null check.
 */
package cn.welmefen.common.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.welmefen.common.util.Logger;

/**
 * An HTTP download into a file on its own thread. pause() stops it; start() again goes on from
 * the bytes already on disk.
 */
public class DownloadTask {
    public static final int STATE_FINISHED = 4;
    public static final int STATE_FAILED = 5;
    private final String url;
    private final File file;
    private final int taskId;
    private int mode;
    private String title;
    private DownloadListener listener;
    private volatile boolean paused;
    /**
     * -1 until the response gives a length; getProgress reports 0 while the length is unknown.
     */
    private volatile long total = -1;
    /**
     * Bytes in the file so far, including the resumed offset.
     */
    private volatile long done;
    /**
     * Guarded by this object's lock in start, keepGoing and the failure path; null means no worker
     * is recorded.
     */
    private Thread thread;

    public DownloadTask(Context context, String url, File file, int taskId) {
        this.url = url;
        this.file = file;
        this.taskId = taskId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * A download that is still running goes on; otherwise a new one starts from the bytes on disk.
     */
    public synchronized void start() {
        Logger.log(title + " task " + taskId + " mode " + mode + " start " + url);
        paused = false;
        // A live worker only sees paused cleared and carries on, so a repeated start does not open
        // a second connection.
        if (thread != null)
            return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    /**
     * False once paused; the download's thread then ends, and start() makes a new one.
     */
    private synchronized boolean keepGoing() {
        // Clearing the thread under the same lock as start means a later start sees null and makes
        // a new worker while the old worker leaves its loop.
        if (paused)
            thread = null;
        return !paused;
    }

    /**
     * In percent.
     */
    public int getProgress() {
        // Long arithmetic runs before the cast: done 512000 of total 2048000 gives 25.
        return total <= 0 ? 0 : (int) (done * 100 / total);
    }

    private void download() {
        try {
            // Whatever is on disk counts as already downloaded; a missing file gives 0, and the
            // request asks for the whole body.
            long offset = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (offset > 0)
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
                throw new IOException("HTTP " + code);
            // Only a 206 answer honours the range; a 200 sends the whole body, so the file is
            // overwritten and counting restarts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            done = append ? offset : 0;
            long length = connection.getContentLengthLong();
            // On a 206 answer, Content-Length is the remainder, so the offset is added back: 1000
            // bytes on disk plus 3000 left gives 4000.
            total = length < 0 ? -1 : done + length;
            int n = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long markTime = System.currentTimeMillis();
                long markBytes = done;
                // keepGoing is checked before each read, so a pause stops the loop before the next
                // chunk is fetched.
                while (keepGoing() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (!paused && (now - markTime >= 500 || done == total)) {
                        // Bytes since the last report per elapsed millisecond, times 1000: 65536
                        // bytes in 500 ms gives 131072 bytes a second; Math.max avoids dividing by
                        // zero within one millisecond.
                        listener.onProgress(this, (done - markBytes) * 1000 / Math.max(1, now - markTime));
                        markTime = now;
                        markBytes = done;
                    }
                }
            }
            // n is -1 only when the stream ended, not when a pause broke the loop.
            if (n == -1)
                listener.onStateChanged(this, STATE_FINISHED);
        } catch (IOException e) {
            Logger.log(title + " download failed " + e);
            synchronized (this) {
                // Cleared under the lock so a later start can retry; the bytes already written
                // stay, and the retry resumes from them.
                thread = null;
            }
            // A failure that arrives while paused is not reported.
            if (!paused)
                listener.onStateChanged(this, STATE_FAILED);
        }
    }
}
