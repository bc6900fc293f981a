/*
 * Checks band 1's learning statistics as the server reports them. The screen is opened once to
 * read the zero figures. One finished passage is then posted through ClientSession's asynchronous
 * request, and the screen is reopened to see it counted under base while improve stays at zero.
 * Every text is polled with waitFor, because the screen fills its views from a reply that arrives
 * after it opens.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zaldenix.classroom.activity.BandLearningInfoActivity;
import com.zaldenix.classroom.activity.LearningInfoActivity;
import com.zaldenix.classroom.activity.protocol.UpdateUseQuesRequest;
import com.zaldenix.classroom.activity.protocol.UpdateUseQuesResponse;
import com.zaldenix.classroom.frame.network.ClientSession;
import com.zaldenix.classroom.frame.network.IResponseReceiver;
import com.zaldenix.classroom.frame.protocol.BaseHttpRequest;
import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Per-difficulty learning statistics of a band, from the server. */
public class LearningInfoTest extends AppTestCase {

	@Test
	public void statisticsPerDifficultyFollowFinishedPassages() throws Exception {
		login("lena", "secret1");
		BandLearningInfoActivity info = openBand1();
		waitForText(info, R.id.base_unit_num, "2个");
		assertEquals("0篇", text(info, R.id.base_passage_num));
		assertEquals("0%", text(info, R.id.base_rate));

		// passage 2 of band 1, unit 1, base: 5 of 8 right in 125 s
		final UpdateUseQuesResponse[] reply = new UpdateUseQuesResponse[1];
		ClientSession.Instace().asynGetResponse(
				new UpdateUseQuesRequest(userId(), 1, 1, 2, 0, 0.625, "a,b,c,d,e,T,F,T", 125),
				new IResponseReceiver() {
					@Override
					public void onResponse(BaseHttpResponse response, BaseHttpRequest request, int rspCookie) {
						reply[0] = (UpdateUseQuesResponse) response;
					}
				}, null, null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		// The server answers "1" when it has stored the passage.
		assertEquals("1", reply[0].result);

		// A new screen asks the server again, so the figures include the passage just posted.
		info = openBand1();
		waitForText(info, R.id.base_passage_num, "1篇");
		assertEquals("2个", text(info, R.id.base_unit_num));
		// the mean of units 1 (62.5%) and 2 (none yet)
		assertEquals("31%", text(info, R.id.base_rate));
		// 125 seconds are shown as 2 minutes 5 seconds.
		assertEquals("2分5秒", text(info, R.id.base_time));
		info.findViewById(R.id.improve_tab_layout).performClick();
		waitForText(info, R.id.improve_unit_num, "2个");
		assertEquals("0篇", text(info, R.id.improve_passage_num));
		assertEquals("0%", text(info, R.id.improve_rate));
	}

	private BandLearningInfoActivity openBand1() throws Exception {
		LearningInfoActivity learning = Robolectric.buildActivity(LearningInfoActivity.class).setup().get();
		learning.findViewById(R.id.band1_layout).performClick();
		return open(nextStarted(learning), BandLearningInfoActivity.class);
	}

	/**
	 * The text must match exactly, so waitFor keeps polling while an older or partial value is
	 * showing.
	 */
	private void waitForText(final BandLearningInfoActivity info, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(info, id));
			}
		});
	}

	private static String text(BandLearningInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
