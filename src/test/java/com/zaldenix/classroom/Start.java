/*
 * Starts a SchoolServer with 3, gives the application the Background service's binder so
 * bindService reaches it, and launches the package's launcher intent. Each activity the current
 * screen starts is built in turn. This stops once no new screen appears for QUIET_MS, or once
 * LIMIT_MS has passed in all. The last screen's class name is printed and its decor view is drawn
 * to a PNG, and the finally block stops the server even when a step throws.
 */
package com.zaldenix.classroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zaldenix.classroom.activity.service.Background;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import schoolserver.SchoolServer;

/**
 * The start, run by the README's command (its name keeps it out of plain "mvn test"): starts the
 * stand-in server, runs the manifest's launcher activity with the app's own Application, follows
 * the screens it opens, prints the one it reaches and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private static final long QUIET_MS = 2000;
	/**
	 * Cap on the whole walk, so screens that keep starting others still end it.
	 */
	private static final long LIMIT_MS = 30000;

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start(3);
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The binder comes from a Background built and created by setupService, and the shadow
			// hands it to bindService calls for that component.
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, Background.class),
					Robolectric.setupService(Background.class).onBind(new Intent(app, Background.class)));
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = open(intent);
			long start = System.currentTimeMillis();
			long changed = start;
			// For example, a screen opened at 1 s with nothing after it ends the walk at 3 s,
			// while a new screen every second ends it at 30 s.
			while (System.currentTimeMillis() - changed < QUIET_MS
					&& System.currentTimeMillis() - start < LIMIT_MS) {
				// Runs queued main-thread work, such as a handler that starts the next screen.
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					activity = open(next);
					changed = System.currentTimeMillis();
				} else {
					// Leaves time for background threads between idles.
					Thread.sleep(50);
				}
			}
			System.out.println(activity.getClass().getSimpleName());
			File png = new File("target/start.png");
			save(activity.getWindow().getDecorView(), png);
			System.out.println("picture: " + png.getPath());
		} finally {
			server.stop();
		}
	}

	/**
	 * setup takes the screen through create, start and resume. A component naming a class that is
	 * not an Activity fails in asSubclass.
	 */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void save(View view, File file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The bitmap takes the view's laid-out size after the idle above.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
