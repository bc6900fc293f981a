/*
 * Checks the word book screen. Two words are saved for the logged-in user and the screen opens on
 * them. Its rows show their definitions, and the speaker button of each passes an audio address to
 * the media player. The delete button removes a word from both the list and the database. A
 * MediaInfoProvider records each data source the player receives, so the addresses can be compared
 * in order.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.activity.NewWordActivity;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The word book lists the user's words, plays one, deletes one. */
public class NewWordTest extends AppTestCase {

	@Test
	public void wordBookListsPlaysAndDeletes() throws Exception {
		login("nora", "secret1");
		NewWordOp op = new NewWordOp(app);
		// One word stores a relative path and the other a full address, to exercise both ways of
		// building the play address.
		op.saveData(word("ticket", "sound/band1/unit2/b1u2d0w1_w1.mp3"));
		op.saveData(word("castle", "http://static.media-host.example/band/sound/band1/unit2/b1u2d0p1_w2.mp3"));
		final List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				// Each source gets a duration of 2000 ms and no preparation delay, so playback can
				// start at once.
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});

		NewWordActivity book = Robolectric.buildActivity(NewWordActivity.class).setup().get();
		ListView list = (ListView) book.findViewById(R.id.new_word_list);
		settle();
		// Child views are the rows laid out; both fit on screen.
		assertEquals(2, list.getChildCount());
		View ticket = row(list, "ticket");
		assertEquals("n. 票", ((TextView) ticket.findViewById(R.id.word_def)).getText().toString());

		// a stored path plays from the sound host, a full address as it is
		ticket.findViewById(R.id.word_speaker).performClick();
		row(list, "castle").findViewById(R.id.word_speaker).performClick();
		assertEquals(2, played.size());
		// The relative path gets the sound host prepended, while the full address is played
		// unchanged.
		assertEquals(DataSource.toDataSource("http://static2.sound.example/band/sound/band1/unit2/b1u2d0w1_w1.mp3"), played.get(0));
		assertEquals(DataSource.toDataSource("http://static.media-host.example/band/sound/band1/unit2/b1u2d0p1_w2.mp3"), played.get(1));

		ticket.findViewById(R.id.word_delete).performClick();
		settle();
		assertEquals(1, list.getChildCount());
		// row throws if castle is gone, so this line is itself the check.
		row(list, "castle");
		// The delete reached the database, not only the list.
		assertEquals(1, op.findData(userId()).size());
		assertEquals("castle", op.findData(userId()).get(0).word);
	}

	private NewWord word(String key, String audio) {
		NewWord word = new NewWord();
		word.uid = userId();
		word.word = key;
		word.audio = audio;
		word.pron = "/" + key + "/";
		// Only ticket and castle are saved, so any other key gets the castle definition.
		word.def = "ticket".equals(key) ? "n. 票" : "n. 城堡";
		return word;
	}

	/** The shown row of the word. */
	private static View row(ListView list, String key) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (key.equals(((TextView) row.findViewById(R.id.word_key)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(key + " not shown");
	}
}
