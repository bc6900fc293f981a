/*
 * Drives LoginActivity's form against the test server. A right password must start MainActivity
 * and store the name, the password and three bands, of which only band 1 is unlocked. A wrong
 * password must leave the form open with nothing stored once the wait dialog has closed. The form
 * itself must refuse a name of two characters and a password that is empty or outside six to
 * twelve characters before anything is sent, and it must accept both bounds.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zaldenix.classroom.activity.LoginActivity;
import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.sqlite.mode.UseBand;
import com.zaldenix.classroom.activity.sqlite.op.UseBandOp;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** The login form, its checks and the login at the server. */
public class LoginTest extends AppTestCase {

	@Test
	public void rightPasswordOpensMainAndSavesAccountAndBands() throws Exception {
		Intent main = login("learner", "secret1");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		int uid = userId();
		// Users registered one after another get consecutive ids: if the next user gets n, the
		// logged-in one must have n - 1.
		assertEquals(server.register("other", "secret1", "o@school.example") - 1, uid);
		assertEquals("learner", ConfigManager.Instance().loadString("userName"));
		assertEquals("secret1", ConfigManager.Instance().loadString("userPwd"));
		List<UseBand> bands = new UseBandOp(app).findData(uid);
		assertEquals(3, bands.size());
		for (UseBand band : bands) {
			// only band 1 starts unlocked
			assertEquals(band.bandId == 1 ? 1 : 0, band.isUnlock);
		}
	}

	@Test
	public void wrongPasswordStaysWithWaitDialogGone() throws Exception {
		server.register("learner", "secret1", "l@school.example");
		final LoginActivity login = form("learner", "secret2");
		login.findViewById(R.id.button_login).performClick();
		// the wait dialog was shown and is gone again
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog wait = ShadowDialog.getLatestDialog();
				return wait != null && !wait.isShowing();
			}
		});
		// Lets anything posted after the reply run, so a late start or finish would still be seen.
		settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(ConfigManager.Instance().loadString("userId"));
		assertNull(ConfigManager.Instance().loadString("userName"));
	}

	@Test
	public void formChecksNameAndPasswordBounds() throws Exception {
		// Two characters is too short for the name; "abc" is the shortest name the later cases
		// accept.
		LoginActivity login = form("ab", "secret1");
		assertRefused(login, R.id.editText_userId, R.string.login_check_effective_user_id);
		login = form("abc", "");
		assertRefused(login, R.id.editText_userPwd, R.string.login_check_user_pwd_null);
		// Five and thirteen characters lie just outside the accepted six to twelve.
		login = form("abc", "12345");
		assertRefused(login, R.id.editText_userPwd, R.string.login_check_user_pwd_constraint);
		login = form("abc", "1234567890123");
		assertRefused(login, R.id.editText_userPwd, R.string.login_check_user_pwd_constraint);
		// None of the refused forms reached the server.
		assertTrue(server.requests().isEmpty());
		for (String pwd : new String[] { "123456", "123456789012" }) {
			login = form("abc", pwd);
			login.findViewById(R.id.button_login).performClick();
			assertNull(((EditText) login.findViewById(R.id.editText_userPwd)).getError());
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two requests, one for each bound, in whatever order they arrive.
				return server.requests().size() == 2;
			}
		});
		assertTrue(server.requests().contains("http://api.school.example/login.jsp?username=abc&password=123456"));
		assertTrue(server.requests().contains("http://api.school.example/login.jsp?username=abc&password=123456789012"));
	}

	private LoginActivity form(String name, String pwd) {
		// A fresh activity for each form, so an error set on an earlier one cannot carry over.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editText_userId)).setText(name);
		((EditText) login.findViewById(R.id.editText_userPwd)).setText(pwd);
		return login;
	}

	private void assertRefused(LoginActivity login, int field, int message) throws Exception {
		login.findViewById(R.id.button_login).performClick();
		settle();
		assertEquals(login.getString(message), ((EditText) login.findViewById(field)).getError().toString());
		// No wait dialog is showing, so the check stopped the login before any request.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
