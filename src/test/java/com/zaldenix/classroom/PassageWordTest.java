/*
 * Checks the word page of a passage and the passage's cleanup when it is left. openPassage and
 * passageScreen log in, tap the first unit and the first passage of the given list, start the
 * practice, and build PassageActivity from the intent that was started. PassageTextTest reuses
 * them by passing its own test instance. The first test steps through three word cards with
 * continuous play off and then on, following the player through the looper clock. The second test
 * drives the lifecycle and checks, through a dump of the main looper, that only one progress
 * message waits while resumed and none after destroy.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.PassageActivity;
import com.zaldenix.classroom.activity.UnitActivity;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The word page of a passage. */
public class PassageWordTest extends AppTestCase {
	/**
	 * Address prefix of unit 1's word audio, to which each test adds a file name.
	 */
	private static final String AUDIO = "http://static.media-host.example/band/sound/band1/unit1/";

	@Test
	public void wordCardsPlayAndCollect() throws Exception {
		PassageActivity passage = openPassage(this, R.id.practice_list);
		assertEquals("library", text(passage, R.id.word));
		assertEquals("/ˈlaɪbrəri/", text(passage, R.id.pron));
		assertEquals("n. 图书馆", text(passage, R.id.def));
		// The counter reads position over total: word 1 of 3.
		assertEquals("1/3", text(passage, R.id.word_num_text));

		// continuous play is the first start's default; turned off, a word plays once
		TextView continuous = (TextView) passage.findViewById(R.id.continuous_play);
		// While continuous play is on, the button reads 手动播放; after one tap it reads 自动播放.
		assertEquals("手动播放", continuous.getText().toString());
		continuous.performClick();
		assertEquals("自动播放", continuous.getText().toString());
		// There is no word before the first, so the card stays on library.
		passage.findViewById(R.id.former_word).performClick();
		assertEquals("library", text(passage, R.id.word));
		passage.findViewById(R.id.next_word).performClick();
		assertEquals("borrow", text(passage, R.id.word));
		shadowOf(Looper.getMainLooper()).idle();
		// The word player is a private field of the activity, read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(passage, "wordPlayer");
		assertEquals(DataSource.toDataSource(AUDIO + "b1u1d0p1_w2.mp3"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// After the clock moves 21 seconds playback has ended. The tip then asks the user to read
		// along and, 3 seconds later, returns to 原文朗读 on the same word, since continuous play is
		// off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertFalse(player.isPlaying());
		assertEquals("请跟读", text(passage, R.id.word_tip));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("原文朗读", text(passage, R.id.word_tip));
		assertEquals("borrow", text(passage, R.id.word));
		// the speaker plays it again, and stops it
		passage.findViewById(R.id.word_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		// A tap while playing stops the word instead of restarting it.
		passage.findViewById(R.id.word_play).performClick();
		assertFalse(player.isPlaying());

		// turned on, the next word starts when one ends
		continuous.performClick();
		passage.findViewById(R.id.former_word).performClick();
		assertEquals("library", text(passage, R.id.word));
		passage.findViewById(R.id.next_word).performClick();
		// With continuous play on, borrow plays to its end and the page moves on to quiet, the
		// last of the three, which starts playing at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals("quiet", text(passage, R.id.word));
		assertEquals("3/3", text(passage, R.id.word_num_text));
		assertEquals(DataSource.toDataSource(AUDIO + "b1u1d0p1_w3.mp3"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// On the last word the next-part button is visible.
		assertEquals(View.VISIBLE, passage.findViewById(R.id.next_part).getVisibility());

		ImageView collect = (ImageView) passage.findViewById(R.id.collect_word);
		assertEquals(R.drawable.collect_word, shadowOf(collect.getDrawable()).getCreatedFromResId());
		collect.performClick();
		// The icon switches to the collected drawable as soon as the word is added.
		assertEquals(R.drawable.collected_word, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertTrue(new NewWordOp(app).isExistData(userId(), "quiet"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.wordBook("wendy").contains("quiet");
			}
		});
		// back from the last word, next is there again in place of the next part
		passage.findViewById(R.id.former_word).performClick();
		assertEquals("2/3", text(passage, R.id.word_num_text));
		assertEquals(View.VISIBLE, passage.findViewById(R.id.next_word).getVisibility());
		assertEquals(View.GONE, passage.findViewById(R.id.next_part).getVisibility());
	}

	@Test
	public void leavingThePassageEndsItsPollingAndReleasesItsPlayers() throws Exception {
		ActivityController<PassageActivity> screen = passageScreen(this, R.id.practice_list);
		PassageActivity passage = screen.get();
		Handler progress = ReflectionHelpers.getField(passage, "videoHandler");
		MediaPlayer word = ReflectionHelpers.getField(passage, "wordPlayer");
		MediaPlayer question = ReflectionHelpers.getField(passage, "quesPlayer");
		// Resuming twice must not queue a second progress poll; the checks below expect exactly
		// one message.
		screen.pause().resume().pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pending(progress));
		// Destroying removes the pending poll and releases both players, which leaves them in the
		// END state.
		screen.pause().stop().destroy();
		assertEquals(0, pending(progress));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(word).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(question).getState());
	}

	/** The messages for the handler waiting in the main looper's queue. */
	private static int pending(final Handler handler) {
		// Counts the queued messages whose target is the handler's class, as printed in the main
		// looper's dump.
		final int[] count = new int[1];
		Looper.getMainLooper().dump(new Printer() {
			@Override
			public void println(String line) {
				if (line.contains("target=" + handler.getClass().getName() + " ")) {
					count[0]++;
				}
			}
		}, "");
		return count[0];
	}

	private static String text(PassageActivity passage, int id) {
		return ((TextView) passage.findViewById(id)).getText().toString();
	}

	/** Logs in, taps unit 1 of the grid and the first passage of the list, and starts it. */
	static PassageActivity openPassage(final AppTestCase test, int list) throws Exception {
		// Returns only the activity, for tests that do not drive its lifecycle.
		return passageScreen(test, list).get();
	}

	/** As openPassage, keeping the screen's controller for its lifecycle. */
	static ActivityController<PassageActivity> passageScreen(final AppTestCase test, int list)
			throws Exception {
		// Logs in the same user each time, then waits until the base grid has units to tap.
		final MainActivity main = test.open(test.login("wendy", "secret1"), MainActivity.class);
		test.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.widget.GridView) main.findViewById(R.id.passage_list1)).getCount() > 0;
			}
		});
		android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.passage_list1);
		// Tapping grid item 0 starts UnitActivity for the first unit.
		grid.performItemClick(null, 0, 0);
		UnitActivity unit = test.open(test.nextStarted(main), UnitActivity.class);
		final ListView passages = (ListView) unit.findViewById(list);
		test.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return passages.getCount() > 0;
			}
		});
		// Picks the first passage of the chosen list; the start button then launches
		// PassageActivity.
		passages.performItemClick(null, 0, 0);
		unit.findViewById(R.id.start_practice).performClick();
		// setup creates, starts and resumes the activity, and the controller is returned so the
		// caller can pause, stop or destroy it.
		return Robolectric.buildActivity(PassageActivity.class, test.nextStarted(unit)).setup();
	}
}
