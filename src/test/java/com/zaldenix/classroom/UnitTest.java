/*
 * Tests the unit screen reached from MainActivity's grid. It covers the passage-group request it
 * sends, the warm-up and practice lists it fills, and the tip panel and start-practice intent. It
 * also covers each row's done mark after the server records a finished passage, and the closing of
 * the wait dialog when the server cannot be reached. Helpers log in through AppTestCase, tap grid
 * item 0 and wait on adapters, because the lists fill after the screen opens.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.PassageActivity;
import com.zaldenix.classroom.activity.UnitActivity;
import com.zaldenix.classroom.activity.manager.DownloadStateManager;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The unit screen from the grid, and the passage list's done mark. */
public class UnitTest extends AppTestCase {

	/** Logs in, taps the first unit of the grid as a learner does; returns the unit's intent. */
	private Intent unitIntent(String name) throws Exception {
		MainActivity main = open(login(name, "secret1"), MainActivity.class);
		final GridView grid = (GridView) main.findViewById(R.id.passage_list1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		// Passes the adapter's own row view as the clicked view, as a real tap on the row would.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return nextStarted(main);
	}

	/** Opens the first unit of the grid and waits for its passages. */
	private UnitActivity openUnit() throws Exception {
		final UnitActivity unit = open(unitIntent("unitlearner"), UnitActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for any rows; the test checks the exact counts afterwards.
				return list(unit, R.id.practice_list).getAdapter().getCount() > 0;
			}
		});
		return unit;
	}

	private static ListView list(UnitActivity unit, int id) {
		return (ListView) unit.findViewById(id);
	}

	@Test
	public void gridOpensUnitWithPassagesAndStartsPractice() throws Exception {
		UnitActivity unit = openUnit();
		// Only the prefix is fixed. The last request must be the passage group for band 1,
		// difficulty 0 and unit 1 with isfirst 1, matching the defaults set on first start.
		assertTrue(server.requests().get(server.requests().size() - 1).startsWith(
				"http://mooc.school.example/getPasGroup.jsp?&uid=" + userId()
						+ "&bandid=1&difficultyid=0&unitid=1&isfirst=1"));
		assertEquals("Unit 1", ((TextView) unit.findViewById(R.id.unit_title)).getText().toString());
		// the content has one warm-up and three practice passages for band 1, unit 1, base
		ListView warmUp = list(unit, R.id.warm_up_list);
		ListView practice = list(unit, R.id.practice_list);
		assertEquals(1, warmUp.getAdapter().getCount());
		assertEquals("A New School", ((UsePassage) warmUp.getAdapter().getItem(0)).title);
		assertEquals(3, practice.getAdapter().getCount());
		UsePassage second = (UsePassage) practice.getAdapter().getItem(1);
		assertEquals("Lunch Time", second.title);

		View tip = unit.findViewById(R.id.tip_layout);
		// A tap on position 1 shows the tip and stores that passage's pid in config.
		practice.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(second.pid, ConfigManager.Instance().loadInt("pid"));
		unit.findViewById(R.id.close_tip).performClick();
		assertEquals(View.GONE, tip.getVisibility());

		// Tapping again reopens the tip. start_practice starts PassageActivity with isCompletion
		// "0" and hides the tip.
		practice.performItemClick(null, 1, 1);
		unit.findViewById(R.id.start_practice).performClick();
		Intent intent = nextStarted(unit);
		assertEquals(PassageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("isCompletion"));
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void passageListMarksFinishedPassages() throws Exception {
		UnitActivity first = openUnit();
		ListView practice = list(first, R.id.practice_list);
		int pid = ((UsePassage) practice.getAdapter().getItem(0)).pid;
		// the first passage is finished at the server (75% right in 75 s), as an upload does
		new URL("http://mooc.school.example/donePassageAPI.jsp?&uid=" + userId() + "&pid=" + pid
				+ "&rate=0.75&uws=&time=75").openStream().close();
		// A fresh screen with isFirst 0 loads the passages again, now with the first one finished.
		Intent again = new Intent(app, UnitActivity.class).putExtra("isFirst", "0");
		ActivityController<UnitActivity> screen = Robolectric.buildActivity(UnitActivity.class, again).setup();
		final UnitActivity unit = screen.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(unit, R.id.practice_list).getAdapter().getCount() == 3;
			}
		});
		practice = list(unit, R.id.practice_list);
		View done = practice.getChildAt(0);
		View open = practice.getChildAt(1);
		assertEquals(View.VISIBLE, done.findViewById(R.id.finish_logo).getVisibility());
		// A rate of 0.75 shows as 75.0%, and 75 s shows as 1 minute 15 seconds.
		assertEquals("正确率：75.0%", text(done, R.id.correct_rate));
		assertEquals("听力时间：1分15秒", text(done, R.id.use_time));
		// Unfinished rows hide the mark with INVISIBLE and show zero values.
		assertEquals(View.INVISIBLE, open.findViewById(R.id.finish_logo).getVisibility());
		assertEquals("正确率：0%", text(open, R.id.correct_rate));
		assertEquals("听力时间：0分0秒", text(open, R.id.use_time));

		// the arrow opens and closes the row's result panel; an open row's view reused for
		// another passage shows that one closed
		View arrow = done.findViewById(R.id.passage_arrow_layout);
		arrow.performClick();
		assertEquals(View.VISIBLE, done.findViewById(R.id.result_layout).getVisibility());
		// Rebinding the open row's view to position 1 shows it closed, and rebinding it to
		// position 0 shows it open again, so the open state follows the passage, not the view.
		practice.getAdapter().getView(1, done, practice);
		assertEquals(View.GONE, done.findViewById(R.id.result_layout).getVisibility());
		practice.getAdapter().getView(0, done, practice);
		assertEquals(View.VISIBLE, done.findViewById(R.id.result_layout).getVisibility());
		arrow.performClick();
		assertEquals(View.GONE, done.findViewById(R.id.result_layout).getVisibility());

		// once the screen is gone, its download progress is no longer refreshed
		screen.pause().stop().destroy();
		DownloadStateManager.downloadSet.put("1_0_1", new DownloadStateManager.DownloadEntity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Removed before asserting, so the bare entry does not carry into later tests.
		DownloadStateManager.downloadSet.remove("1_0_1");
		assertEquals(View.VISIBLE, unit.findViewById(R.id.download).getVisibility());
	}

	@Test
	public void networkErrorClosesTheWaitDialog() throws Exception {
		// The intent is made while the server is up; the server goes away before the screen is
		// created, so its passage load fails.
		Intent intent = unitIntent("offline");
		serverGone();
		UnitActivity unit = Robolectric.buildActivity(UnitActivity.class, intent).setup().get();
		// waitDialog is private and is read by reflection.
		final Dialog wait = ReflectionHelpers.getField(unit, "waitDialog");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(wait).hasBeenDismissed() && !wait.isShowing();
			}
		});
		// The toast is the please_check_network string.
		assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
