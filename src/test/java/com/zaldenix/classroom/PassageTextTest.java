/*
 * Checks the text page of a passage and TextDataManager's subtitle model. The page test opens a
 * passage through PassageWordTest and moves to its text part. It toggles the Chinese lines, plays
 * the audio while advancing the looper clock to see which sentence is colored as playing, and taps
 * words to open the word card. The subtitle test builds a SubtitleSum from two sentences and
 * checks how its lines are joined, which sentence a time falls in, and how a language switch or a
 * null or empty list changes it. Native graphics mode gives real text layouts, which the tap
 * position is computed from.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldenix.classroom.activity.PassageActivity;
import com.zaldenix.classroom.activity.manager.BackgroundManager;
import com.zaldenix.classroom.activity.manager.TextDataManager;
import com.zaldenix.classroom.activity.sqlite.mode.TextDetail;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;
import com.zaldenix.classroom.activity.widget.VideoView;
import com.zaldenix.classroom.activity.widget.subtitle.SubtitleSum;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The text page of a passage, and TextDataManager's subtitles. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PassageTextTest extends AppTestCase {
	/**
	 * The text color that marks the sentence being played; every other sentence must have a
	 * different color.
	 */
	private static final int MARKED = 0xff00aeff;

	@Test
	public void textFollowsAudioShowsChineseAndLooksUpWords() throws Exception {
		PassageActivity passage = PassageWordTest.openPassage(this, R.id.warm_up_list);
		// The text page is the next part after the words. Idling runs the posted work that builds
		// its sentence views.
		passage.findViewById(R.id.next_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first child of the text area holds one TextView per sentence.
		ViewGroup sentences = (ViewGroup) ((ViewGroup) passage.findViewById(R.id.text_center)).getChildAt(0);
		assertEquals(4, sentences.getChildCount());
		TextView second = (TextView) sentences.getChildAt(1);
		assertEquals("His classroom is on the second floor.\n他的教室在二楼。", second.getText().toString());

		// Chinese off and on again
		passage.findViewById(R.id.is_show_chinese).performClick();
		assertFalse(ConfigManager.Instance().loadBoolean("isShowChinese"));
		assertEquals("His classroom is on the second floor.", second.getText().toString());
		passage.findViewById(R.id.is_show_chinese).performClick();
		assertTrue(ConfigManager.Instance().loadBoolean("isShowChinese"));
		assertEquals("His classroom is on the second floor.\n他的教室在二楼。", second.getText().toString());

		// the sentence playing is marked: 6 s in is the second, a seek to 13 s the fourth
		VideoView player = BackgroundManager.bindService.getPlayer();
		passage.findViewById(R.id.prac_play_image).performClick();
		// idleFor advances the main looper's clock, moving both the playback position and the
		// page's polling of it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(player.isPlaying());
		assertMarked(sentences, 2);
		player.seekTo(13000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertMarked(sentences, 4);
		// A second tap pauses, and after that no sentence keeps the mark.
		passage.findViewById(R.id.prac_play_image).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player.isPlaying());
		assertMarked(sentences, 0);

		// a word of the list shows its meaning and goes into the word book
		tap(second, "classroom");
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals("classroom", ((TextView) card.findViewById(R.id.word)).getText().toString());
		assertEquals("n. 教室", ((TextView) card.findViewById(R.id.def)).getText().toString());
		card.findViewById(R.id.word_add).performClick();
		assertFalse(card.isShowing());
		assertTrue(new NewWordOp(app).isExistData(userId(), "classroom"));
		// The word book is also sent to the server, asynchronously, so the test waits for the
		// server to list the word.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.wordBook("wendy").contains("classroom");
			}
		});
		// a word the list lacks
		tap((TextView) sentences.getChildAt(0), "Tom");
		// The same dialog object is reused for the next word, not rebuilt.
		assertSame(card, ShadowDialog.getLatestDialog());
		assertTrue(card.isShowing());
		assertEquals("Tom", ((TextView) card.findViewById(R.id.word)).getText().toString());
		assertEquals(app.getString(R.string.no_word_interpretation),
				((TextView) card.findViewById(R.id.def)).getText().toString());
		// A word the list lacks cannot be added to the book.
		assertEquals(View.GONE, card.findViewById(R.id.word_add).getVisibility());
	}

	@Test
	public void subtitlesAndLanguageSwitch() {
		TextDataManager manager = TextDataManager.Instace();
		UsePassage passage = new UsePassage();
		passage.pid = 7;
		passage.title = "Trip";
		passage.audio = "sound/band1/unit1/t.mp3";
		// Starts are 0.0 and 4.5 seconds; the second sentence has an empty Chinese line.
		manager.setSubtitleSum(passage, Arrays.asList(detail("One.", "一。", 0.0), detail("Two.", "", 4.5)));
		SubtitleSum sum = manager.subtitleSum;
		assertEquals(7, sum.pid);
		assertEquals("sound/band1/unit1/t.mp3", sum.mp3Url);
		// a blank Chinese line shows English alone
		assertEquals("One.\n一。", sum.subtitles.get(0).content);
		assertEquals("Two.", sum.subtitles.get(1).content);
		assertEquals(4.5, sum.subtitles.get(1).pointInTime, 0);
		// getParagraph gives the 1-based number of the last sentence started by that time: 0 at
		// -1, 1 at 4.4 (after 0.0, before 4.5), and 2 at 60.
		assertEquals(0, sum.getParagraph(-1));
		assertEquals(1, sum.getParagraph(4.4));
		assertEquals(2, sum.getParagraph(60));

		// The switch rewrites the contents of the same SubtitleSum in place, so the sum read
		// earlier sees the change.
		manager.changeLanguage(true);
		assertEquals("One.", sum.subtitles.get(0).content);
		manager.changeLanguage(false);
		assertEquals("One.\n一。", sum.subtitles.get(0).content);

		// a null list keeps what was there
		manager.setSubtitleSum(passage, null);
		assertSame(sum, manager.subtitleSum);
		// An empty list, unlike null, replaces the sum with a new empty one.
		manager.setSubtitleSum(passage, Arrays.<TextDetail>asList());
		assertNotSame(sum, manager.subtitleSum);
		assertTrue(manager.subtitleSum.subtitles.isEmpty());
	}

	private static TextDetail detail(String sentence, String chinese, double start) {
		TextDetail detail = new TextDetail();
		detail.sentence = sentence;
		detail.sentenceCn = chinese;
		detail.startTime = start;
		return detail;
	}

	/** Checks that only the given sentence (1-based, 0 for none) is marked. */
	private static void assertMarked(ViewGroup sentences, int number) {
		for (int i = 0; i < sentences.getChildCount(); i++) {
			int color = ((TextView) sentences.getChildAt(i)).getCurrentTextColor();
			// Fails with the sentence's number whenever its being marked differs from being the
			// chosen one.
			assertEquals("sentence " + (i + 1), i + 1 == number, color == MARKED);
		}
	}

	/** Touches the middle of the word's first letter, as a finger would. */
	private static void tap(TextView view, String word) {
		// Uses the first occurrence of the word in the text.
		int at = view.getText().toString().indexOf(word);
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(at);
		// The midpoint between the edges of the first letter, shifted by the padding, turns layout
		// coordinates into view coordinates.
		float x = view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
		float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 80 ms after the down, short enough to count as a tap. Idling then
		// runs the click's posted work.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
