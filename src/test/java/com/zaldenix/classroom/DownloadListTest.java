/*
 * Checks band 1's download page against unit folders that each test first lays out on disk. Each
 * test logs in, creates the folders under the video directory and opens the page through the
 * download info screen. It then marks rows, presses delete, and checks both the files left on disk
 * and the row counts. The second test shows that delete acts only on the tab that is showing, and
 * that tapping a row twice leaves it unmarked.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.zaldenix.classroom.activity.BandDownloadActivity;
import com.zaldenix.classroom.activity.DownloadInfoActivity;
import com.zaldenix.classroom.activity.setting.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Downloaded units of a band, chosen and deleted. */
public class DownloadListTest extends AppTestCase {

	@Test
	public void markedUnitsAreDeleted() throws Exception {
		login("dora", "secret1");
		File base1 = unitFolder("1_0_1"), base2 = unitFolder("1_0_2");
		BandDownloadActivity downloads = openBand1();
		ListView base = (ListView) downloads.findViewById(R.id.base_download_list);
		// Two folders were made for difficulty 0, so the base list shows exactly those two rows.
		assertEquals(2, base.getCount());

		// A click with a null view still goes through the list's item-click listener, which marks
		// row 0. settle lets the row redraw before its checkbox drawable is read.
		base.performItemClick(null, 0, 0);
		settle();
		ImageView mark = (ImageView) base.getChildAt(0).findViewById(R.id.is_delete);
		assertEquals(R.drawable.check_box_checked, shadowOf(mark.getDrawable()).getCreatedFromResId());
		downloads.findViewById(R.id.button_delete).performClick();
		assertFalse(base1.exists());
		// The unmarked unit keeps its single audio file, so only the marked folder was removed.
		assertEquals(1, base2.list().length);
		assertEquals(1, base.getCount());
		// The row is built fresh from the adapter, so its text reflects the shortened data and not
		// a stale child view.
		assertEquals("unit 2", ((android.widget.TextView) base.getAdapter().getView(0, null, base)
				.findViewById(R.id.unit_number)).getText().toString());
	}

	@Test
	public void deleteTakesOnlyTheShownPagesMarks() throws Exception {
		login("dora", "secret1");
		// One base unit and two improve units, which the counts below expect as 1 and 2.
		File base1 = unitFolder("1_0_1"), improve1 = unitFolder("1_1_1"), improve2 = unitFolder("1_1_2");
		BandDownloadActivity downloads = openBand1();
		ListView base = (ListView) downloads.findViewById(R.id.base_download_list);
		ListView improve = (ListView) downloads.findViewById(R.id.improve_download_list);
		assertEquals(1, base.getCount());
		assertEquals(2, improve.getCount());

		base.performItemClick(null, 0, 0);
		// The base mark set just before stays on the base list, but delete is pressed while the
		// improve tab is showing.
		downloads.findViewById(R.id.improve_tab_layout).performClick();
		settle();
		improve.performItemClick(null, 0, 0);
		// chosen twice is not chosen
		improve.performItemClick(null, 1, 1);
		// This second tap on row 1 cancels the first, so only improve row 0 is deleted.
		improve.performItemClick(null, 1, 1);
		downloads.findViewById(R.id.button_delete).performClick();
		assertFalse(improve1.exists());
		assertTrue(improve2.exists());
		// The base folder survives although its row was marked, because its tab was not the one
		// showing.
		assertTrue(base1.exists());
		assertEquals(1, improve.getCount());
		assertEquals(1, base.getCount());
	}

	private BandDownloadActivity openBand1() throws Exception {
		DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class).setup().get();
		info.findViewById(R.id.band1_layout).performClick();
		// The band1 click starts BandDownloadActivity. nextStarted gives the intent it started,
		// and open builds that activity from it.
		return open(nextStarted(info), BandDownloadActivity.class);
	}

	/** A unit's folder with one audio file, as the download unzips it. */
	private static File unitFolder(String unit) throws Exception {
		// For "1_0_2" this makes folder unit1_0_2 holding the empty file b1u2d0p2.mp3. mkdirs must
		// succeed, so the folder must not exist before the test.
		File folder = new File(Constant.VIDEO_ADDR, "unit" + unit);
		assertTrue(folder.mkdirs());
		String[] parts = unit.split("_");
		new FileOutputStream(new File(folder, "b" + parts[0] + "u" + parts[2] + "d" + parts[1] + "p2.mp3")).close();
		return folder;
	}
}
