/*
 * Checks the downloadApk game call end to end under Robolectric: the DownloadManager request it
 * files, the broadcast that reports completion, and the install intent or failure toast that
 * follows. finish sets the status of the newest request and sends that broadcast. listening tells
 * whether a receiver for it is still registered. assertInstalls checks the install intent and that
 * the receiver is gone.
 */
package cn.pelnolia.hxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private MainActivity activity;
    private ShadowApplication app;
    private ShadowDownloadManager downloads;
    private File apk;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the roots that it found first, but each test has its own folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = shadowOf((Application) activity.getApplicationContext());
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The APK is expected in the app's external Downloads folder, named by the message's
        // second field.
        apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game1.apk");
    }

    /** The download finishes (or fails) and DownloadManager says so. */
    private void finish(int status) {
        shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The broadcast only queues the receiver on the main looper; idle runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean listening() {
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) return true;
        }
        return false;
    }

    private void assertInstalls() {
        // getNextStartedActivity also removes the intent it returns, so a later call sees the next
        // one or null.
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is offered through a FileProvider content URI, not a file URI.
        assertEquals(Uri.parse("content://com.chuanqu.gamejybwz.fileprovider/downloads/game1.apk"), install.getData());
        assertFalse(listening());
    }

    @Test
    public void downloadsThenInstallsWithMode644() throws Exception {
        MainActivity.nativeAndroid.gameCall("downloadApk", "http://downloads.example/game1.apk;game1.apk");
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals(Uri.parse("http://downloads.example/game1.apk"), shadowOf(request).getUri());
        // The request saves straight to the file checked later, so the test can fake the download
        // by writing that file.
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        Files.write(apk.toPath(), new byte[]{1});
        // Owner-only permissions are set first, so the later check shows that the app itself
        // widened the mode to 644.
        Files.setPosixFilePermissions(apk.toPath(), PosixFilePermissions.fromString("rw-------"));
        finish(DownloadManager.STATUS_SUCCESSFUL);
        assertInstalls();
        // The mode is polled every 20 ms for up to 5 s, because it can change after finish
        // returns.
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end
                && !"rw-r--r--".equals(PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath()))); ) {
            Thread.sleep(20);
        }
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
    }

    @Test
    public void failedDownloadTellsThePlayerAndStopsListening() {
        MainActivity.nativeAndroid.gameCall("downloadApk", "http://downloads.example/game1.apk;game1.apk");
        finish(DownloadManager.STATUS_FAILED);
        // A failed status shows the retry toast, unregisters the receiver and starts no install.
        assertEquals("下载失败,请重新下载", ShadowToast.getTextOfLatestToast());
        assertFalse(listening());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void apkAlreadyThereInstallsAtOnceAndBadMessageStartsNothing() throws Exception {
        // Without a ';' there is no file name, so nothing is requested or started.
        MainActivity.nativeAndroid.gameCall("downloadApk", "http://downloads.example/game1.apk");
        assertEquals(0, downloads.getRequestCount());
        assertNull(app.getNextStartedActivity());
        Files.write(apk.toPath(), new byte[]{1});
        MainActivity.nativeAndroid.gameCall("downloadApk", "http://downloads.example/game1.apk;game1.apk");
        // When the file already exists, the app installs it directly without filing a request.
        assertEquals(0, downloads.getRequestCount());
        assertInstalls();
    }
}
