/*
 * Drives the app update end to end: each dialog test writes an update description, runs initSdk
 * through the KKK manager, waits for the dialog that init raises, and then clicks a button,
 * changes memory or connectivity, or inspects the installer intent and the update statistics the
 * server recorded. Setup before every test builds a small zip to serve as the package and gives
 * the device 1 GiB of free memory, so a low-memory case must lower it afterwards. The last test
 * drives DownloadTask directly through its listener, without any dialog.
 */
package cn.welmefen.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.welmefen.common.download.DownloadListener;
import cn.welmefen.common.download.DownloadTask;
import cn.welmefen.common.entry.SdkFlag;
import cn.welmefen.common.entry.SdkInitInfo;
import cn.welmefen.common.util.MessageDialog;
import cn.welmefen.common.util.UpdateDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app update. */
public class UpdateTest extends SdkTestBase {
    /**
     * The generated package; downloaded and installed files are compared against these bytes.
     */
    private byte[] apk;

    @Before
    public void serveAnApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // Random bytes barely compress, so the archive stays near 300 KB, and the fixed seed
            // of 1 gives the same content on every run.
            byte[] content = new byte[300_000];
            new java.util.Random(1).nextBytes(content);
            zip.write(content);
        }
        // Taken only after the try block, because closing the ZipOutputStream writes the central
        // directory; bytes read earlier would be an incomplete archive.
        apk = bytes.toByteArray();
        Files.write(new File(data, "game.apk").toPath(), apk);
        // 1L << 30 is 1 GiB; with it the forced-update tests get the update dialog, while 100 MiB
        // in forcedUpdateWithLowMemoryWarns yields the low-memory message instead.
        memory(1L << 30);
    }

    /**
     * Sets what ActivityManager reports as available memory through its Robolectric shadow; a
     * later call replaces the earlier value.
     */
    private void memory(long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = available;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Writes update.json with the chosen update_type (1 and 2 are the values used here) and task
     * 7, initialises the SDK, and blocks until the latest dialog is of the expected class, which
     * it returns cast.
     */
    private <T> T init(int updateType, Class<T> dialog) throws IOException {
        write("update.json", "{\"version\":\"2.0\",\"update_url\":\"http://file.example/game.apk\",\"is_auto_cfg\":1,"
                + "\"update_type\":" + updateType + ",\"task_id\":7,\"title\":\"更新\",\"content\":\"<p>新版本</p>\"}");
        manager(SdkFlag.KKK).initSdk(activity, new SdkInitInfo(), callback, null);
        waitFor(() -> dialog.isInstance(ShadowDialog.getLatestDialog()));
        return dialog.cast(ShadowDialog.getLatestDialog());
    }

    /**
     * True once the server holds an update statistic with this opt_type for task 7; both are
     * matched as strings because the server keeps request parameters as text.
     */
    private boolean stat(String type) {
        return server.updates.stream().anyMatch(u -> type.equals(u.get("opt_type")) && "7".equals(u.get("task_id")));
    }

    /**
     * Waits for any started activity and then takes it off the queue, so a second call would wait
     * for a further start.
     */
    private Intent installer() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void forcedUpdateDownloadsReportsAndInstalls() throws Exception {
        UpdateDialog dialog = init(1, UpdateDialog.class);
        // Opt type 1 is recorded before any button is pressed, so it comes from showing the
        // dialog.
        waitFor(() -> stat("1"));
        findText(dialog.getWindow().getDecorView(), "立即更新").performClick();
        Intent install = installer();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the file the intent points at shows the download wrote the whole archive, byte
        // for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        waitFor(() -> stat("2") && stat("3"));
        // findText matches a regular expression here: the speed may be any whole number, with two
        // spaces before it.
        assertNotNull(findText(dialog.getWindow().getDecorView(), "已下载 100%  \\d+ KB/s"));
    }

    @Test
    public void forcedUpdateWithLowMemoryWarns() throws Exception {
        // 100L << 20 is 100 MiB, set before init so that init's memory check sees it.
        memory(100L << 20);
        MessageDialog dialog = init(1, MessageDialog.class);
        assertEquals("手机内存不足，请及时清理内存更新到新版本", dialog.contentView.getText().toString());
    }

    @Test
    public void cancellingAnOptionalUpdateShowsTheNotice() throws Exception {
        // Must be written before init; after the optional update is put off, the notice's content
        // is expected in the message dialog that follows.
        write("notice.json", "{\"id\":\"1\",\"type_id\":\"1\",\"show_count\":\"0\",\"title\":\"公告\",\"content\":\"开服\","
                + "\"url\":\"\",\"url_type\":\"0\",\"image\":\"\",\"image_land\":\"\"}");
        UpdateDialog dialog = init(2, UpdateDialog.class);
        findText(dialog.getWindow().getDecorView(), "以后再说").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("开服", ((MessageDialog) ShadowDialog.getLatestDialog()).contentView.getText().toString());
    }

    @Test
    public void aCompleteFileInstallsAtOnce() throws Exception {
        // With external storage mounted, getExternalFilesDir gives a real folder; a complete
        // game_.apk placed there makes init go straight to the installer with that same file, with
        // no click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = activity.getExternalFilesDir("apks");
        Files.write(new File(dir, "game_.apk").toPath(), apk);
        init(1, UpdateDialog.class);
        assertEquals(new File(dir, "game_.apk").getPath(), installer().getData().getPath());
    }

    @Test
    public void lossOfNetworkPausesTheDownloadAndItsReturnResumesIt() throws Exception {
        UpdateDialog dialog = init(1, UpdateDialog.class);
        findText(dialog.getWindow().getDecorView(), "立即更新").performClick();
        // Waiting for 100% first ensures the download has run once before the network is taken
        // away.
        waitFor(() -> findText(dialog.getWindow().getDecorView(), "已下载 100%.*") != null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION lets the SDK see the
        // loss; the same two steps with the saved NetworkInfo bring it back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> findText(dialog.getWindow().getDecorView(), "网络已断开，请联网重试") != null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The start message must appear twice in the commonsdk log: once for the first download
        // and once when it starts again after the network returns.
        waitFor(() -> ShadowLog.getLogsForTag("commonsdk").stream().filter(l -> l.msg.startsWith("游戏更新 task 1 mode 1 start")).count() == 2);
    }

    @Test
    public void aDownloadGoesOnFromTheBytesOnDisk() throws Exception {
        File file = new File(temp.getRoot(), "part.apk");
        // The first 1000 bytes of the archive are already on disk; the final check needs the file
        // to equal the archive exactly, so those bytes must be neither lost nor repeated.
        Files.write(file.toPath(), Arrays.copyOf(apk, 1000));
        // Both the listener and the waiting test thread touch this list, so it is a thread-safe
        // one.
        CopyOnWriteArrayList<Integer> states = new CopyOnWriteArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onProgress(DownloadTask t, long speed) { }
            public void onStateChanged(DownloadTask t, int state) { states.add(state); }
        };
        DownloadTask task = new DownloadTask(activity, "http://file.example/game.apk", file, 1);
        task.setListener(listener);
        task.start();
        waitFor(() -> !states.isEmpty());
        // The first state change reported is FINISHED, with nothing recorded before it.
        assertEquals(DownloadTask.STATE_FINISHED, (int) states.get(0));
        assertEquals(100, task.getProgress());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // No file by this name is served, so this task's state change, the second in the list, is
        // expected to be FAILED.
        DownloadTask missing = new DownloadTask(activity, "http://file.example/none.apk", new File(temp.getRoot(), "none.apk"), 2);
        missing.setListener(listener);
        missing.start();
        waitFor(() -> states.size() == 2);
        assertEquals(DownloadTask.STATE_FAILED, (int) states.get(1));
    }
}
