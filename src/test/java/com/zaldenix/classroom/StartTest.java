/*
 * Checks what WelcomeActivity does on launch, with and without a saved account, using
 * AppTestCase's app, server, login and nextStarted. With nothing saved it must open LoginActivity,
 * finish itself, leave the database file, the unit rows and the config defaults in place, and send
 * no request. After a login it must send exactly one login request and open MainActivity.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zaldenix.classroom.activity.LoginActivity;
import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.WelcomeActivity;
import com.zaldenix.classroom.activity.sqlite.op.UnitOp;
import com.zaldenix.classroom.frame.components.ConfigManager;
import com.zaldenix.classroom.frame.crash.CrashApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/** The launcher's first start and the start with a saved account. */
public class StartTest extends AppTestCase {

	@Test
	public void firstStartImportsContentSetsDefaultsAndOpensLogin() throws Exception {
		assertTrue(app instanceof CrashApplication);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The welcome screen closes itself once it hands over to login.
		assertTrue(welcome.isFinishing());
		assertTrue(new File(app.getApplicationInfo().dataDir, "databases/classroom_online.sqlite").isFile());
		// Two units under id 1, the same count the unit grid waits for in the other tests.
		assertEquals(2, new UnitOp(app).findData(1).size());
		assertEquals(1, ConfigManager.Instance().loadInt("bandId"));
		assertEquals(0, ConfigManager.Instance().loadInt("diffcultyId"));
		assertEquals(3, ConfigManager.Instance().loadInt("version"));
		assertTrue(ConfigManager.Instance().loadBoolean("isShowChinese"));
		// no saved account: no login was tried
		assertTrue(server.requests().toString(), server.requests().isEmpty());
	}

	@Test
	public void savedAccountLogsInByItselfAndOpensMain() throws Exception {
		login("starter", "secret1");
		// Changing bandId after the login shows whether starting again resets the defaults: it
		// must still read 2 at the end.
		ConfigManager.Instance().putInt("bandId", 2);
		// Requests are counted from here, so only those sent by this welcome screen are checked.
		int before = server.requests().size();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		List<String> requests = server.requests();
		assertEquals(before + 1, requests.size());
		assertEquals("http://api.school.example/login.jsp?username=starter&password=secret1",
				requests.get(before));
		// the same version starts again: the defaults are not set anew
		assertEquals(2, ConfigManager.Instance().loadInt("bandId"));
		// The user name saved by the login stays in config.
		assertEquals("starter", ConfigManager.Instance().loadString("userName"));
	}
}
