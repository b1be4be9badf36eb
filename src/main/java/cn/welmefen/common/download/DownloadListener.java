package cn.welmefen.common.download;

public interface DownloadListener {

    /**
     * speed in bytes a second.
     */
    void onProgress(DownloadTask task, long speed);

    /**
     * state is DownloadTask.STATE_FINISHED or DownloadTask.STATE_FAILED.
     */
    void onStateChanged(DownloadTask task, int state);
}
