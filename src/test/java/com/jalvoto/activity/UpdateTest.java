/*
 * Drives Update against a MockWebServer. The check POSTs platform and version and returns the
 * offered APK link only when success and update are both true. The prompt's buttons decline or
 * start a download, and the download posts notification 1234, saves the file and starts the
 * installer. installed() fakes the package manager so that the app and the archive carry chosen
 * signatures, and idleUntil pumps the main looper while background work finishes.
 */
package com.jalvoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * An answer that offers an update. prompt swaps its link for the mock server's, so the
     * download also reaches the server.
     */
    static final String OFFER = "{\"success\":true,\"update\":true,\"url\":\"http://h/a.apk\"}";

    /**
     * A fresh server per test, started in setUp and shut down in tearDown. Each enqueued response
     * answers the next request, in order.
     */
    MockWebServer server = new MockWebServer();
    Application app;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs main-looper tasks in up to 500 rounds of 10 ms, about five seconds, and stops early
     * once done holds. The final assert fails the test if it never does.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * startUpdate returns its result directly, the link to download or null, so check runs on the
     * test thread with no looper pumping.
     */
    String check(Update update, MockResponse answer) {
        server.enqueue(answer);
        return update.startUpdate(server.url("/update").toString());
    }

    @Test
    public void checkRules() throws Exception {
        Update update = new Update(app);
        assertEquals("http://h/a.apk", check(update, new MockResponse().setBody(OFFER)));
        // The first request recorded is the offer's check. Its form body carries platform=android
        // and then version=1.0, in that order.
        assertEquals("platform=android&version=1.0", server.takeRequest().getBody().readUtf8());
        // A refusal, a failed answer, unreadable JSON and an HTTP 500 all give null.
        assertNull(check(update, new MockResponse().setBody("{\"success\":true,\"update\":false,\"url\":\"u\"}")));
        assertNull(check(update, new MockResponse().setBody("{\"success\":false,\"update\":true,\"url\":\"u\"}")));
        assertNull(check(update, new MockResponse().setBody("not json")));
        assertNull(check(update, new MockResponse().setResponseCode(500)));
    }

    /**
     * Starts a full check with begin and waits until the latest dialog is no longer before, so
     * each call returns the prompt it caused.
     */
    AlertDialog prompt(Update update, AlertDialog before) throws Exception {
        server.enqueue(new MockResponse().setBody(OFFER.replace("http://h/a.apk", server.url("/a.apk").toString())));
        update.begin(server.url("/update").toString());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void promptAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog no = prompt(new Update(activity), null);
        assertEquals("有新版本要更新，是否更新？", shadowOf(no).getMessage().toString());
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Update update = new Update(activity);
        AlertDialog dismissed = prompt(update, no);
        // mShowDialog is the prompt Update keeps. Dismissing it directly must close it.
        update.mShowDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dismissed.isShowing());

        AlertDialog yes = prompt(new Update(activity), dismissed);
        // The download is answered 404, so it fails quickly and the notification is cancelled,
        // which idleUntil waits for.
        server.enqueue(new MockResponse().setResponseCode(404));
        yes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> shadowOf(nm).getNotification(1234) == null);
        String[] paths = new String[4];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = server.takeRequest(5, TimeUnit.SECONDS).getPath();
        }
        // Three checks and one download: declining and dismissing sent no request, so the only
        // /a.apk fetch came from the positive button.
        assertArrayEquals(new String[] {"/update", "/update", "/update", "/a.apk"}, paths);
    }

    /**
     * Gives the app the signature 0a0b and registers an archive record for apk with pkg and
     * signer. installApk compares the archive's package and signature against these.
     */
    void installed(String pkg, String signer, File apk) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[] {new Signature(signer)};
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    @Test
    public void downloadShowsItsNotificationThenHandsTheApkToTheInstaller() throws Exception {
        // The path the download is saved to, on external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "jalvoto/jalvoto.apk");
        installed(app.getPackageName(), "0a0b", apk);
        server.enqueue(new MockResponse().setBody("apk bytes"));
        // The notification is read right after the call with no looper pumping, so downloadApk
        // must post it before any bytes arrive.
        new Update(app).downloadApk(server.url("/a.apk").toString());

        Notification n = shadowOf(nm).getNotification(1234);
        assertEquals("应用更新", n.tickerText);
        // Inflating the RemoteViews checks that the notification layout holds the progress text
        // and the progress bar.
        View views = n.contentView.apply(app, new FrameLayout(app));
        assertNotNull(views.findViewById(R.id.tvProcess));
        assertNotNull(views.findViewById(R.id.pbDownload));

        // Notification 1234 is cancelled once the download ends, and the file then holds exactly
        // the served body.
        idleUntil(() -> shadowOf(nm).getNotification(1234) == null);
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The installer intent must view the file URI with the APK MIME type. It needs NEW_TASK
        // because app is not an Activity.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void failedDownloadClosesTheNotificationAndInstallsNothing() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        new Update(app).downloadApk(server.url("/a.apk").toString());
        idleUntil(() -> shadowOf(nm).getNotification(1234) == null);
        // After a failed download no install intent is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apkOfAnotherSignerOrPackageIsDeleted() throws Exception {
        File apk = new File(app.getCacheDir(), "a.apk");
        // Two mismatches: the same package with signature 0c0d, and another package with the app's
        // signature. Either one must delete the file and start nothing.
        for (String[] other : new String[][] {{app.getPackageName(), "0c0d"}, {"other.app", "0a0b"}}) {
            // An empty file is enough, because the package manager answers from the registered
            // archive record, not from the file's bytes.
            new FileOutputStream(apk).close();
            installed(other[0], other[1], apk);
            new Update(app).installApk(apk);
            assertFalse(apk.exists());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void installerThatCannotStartIsToldToTheUser() throws Exception {
        File apk = new File(app.getCacheDir(), "a.apk");
        new FileOutputStream(apk).close();
        installed(app.getPackageName(), "0a0b", apk);
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so installApk takes its failure path and shows the toast.
        shadowOf(app).checkActivities(true);
        new Update(app).installApk(apk);
        assertEquals("更新安装失败", ShadowToast.getTextOfLatestToast());
    }
}
