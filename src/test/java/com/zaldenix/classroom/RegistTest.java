/*
 * Checks registering from the login screen and the register form's refusals. The first test starts
 * RegistActivity for a result from the login screen, fills and submits the form, feeds the result
 * back to the login screen, and logs in with the returned name and password. The second test shows
 * three bad inputs refused with no request sent, and a taken name refused after exactly one
 * request.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldenix.classroom.activity.LoginActivity;
import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.RegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Registering from the login form and the register form's checks. */
public class RegistTest extends AppTestCase {

	@Test
	public void registeredAccountReturnsToLoginFormAndLogsIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_regist).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// The login screen starts the form with request code 100.
		assertEquals(100, started.requestCode);
		// Cleared so nextStarted(login) later returns the intent of the login click, not this one.
		shadowOf(login).clearNextStartedActivities();
		final RegistActivity regist = open(started.intent, RegistActivity.class);
		fill(regist, "newbie", "secret1", "secret1", "newbie@school.example");
		regist.findViewById(R.id.button_regist).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return regist.isFinishing();
			}
		});
		// The name is now taken at the server, so registering it again returns -1.
		assertEquals(-1, server.register("newbie", "other1", "x@school.example"));
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		Intent result = shadowOf(regist).getResultIntent();
		assertEquals("newbie", result.getStringExtra("userName"));
		assertEquals("secret1", result.getStringExtra("userPwd"));

		// Delivering the form's result to the login screen fills its fields with the returned name
		// and password.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "newbie".equals(text(login, R.id.editText_userId));
			}
		});
		assertEquals("secret1", text(login, R.id.editText_userPwd));
		login.findViewById(R.id.button_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void formChecksRefuseBadInputAndTakenName() throws Exception {
		server.register("taken", "secret1", "t@school.example");
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Five characters are refused on the password field, before any request is sent.
		assertRefused(regist, new String[] { "newbie", "12345", "12345", "n@school.example" },
				R.id.editText_userPwd, R.string.regist_check_userpwd_2);
		assertRefused(regist, new String[] { "newbie", "secret1", "secret2", "n@school.example" },
				R.id.editText_reUserPwd, R.string.regist_check_reuserpwd);
		assertRefused(regist, new String[] { "newbie", "secret1", "secret1", "newbie.school" },
				R.id.editText_email, R.string.regist_check_email_2);
		// The first three refusals are all made on the device.
		assertTrue(server.requests().isEmpty());
		assertRefused(regist, new String[] { "taken", "secret1", "secret1", "n@school.example" },
				R.id.editText_userId, R.string.regist_userid_exist);
		// Only the taken name reaches the server, with exactly one request.
		assertEquals(1, server.requests().size());
		assertFalse(regist.isFinishing());
	}

	private void assertRefused(final RegistActivity regist, String[] values, final int field, int message)
			throws Exception {
		// Errors are cleared first, or a field still marked from an earlier attempt would end the
		// wait below at once.
		for (int id : new int[] { R.id.editText_userId, R.id.editText_userPwd, R.id.editText_reUserPwd,
				R.id.editText_email }) {
			((EditText) regist.findViewById(id)).setError(null);
		}
		fill(regist, values[0], values[1], values[2], values[3]);
		regist.findViewById(R.id.button_regist).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((EditText) regist.findViewById(field)).getError() != null;
			}
		});
		assertEquals(regist.getString(message), ((EditText) regist.findViewById(field)).getError().toString());
		// A refused form sets no result intent.
		assertNull(shadowOf(regist).getResultIntent());
	}

	private static void fill(Activity activity, String name, String pwd, String rePwd, String email) {
		((EditText) activity.findViewById(R.id.editText_userId)).setText(name);
		((EditText) activity.findViewById(R.id.editText_userPwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.editText_reUserPwd)).setText(rePwd);
		((EditText) activity.findViewById(R.id.editText_email)).setText(email);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
