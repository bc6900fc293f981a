/*
 * Checks the version check that follows login, and AboutActivity's apk download. With a server
 * started with 4, MainActivity shows an update dialog whose positive button opens AboutActivity.
 * That screen downloads the apk until the progress bar reaches 100 and saves it under
 * Constant.ENVIR. When the version matches, no dialog shows. appUpdateSave's two failure cases, a
 * 404 address and one that is not a URL, each end in the failure toast.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** The update check, its dialog, and AboutActivity's apk download. */
public class UpdateTest extends AppTestCase {
	private static final String APK = "http://static.sound-host.example/band/apk/classroom.apk";

	@Test
	public void newerVersionShowsDialogAndAboutDownloadsApk() throws Exception {
		// Replaces the shared server with one started with 4 and keeps it in the same field, so
		// requests() reads from the new one.
		server.stop();
		server = SchoolServer.start(4);
		final MainActivity main = open(login("updater", "secret1"), MainActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message is the two alert strings around the version 4.
		assertEquals(main.getString(R.string.about_update_alert_1) + "4" + main.getString(R.string.about_update_alert_2),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		final AboutActivity about = open(nextStarted(main), AboutActivity.class);
		assertEquals(about.getString(R.string.about_version) + "1.2", text(about, R.id.app_version));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The completion text marks the end of the download.
				return about.getString(R.string.complete).equals(text(about, R.id.textView1));
			}
		});
		assertEquals(100, ((ProgressBar) about.findViewById(R.id.progressBar_update)).getProgress());
		assertTrue(server.requests().contains(APK));
		// the apk the server made for version 4, saved as one file
		ZipFile apk = new ZipFile(new File(Constant.ENVIR + "voa/appUpdate/classroom.apk"));
		assertNotNull(apk.getEntry("version.txt"));
		apk.close();
	}

	@Test
	public void sameVersionShowsNoDialogAndMissingApkFails() throws Exception {
		open(login("current", "secret1"), MainActivity.class);
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return about.getString(R.string.about_update_isnew).equals(text(about, R.id.textView1))
						&& count("version.jsp") == 2;
			}
		});
		// MainActivity asked too, and the same version shows no dialog
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a download that the host answers with 404 takes the failure path
		ConfigManager.Instance().putInt("classroom", 50);
		about.appUpdateSave("4", "http://static.sound-host.example/band/apk/missing.apk");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, ConfigManager.Instance().loadInt("classroom"));
		// The status text goes back to the running-update message.
		assertEquals(about.getString(R.string.about_update_running), text(about, R.id.textView1));

		// so does an address that is no URL
		ShadowToast.reset();
		about.appUpdateSave("4", "apk/classroom.apk");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Counts the requests containing path as a substring.
	 */
	private int count(String path) {
		int count = 0;
		for (String request : server.requests()) {
			if (request.contains(path)) {
				count++;
			}
		}
		return count;
	}

	private static String text(AboutActivity about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}
}
