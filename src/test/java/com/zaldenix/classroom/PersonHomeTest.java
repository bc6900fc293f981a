/*
 * Opens the person page from the main screen after logging in and checks the shown user name, the
 * band rows and the three entry links. The band list is read straight from its adapter, building
 * each row with getView. Each entry is clicked from the same home screen, and the intent it starts
 * must open the matching screen class.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.activity.DownloadInfoActivity;
import com.zaldenix.classroom.activity.LearningInfoActivity;
import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.NewWordActivity;
import com.zaldenix.classroom.activity.PersonHomeActivity;

import org.junit.Test;

/** The person page and its links. */
public class PersonHomeTest extends AppTestCase {

	@Test
	public void personIconShowsNameBandsAndLinks() throws Exception {
		// The login intent opens the main screen, and the click on person_home starts the intent
		// that nextStarted hands to open.
		MainActivity main = open(login("petra", "secret1"), MainActivity.class);
		main.findViewById(R.id.person_home).performClick();
		PersonHomeActivity home = open(nextStarted(main), PersonHomeActivity.class);
		assertEquals("petra", ((TextView) home.findViewById(R.id.person_name)).getText().toString());

		// the three rows login stored: band 1 open, bands 2 and 3 locked
		ListView bands = (ListView) home.findViewById(R.id.band_layout);
		ListAdapter adapter = bands.getAdapter();
		// Exactly three rows are expected, so a fourth band stored at login would fail here before
		// any row is read.
		assertEquals(3, adapter.getCount());
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, bands);
			assertEquals("Band " + (i + 1), ((TextView) row.findViewById(R.id.band_title)).getText().toString());
			// Only row 0 shows its result and hides its unlock control; for i = 1 the row must
			// read "Band 2", with result INVISIBLE (still taking space) and unlock VISIBLE.
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.band_result).getVisibility());
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.band_unlock).getVisibility());
		}

		// entries and screens are parallel arrays: the click on entries[i] must start screens[i],
		// so both must keep the same order and length.
		int[] entries = { R.id.learning, R.id.download, R.id.new_word };
		Class<?>[] screens = { LearningInfoActivity.class, DownloadInfoActivity.class, NewWordActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			// asSubclass narrows the wildcard Class to an Activity subtype and would throw
			// ClassCastException if a non-Activity class were listed.
			open(nextStarted(home), screens[i].asSubclass(Activity.class));
		}
	}
}
