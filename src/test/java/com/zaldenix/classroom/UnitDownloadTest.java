/*
 * Drives the unit screen's audio download against the server. Unit 1 is opened from the main grid
 * and download is tapped. The test then waits until config isdowning is 0, the temp zip is gone
 * and DownloadStateManager holds no 1_0_1 entry. The unit folder is compared byte for byte with
 * the zip fetched straight from the server, and the passage screen must play its audio from that
 * folder. Other tests seed a half-written temp file and entry to check resuming, a saved total
 * larger than the zip to force failure, and an unreachable server.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.PassageActivity;
import com.zaldenix.classroom.activity.UnitActivity;
import com.zaldenix.classroom.activity.manager.DownloadStateManager;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The unit's audio download, its unzipped files played, its resume and its failure. */
public class UnitDownloadTest extends AppTestCase {
	/**
	 * The unit's zip address: the app downloads it, and zip() fetches the same bytes directly for
	 * comparison.
	 */
	private static final String ZIP_URL = "http://static.sound-host.example/band/sound/band1/unit0_1.zip";
	/**
	 * Folder the zip unpacks into; set in openUnit.
	 */
	private File folder;
	/**
	 * Partial download file, which must be gone once a download ends, whether it succeeds or
	 * fails.
	 */
	private File temp;

