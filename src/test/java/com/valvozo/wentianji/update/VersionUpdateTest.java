/*
 * Tests the app's update flow against a private StubServer: the version check run by the home
 * screen and by the settings screen, and the download that DownloadService then performs. setUp
 * starts the stub on a free port, points TianjiURLCreator.SERVER_URL at it and reports external
 * storage as mounted; each test sets the version code, or the file, that the stub offers.
 * nextStartedService pulls started-service intents until one of the wanted class appears, so that
 * a service can be built and driven by hand. tearDown stops the stub and switches back to the
 * shared server.
 */
package com.valvozo.wentianji.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.SettingActivity;
import com.valvozo.wentianji.TestApp;
import com.valvozo.wentianji.http.TianjiURLCreator;
import com.valvozo.wentianji.service.DownloadService;
import com.valvozo.wentianji.service.GetPushService;
import com.valvozo.wentianji.view.RemindDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * The version check of the home screen and of the settings screen against stubs/server, and the
 * download of the offered file by DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
	private Application app;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StubServer(0);
		server.start();
		TianjiURLCreator.SERVER_URL = server.getUrl();
		// DownloadService's target lies under the external storage directory, which the first test
		// checks afterwards.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
		// Back to the shared stubs/server for the tests that follow.
		TestApp.server();
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedButNotInstalledUnsigned() throws Exception {
		// 50,000 zero bytes: the download completes, but the file has no signature matching the
		// installed app.
		File apk = new File(app.getCacheDir(), "offered.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[50000]);
		out.close();
		server.setApkFile(apk);
		// Version code 2 is higher than the installed app's, so the check offers an update.
		server.setVersionCode(2);

		// The home screen's check offers it; the user puts it off.
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		// Waits for the positive button as well as the dialog, since the RemindDialog may be shown
		// before its content is set.
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null, 10000));
		Dialog offer = ShadowDialog.getLatestDialog();
		// It is laid out on the UI thread.
		assertTrue(TestApp.waitFor(() -> offer.getWindow().getDecorView().getHandler() != null
				&& offer.getWindow().getDecorView().getHandler().getLooper() == Looper.getMainLooper(), 5000));
		// Only the start is compared because the update notes go on past the quoted part.
		String text = ((TextView) offer.findViewById(R.id.tv_message)).getText().toString();
		assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(text, text.startsWith("最新版本：版本 2：修复已知问题。\n当前版本：1.0\n\n更新内容：\n问天机按您关注的关键词"));
		// The negative button puts the update off and closes the dialog.
		offer.findViewById(R.id.btn_negative).performClick();
		assertTrue(TestApp.waitFor(() -> !offer.isShowing(), 5000));

		// Later the settings screen's check offers it again, and the user takes it.
		SettingActivity setting = TestApp.launch(SettingActivity.class, null);
		setting.findViewById(R.id.ll_version).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// A new dialog, not the one from before, shows the same message.
		assertTrue(again != offer && again.isShowing());
		assertEquals(text, ((TextView) again.findViewById(R.id.tv_message)).getText().toString());
		again.findViewById(R.id.btn_positive).performClick();
		// "what" = 0 is the extra that the offer's positive button sends to DownloadService.
		Intent download = nextStartedService(DownloadService.class);
		assertEquals(0, download.getIntExtra("what", -1));

		// get() returns the service instance so that its mProgress can be read afterwards.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1000 shows the download progress.
		Notification progress = shadowOf(nm).getNotification(1000);
		assertEquals("问天机新版本下载中", progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The whole file came; its signature is not the installed app's, so it is deleted and
		// not handed to the installer.
		assertTrue(TestApp.waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Progress 100 shows that the whole file arrived before the signature check turned it
		// away.
		assertEquals(100, service.mProgress);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "wentianji.apk").exists());
		// No activity started, so no installer intent was sent.
		assertNull(TestApp.nextStarted());
		assertNull(shadowOf(nm).getNotification(1000));
		// The static update flag is cleared once the download ends.
		assertFalse(DownloadService.isUpdate);
	}

	@Test
	public void equalVersionIsNotOffered() throws Exception {
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		// The push service starts only after the home check, so finding it means the check has
		// finished without a dialog.
		nextStartedService(GetPushService.class);
		assertNull(ShadowDialog.getLatestDialog());

		TestApp.launch(SettingActivity.class, null).findViewById(R.id.ll_version).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// The settings check, unlike the home one, reports an up-to-date app with a toast.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyVersionIsNoUpdate() throws Exception {
		server.setVersionCode("");
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		// The check goes on to start the push service, with nothing offered.
		nextStartedService(GetPushService.class);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void downloadCutOffIsReported() throws Exception {
		server.setVersionCode(2);
		Robolectric.buildActivity(MainActivity.class).create().start().resume();
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		// The stub is stopped after the offer is taken, so the download request fails.
		server.stop();

		Robolectric.buildService(DownloadService.class, nextStartedService(DownloadService.class)).create().startCommand(0, 1);
		assertTrue(TestApp.waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Gives the service time to finish its clean-up before the flag and the started activities
		// are checked.
		TestApp.run(500);
		assertFalse(DownloadService.isUpdate);
		assertNull(TestApp.nextStarted());
	}

	/** The next service the app started of this class, skipping the others. */
	private Intent nextStartedService(Class<?> cls) throws InterruptedException {
		// Up to 200 polls with 50 ms sleeps, about 10 s; intents of other classes are taken off
		// the queue and dropped.
		for (int i = 0; i < 200; i++) {
			Intent started = shadowOf(app).getNextStartedService();
			if (started == null) {
				Thread.sleep(50);
			} else if (started.getComponent().getClassName().equals(cls.getName())) {
				return started;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}
}
