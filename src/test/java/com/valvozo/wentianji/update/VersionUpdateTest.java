package com.valvozo.wentianji.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valvozo.wentianji.MainActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.TestApp;
import com.valvozo.wentianji.bean.LoginResult;
import com.valvozo.wentianji.model.LoginModel;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		StubServer server = TestApp.server();
		final Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "new.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[5000]);
		out.close();
		server.setApkFile(apk);
		server.setVersionCode(2);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		LoginModel.getInstance_2().touristLogin(app, new LoginModel.LoginCallback() {
			public void onSuccess(LoginResult result, int actionId) {
			}

			public void onError(String msg, String status, int actionId) {
			}
		});
		assertTrue(TestApp.waitFor(() -> AccessTokenKeeper.getAccessToken(app) != null, 10000));
		org.robolectric.Robolectric.buildActivity(MainActivity.class).create().start().resume();
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) Thread.sleep(50);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + d + " " + d.isShowing());
		System.out.println(((TextView) d.findViewById(R.id.tv_message)).getText());
		d.findViewById(R.id.btn_positive).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		System.out.println("SERVICE " + started);
		System.out.println("STATE " + android.os.Environment.getExternalStorageState() + " " + android.os.Environment.getExternalStorageDirectory());
		org.robolectric.Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		final android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		TestApp.waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0, 5000);
		System.out.println("NOTES " + shadowOf(nm).getAllNotifications());
		TestApp.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 10000);
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		System.out.println("NOTES " + shadowOf(nm).getAllNotifications() + " started " + shadowOf(app).getNextStartedActivity());
		System.out.println("FILE " + new File(android.os.Environment.getExternalStorageDirectory(), "wentianji.apk").exists());
	}
}
