/*
 * Checks MainActivity's unit grid, its two difficulty tabs, the band spinner, the back key and
 * UnitAdapter's labels. The first two tests log in and poll the grid adapters and the server's
 * request log, because units arrive from an asynchronous reply. The back test sets the stored
 * download flag to choose between the exit prompt and the press-twice-to-exit toast. The label
 * test feeds UnitAdapter four hand-made units and compares the status, date and rate text of each
 * row.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.adapter.UnitAdapter;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.activity.widget.MyViewPager;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The unit grid of MainActivity, its tabs, band spinner and back keys, and its labels. */
public class MainGridTest extends AppTestCase {

	@Test
	public void gridShowsUnitsAndImproveUnlocksAfterBaseReply() throws Exception {
		final MainActivity main = open(login("gridder", "secret1"), MainActivity.class);
		final GridView base = (GridView) main.findViewById(R.id.passage_list1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The base grid fills only when the server's two units for band 1 have arrived.
				return base.getAdapter().getCount() == 2;
			}
		});
		assertEquals("School Life", ((UseUnit) base.getAdapter().getItem(0)).title);
		assertEquals("Travel", ((UseUnit) base.getAdapter().getItem(1)).title);
		// The base tab asks for difficulty 0 of band 1 for the logged-in user.
		assertTrue(lastRequest("getAllUnits").endsWith("&uid=" + userId() + "&bandid=1&difficultyid=0"));
		// After the base reply the lock overlay is hidden and the pager accepts swipes, so the
		// improve tab can be reached.
		assertEquals(View.GONE, main.findViewById(R.id.lock).getVisibility());
		assertTrue(((MyViewPager) main.findViewById(R.id.mainBody)).isCanTouch);

		main.findViewById(R.id.improve_tab_layout).performClick();
		final GridView improve = (GridView) main.findViewById(R.id.passage_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return improve.getAdapter().getCount() == 2;
			}
		});
		assertTrue(lastRequest("getAllUnits").endsWith("&bandid=1&difficultyid=1"));
		// The chosen tab is stored as 1 under the key spelled diffcultyId.
		assertEquals(1, ConfigManager.Instance().loadInt("diffcultyId"));
	}

	@Test
	public void bandSpinnerAndBackKeys() throws Exception {
		final MainActivity main = open(login("spinner", "secret1"), MainActivity.class);
		main.findViewById(R.id.title_layout).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The spinner's list view comes from the spinner library's resources, not the app's.
		ListView bands = (ListView) popup.getContentView().findViewById(com.telsatix.spiner.demo.R.id.listview);
		// Position 1 is band 2, which the title and the next request then reflect.
		bands.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("Band 2", ((TextView) main.findViewById(R.id.title)).getText().toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The reload after picking a band is asynchronous, so the test waits for a request
				// for band 2 at difficulty 0.
				return lastRequest("getAllUnits").endsWith("&bandid=2&difficultyid=0");
			}
		});

		// while a download runs, back shows the exit prompt instead
		ConfigManager.Instance().putInt("isdowning", 1);
		back(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.exit_tip_layout).getVisibility());
		assertFalse(main.isFinishing());
		main.findViewById(R.id.no_button).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.exit_tip_layout).getVisibility());

		ConfigManager.Instance().putInt("isdowning", 0);
		// With no download running, the first back press only shows the toast and the second one
		// finishes the activity.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void unitLabelsFollowCompletionAndPublishTime() throws Exception {
		List<UseUnit> units = new ArrayList<UseUnit>();
		units.add(unit(3, "2000-01-01 08:00:00", 1.0));
		units.add(unit(3, "2999-01-01 08:00:00", 0.5));
		units.add(unit(1, null, 0.8333));
		units.add(unit(0, "2000-01-01 08:00:00", 0));
		UnitAdapter adapter = new UnitAdapter(app, units);
		// A finished, already published unit offers its answers. A finished unit published later
		// shows its date, 1.1 for 2999-01-01, followed by TAG. Unfinished units show either the
		// unpublished or the published label.
		String[][] expected = { { UnitAdapter.CHECK_ANSWER, UnitAdapter.PUBLISHED },
				{ UnitAdapter.FINISHED, "1.1" + UnitAdapter.TAG },
				{ UnitAdapter.UN_FINISH, UnitAdapter.UN_PUBLISHED },
				{ UnitAdapter.UN_FINISH, UnitAdapter.PUBLISHED } };
		for (int i = 0; i < expected.length; i++) {
			View item = adapter.getView(i, null, null);
			assertEquals(expected[i][0], text(item, R.id.unit_status));
			assertEquals(expected[i][1], text(item, R.id.publish_time));
		}
		// A rate of 0.8333 is shown with one decimal, as 83.3%.
		assertEquals("83.3%", text(adapter.getView(2, null, null), R.id.correct_rate));
		// an untouched unit whose answers are out shows the undo panel instead of its progress
		View untouched = adapter.getView(3, null, null);
		// Row 3 has completion 0 and a past publish date.
		assertEquals(View.VISIBLE, untouched.findViewById(R.id.undo_layout).getVisibility());
		assertEquals(View.GONE, untouched.findViewById(R.id.do_layout).getVisibility());
	}

	private static UseUnit unit(int completion, String publishTime, double rate) {
		UseUnit unit = new UseUnit();
		unit.title = "Unit";
		unit.completion = completion;
		unit.publishTime = publishTime;
		unit.correctRate = rate;
		return unit;
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private String lastRequest(String path) {
		// Starts empty, so a caller's endsWith fails until a matching request exists, and waitFor
		// keeps polling.
		String last = "";
		for (String request : server.requests()) {
			if (request.contains(path)) {
				// Later matches overwrite earlier ones, so the most recent request wins.
				last = request;
			}
		}
		return last;
	}

	private static void back(MainActivity main) {
		// A key down followed by a key up makes one full back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