	/** Logs in and opens unit 1 (base) from the grid; no download is running. */
	private UnitActivity openUnit() throws Exception {
		// downloadSet is reached through the class, so it is emptied here to keep entries from
		// another test from making the unit look mid-download.
		DownloadStateManager.downloadSet.clear();
		folder = new File(Constant.VIDEO_ADDR + "/unit1_0_1");
		temp = new File(Constant.VIDEO_ADDR + "/temp_unit1_0_1.zip");
		MainActivity main = open(login("listener", "secret1"), MainActivity.class);
		final GridView grid = (GridView) main.findViewById(R.id.passage_list1);
		// The grid fills after the screen opens; a count of 2 means the units have loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		// Taps unit 1, the first grid item, which starts UnitActivity.
		grid.performItemClick(null, 0, 0);
		final UnitActivity unit = open(nextStarted(main), UnitActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Unit 1 has three practice passages; the download view state is only checked once
				// they are shown.
				return ((ListView) unit.findViewById(R.id.practice_list)).getAdapter().getCount() == 3;
			}
		});
		return unit;
	}

	private static byte[] zip() throws Exception {
		InputStream in = new URL(ZIP_URL).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads byte by byte until -1 and closes the stream, returning the whole zip in memory.
		for (int b = in.read(); b != -1; b = in.read()) {
			bytes.write(b);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** Waits for the download to end: nothing downloading any more and the temp file gone. */
	private void waitForDownload() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three must hold. Waiting on the flag alone could pass before the temp file
				// is removed or the entry dropped.
				return ConfigManager.Instance().loadInt("isdowning") == 0 && !temp.exists()
						&& !DownloadStateManager.downloadSet.containsKey("1_0_1");
			}
		});
	}

	/** Checks that the unit's folder holds exactly the zip's files with their bytes. */
	private void assertUnzipped(byte[] zip) throws Exception {
		ZipInputStream entries = new ZipInputStream(new java.io.ByteArrayInputStream(zip));
		int count = 0;
		for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			for (int b = entries.read(); b != -1; b = entries.read()) {
				content.write(b);
			}
			// Uses the entry name as the message, so a failure names the file that differs.
			assertArrayEquals(entry.getName(), content.toByteArray(),
					java.nio.file.Files.readAllBytes(new File(folder, entry.getName()).toPath()));
			count++;
		}
		// Together with the per-entry checks, equal counts mean the folder holds no other files.
		// count > 0 keeps an empty zip from passing.
		assertEquals(count, folder.list().length);
		assertTrue(count > 0);
	}

	@Test
	public void downloadUnzipsAndPassagePlaysLocalFiles() throws Exception {
		UnitActivity unit = openUnit();
		ImageView download = (ImageView) unit.findViewById(R.id.download);
		// getCreatedFromResId tells which drawable the icon was made from.
		assertEquals(R.drawable.download, shadowOf(download.getDrawable()).getCreatedFromResId());
		download.performClick();
		// The tap at once swaps the icon for the spinner and percentage.
		assertEquals(View.GONE, download.getVisibility());
		assertEquals(View.VISIBLE, unit.findViewById(R.id.downloading).getVisibility());
		assertEquals(View.VISIBLE, unit.findViewById(R.id.download_percent).getVisibility());
		waitForDownload();
		assertTrue(server.requests().contains(ZIP_URL));
		assertUnzipped(zip());
		// Config key unit1_0_1 records the unit's percentage, 100 once complete.
		assertEquals(100, ConfigManager.Instance().loadInt("unit1_0_1"));
		// the next progress refresh shows the unit as downloaded
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals(View.GONE, unit.findViewById(R.id.downloading).getVisibility());
		assertEquals(R.drawable.downloaded, shadowOf(download.getDrawable()).getCreatedFromResId());

		final List<DataSource> played = new ArrayList<DataSource>();
		// Records every data source the media player opens, each reported as 20000 ms long with no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(20000, 0);
			}
		});
		((ListView) unit.findViewById(R.id.practice_list)).performItemClick(null, 0, 0);
		unit.findViewById(R.id.start_practice).performClick();
		open(nextStarted(unit), PassageActivity.class);
		// the passage's audio sound/band1/unit1/b1u1d0p1.mp3 comes from the unit's folder
		assertTrue(played.contains(DataSource.toDataSource(new File(folder, "b1u1d0p1.mp3").getPath())));
		for (String request : server.requests()) {
			// No request went to the media host, so playback used only local files.
			assertFalse(request, request.startsWith("http://static.media-host.example/"));
		}
	}

	@Test
	public void downloadResumesFromSavedBytes() throws Exception {
		UnitActivity unit = openUnit();
		byte[] zip = zip();
		// For a 1000-byte zip, for example, 500 bytes go to the temp file and the entry below says
		// 500 of 1000.
		int half = zip.length / 2;
		temp.getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(temp);
		part.write(zip, 0, half);
		part.close();
		// The saved percentage 50 is what the percent view must show after the refresh.
		DownloadStateManager.downloadSet.put("1_0_1", new DownloadStateManager.DownloadEntity(
				"1_0_1", ZIP_URL, half, zip.length, 50, Constant.VIDEO_ADDR));
		// the progress refresh shows the saved percentage
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, unit.findViewById(R.id.downloading).getVisibility());
		assertEquals("50", ((TextView) unit.findViewById(R.id.download_percent)).getText().toString());

		unit.findViewById(R.id.download).performClick();
		// The resume path shows this toast instead of starting from zero.
		assertEquals("开始继续下载...", ShadowToast.getTextOfLatestToast());
		waitForDownload();
		// only the rest was asked for (Range), so the saved half plus the rest make the whole zip
		assertUnzipped(zip);

		// a saved total longer than the zip: the stream ends short and the download fails
		FileOutputStream again = new FileOutputStream(temp);
		again.write(zip, 0, half);
		again.close();
		// The total is 100 bytes past the real length, so the server's rest ends before the total
		// is reached.
		DownloadStateManager.downloadSet.put("1_0_1", new DownloadStateManager.DownloadEntity(
				"1_0_1", ZIP_URL, half, zip.length + 100, 50, Constant.VIDEO_ADDR));
		unit.findViewById(R.id.download).performClick();
		// Failure shows the failure toast and still clears the flag and the entry.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast())
						&& ConfigManager.Instance().loadInt("isdowning") == 0
						&& !DownloadStateManager.downloadSet.containsKey("1_0_1");
			}
		});
	}

	@Test
	public void downloadFailsWhenServerIsGone() throws Exception {
		UnitActivity unit = openUnit();
		// serverGone is AppTestCase's helper that makes the server unreachable.
		serverGone();
		unit.findViewById(R.id.download).performClick();
		// the download fails: the running count goes back, the entry and the temp file are gone
		waitForDownload();
		// Nothing is unzipped and the percentage stays 0.
		assertFalse(folder.exists());
		assertEquals(0, ConfigManager.Instance().loadInt("unit1_0_1"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
