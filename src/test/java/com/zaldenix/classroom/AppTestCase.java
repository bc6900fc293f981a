package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.zaldenix.classroom.activity.LoginActivity;
import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.WelcomeActivity;
import com.zaldenix.classroom.activity.service.Background;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/**
 * The host parts every test needs: the stand-in server (latest version 3, the app's own), Background's
 * binder, mounted storage, media info for every audio source, and waiting for replies that come on
 * worker threads while the screens post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected SchoolServer server;
	protected Application app;

	@Before
	public void startHost() {
		// Each test gets its own server, which stopHost stops again.
		server = SchoolServer.start(3);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Binding to Background hands out the binder of a service built here, so screens that bind
		// it reach a running service without the system.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Background.class),
				Robolectric.setupService(Background.class).onBind(new Intent(app, Background.class)));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every audio source reports 20000 ms of playing time and prepares with no delay.
				return new ShadowMediaPlayer.MediaInfo(20000, 0);
			}
		});
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Stops the server and points the proxy back at its closed port, so connections are refused at once. */
	protected void serverGone() {
		int port = server.port();
		server.stop();
		// ClientSession names no proxy, so these JVM properties route its requests to the closed
		// port. They stay set for the rest of the JVM run.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle, so main-looper posts from worker threads have
		// run before it is read.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// This is checked only after the condition, so a condition met on the last pass still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Idles the main looper for a while, for checks that something does not happen. */
	protected void settle() throws Exception {
		// About half a second: 25 passes with 20 ms sleeps.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		// An array, since the anonymous Callable cannot assign a local.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each call sees the next
				// one.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the screen an intent names, as the system would. */
	protected <T extends Activity> T open(Intent intent, Class<T> screen) {
		assertNotNull(intent);
		// Fails before building when the intent names a different screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Registers the name at the server, starts the app and logs in through the login form, as a
	 * learner does; returns the intent that opens MainActivity.
	 */
	protected Intent login(String name, String password) throws Exception {
		server.register(name, password, name + "@school.example");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = open(nextStarted(welcome), LoginActivity.class);
		((EditText) login.findViewById(R.id.editText_userId)).setText(name);
		((EditText) login.findViewById(R.id.editText_userPwd)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** The logged-in user's id, as the screens read it. */
	protected int userId() {
		// The id is kept as text; with none stored, Integer.valueOf throws NumberFormatException.
		return Integer.valueOf(ConfigManager.Instance().loadString("userId"));
	}
}
