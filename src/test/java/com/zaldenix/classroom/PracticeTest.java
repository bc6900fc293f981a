/*
 * Drives the practice page of a passage against the test server, from the unit grid to the
 * uploaded result. openUnit logs in once and opens unit 1, openPassage starts one of its three
 * practice passages and waits for question 1, and rightAnswers fetches the answer key from the
 * server for the pid the app stored. answer and answerAll fill the page, and upload waits for the
 * app's donePassageAPI request for that pid. The tests then check the score texts, the upload
 * query, what is stored on the device, the 900-second timer, the exit prompt and the publish-time
 * gate on showing right answers.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.classroom.activity.MainActivity;
import com.zaldenix.classroom.activity.PassageActivity;
import com.zaldenix.classroom.activity.UnitActivity;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.sqlite.mode.UseQuestion;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.activity.sqlite.op.UsePassageOp;
import com.zaldenix.classroom.activity.sqlite.op.UseQuestionOp;
import com.zaldenix.classroom.frame.components.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The practice page of a passage, its score, storing, upload, timer, exit and review. */
public class PracticeTest extends AppTestCase {
	/**
	 * Kept across openUnit calls in one test, so the second and later calls reopen the main screen
	 * with the same login instead of logging in again.
	 */
	private Intent mainIntent;
	/**
	 * The unit screen opened last; practiceList and openPassage read and click on it, so openUnit
	 * must run before openPassage.
	 */
	private UnitActivity unit;

	/** Logs in and opens unit 1 from the grid; publishTime, when given, is the unit's as stored. */
	private void openUnit(String publishTime) throws Exception {
		if (mainIntent == null) {
			mainIntent = login("practicer", "secret1");
		}
		MainActivity main = open(mainIntent, MainActivity.class);
		final GridView grid = (GridView) main.findViewById(R.id.passage_list1);
		// The grid fills from the server after the screen is built, so the click below waits until
		// both units are listed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
		grid.performItemClick(null, 0, 0);
		// Written after the grid click and before UnitActivity is built, so this is the last value
		// put under publishTime before the unit screen opens; with null, nothing is written here.
		if (publishTime != null) {
			ConfigManager.Instance().putString("publishTime", publishTime);
		}
		unit = open(nextStarted(main), UnitActivity.class);
		// Unit 1 is expected to list three practice passages, one for each case in
		// scoreCountsRightAnswersOnly.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return practiceList().getAdapter().getCount() == 3;
			}
		});
	}

	private ListView practiceList() {
		return (ListView) unit.findViewById(R.id.practice_list);
	}

	/** Taps the practice passage, starts it, goes on to its practice page; waits for question 1. */
	private PassageActivity openPassage(int position) throws Exception {
		// The view is null and the row id equals its position.
		practiceList().performItemClick(null, position, position);
		unit.findViewById(R.id.start_practice).performClick();
		final PassageActivity passage = open(nextStarted(unit), PassageActivity.class);
		// The passage screen has its own start_practice button, separate from the unit screen's,
		// and the questions load only after it is clicked.
		passage.findViewById(R.id.start_practice).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1/8".equals(text(passage, R.id.ques_num_text));
			}
		});
		return passage;
	}

	/** The right answers of the passage's drawn questions, as the server gives them. */
	private List<String> rightAnswers(int pid) throws Exception {
		// Asks with isnew=0, whereas the app's own request asserted in the first test uses
		// isnew=1, so the key is read for the questions the app has already drawn.
		InputStream in = new URL("http://mooc.school.example/getUserQues.jsp?&uid=" + userId()
				+ "&pid=" + pid + "&isnew=0").openStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Copies the body byte by byte until read returns -1, then decodes it as UTF-8 before
		// parsing.
		for (int b = in.read(); b != -1; b = in.read()) {
			body.write(b);
		}
		in.close();
		JSONArray questions = new JSONObject(body.toString("UTF-8")).getJSONArray("quesdetail");
		List<String> answers = new ArrayList<String>();
		// Answers keep the array order, so index 0 belongs to question 1.
		for (int i = 0; i < questions.length(); i++) {
			answers.add(questions.getJSONObject(i).getString("answer"));
		}
		return answers;
	}

	/** Answers the question shown: a fill-in with the text, a judge one with T or F; "" skips. */
	private static void answer(PassageActivity passage, String text) {
		// A fill-in question gets the text typed, even an empty one; on a judge question only "T"
		// or "F" clicks something, so "" or any other text leaves it unanswered.
		if (passage.findViewById(R.id.filling_layout).getVisibility() == View.VISIBLE) {
			((EditText) passage.findViewById(R.id.user_answer)).setText(text);
		} else if (text.equals("T")) {
			passage.findViewById(R.id.true_answer_layout).performClick();
		} else if (text.equals("F")) {
			passage.findViewById(R.id.false_answer_layout).performClick();
		}
	}

	/** Answers all eight in order and submits. */
	private static void answerAll(PassageActivity passage, List<String> answers) {
		// Needs at least eight answers: for i = 0 to 6 it moves on with next_question, and after
		// the eighth (i = 7) it clicks submit instead.
		for (int i = 0; i < 8; i++) {
			answer(passage, answers.get(i));
			passage.findViewById(i < 7 ? R.id.next_question : R.id.submit).performClick();
		}
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String upload(final int pid) throws Exception {
		final String[] url = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll scans every request and keeps the last match; the trailing "&" in the
				// needle keeps pid 2 from matching a request for pid 21.
				for (String request : server.requests()) {
					if (request.contains("/donePassageAPI.jsp?") && request.contains("&pid=" + pid + "&")) {
						url[0] = request;
					}
				}
				return url[0] != null;
			}
		});
		return url[0];
	}

	@Test
	public void practiceKeepsAnswersScoresUploadsAndCompletesUnit() throws Exception {
		openUnit(null);
		PassageActivity passage = openPassage(0);
		int pid = ConfigManager.Instance().loadInt("pid");
		List<String> right = rightAnswers(pid);
		// The app itself asked for this passage's questions with isnew=1.
		assertTrue(server.requests().contains("http://mooc.school.example/getUserQues.jsp?&uid="
				+ userId() + "&pid=" + pid + "&isnew=1"));

		// an answer typed into question 1 is still there after going to question 2 and back
		answer(passage, right.get(0));
		passage.findViewById(R.id.next_question).performClick();
		assertEquals("2/8", text(passage, R.id.ques_num_text));
		// Question 2 starts with an empty field rather than the text typed into question 1.
		assertEquals("", text(passage, R.id.user_answer));
		passage.findViewById(R.id.former_question).performClick();
		assertEquals(right.get(0), text(passage, R.id.user_answer));
		// previous at question one stays there, and its audio still plays
		passage.findViewById(R.id.former_question).performClick();
		assertEquals("已是第一题", ShadowToast.getTextOfLatestToast());
		assertEquals("1/8", text(passage, R.id.ques_num_text));
		passage.findViewById(R.id.ques_play).performClick();

		answerAll(passage, right);
		assertEquals("共8题", text(passage, R.id.total_num));
		assertEquals("答对8题", text(passage, R.id.right_num));
		assertEquals(View.VISIBLE, passage.findViewById(R.id.result_layout).getVisibility());
		String upload = upload(pid);
		// All eight right gives rate=1.0, and uws lists the answers in question order, joined by
		// commas.
		assertTrue(upload, upload.endsWith("&pid=" + pid + "&difficultyid=0&rate=1.0&uws=" + String.join(",", right) + "&time=0"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "答案上传成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// stored on the device: the passage done with its rate, the answers of its questions
		UsePassage stored = new UsePassageOp(app).findData(userId(), 1, 1, 0, 0).get(0);
		assertEquals(pid, stored.pid);
		assertEquals(1, stored.isCompletion);
		assertEquals(1.0, stored.correctRate, 0);
		List<UseQuestion> questions = new UseQuestionOp(app).findData(userId(), pid);
		assertEquals(8, questions.size());
		for (UseQuestion question : questions) {
			// number is 1-based, so question 3 is checked against right.get(2).
			assertEquals(right.get(question.number - 1), question.userAnswer);
		}

		// the unit's completion at the server rises to 1 on the grid
		final GridView grid = (GridView) open(mainIntent, MainActivity.class).findViewById(R.id.passage_list1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2 && ((UseUnit) grid.getAdapter().getItem(0)).completion == 1;
			}
		});
	}

	@Test
	public void scoreCountsRightAnswersOnly() throws Exception {
		openUnit(null);
		// case per practice passage: all right, two wrong, all blank
		for (int i = 0; i < 3; i++) {
			PassageActivity passage = openPassage(i);
			int pid = ConfigManager.Instance().loadInt("pid");
			List<String> given = rightAnswers(pid);
			if (i == 1) {
				// Question 1 gets its right text with "x" appended, and question 8's T and F are
				// swapped, which leaves 6 right; the uws check expects given verbatim, so question
				// 1 must be a fill-in.
				given.set(0, given.get(0) + "x");
				given.set(7, given.get(7).equals("T") ? "F" : "T");
			} else if (i == 2) {
				// Eight blanks, uploaded as uws with seven commas and nothing between them.
				given = Arrays.asList("", "", "", "", "", "", "", "");
			}
			answerAll(passage, given);
			String[] expected = { "答对8题", "答对6题", "答对0题" };
			String[] rate = { "&rate=1.0&", "&rate=0.75&", "&rate=0.0&" };
			assertEquals(expected[i], text(passage, R.id.right_num));
			String upload = upload(pid);
			assertTrue(upload, upload.contains(rate[i] + "uws=" + String.join(",", given) + "&"));
		}
	}

	@Test
	public void timerSubmitsAfter900Seconds() throws Exception {
		openUnit(null);
		PassageActivity passage = openPassage(0);
		int pid = ConfigManager.Instance().loadInt("pid");
		answer(passage, rightAnswers(pid).get(0));
		// the clock runs second by second (frames also take a little time) down to 0:01, then to 0
		View result = passage.findViewById(R.id.result_layout);
		// Steps the main looper one second at a time, up to 1000 steps, until the clock reads
		// 0:01; the result stays hidden until then.
		for (int i = 0; i < 1000 && !text(passage, R.id.remain_time).equals("0:01"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("0:01", text(passage, R.id.remain_time));
		assertEquals(View.GONE, result.getVisibility());
		// Two more seconds take the clock past 0 and trigger the automatic submit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("答对1题", text(passage, R.id.right_num));
		// 900 seconds show as 15 minutes 0 seconds.
		assertEquals("学习时间：15分0秒", text(passage, R.id.use_time));
		// One right out of eight gives rate 0.125, and uws is the first answer followed by seven
		// empty entries; the time is 900.
		assertTrue(upload(pid).endsWith("&rate=0.125&uws=" + rightAnswers(pid).get(0) + ",,,,,,,&time=900"));
	}

	@Test
	public void leavingThroughThePromptSubmits() throws Exception {
		openUnit(null);
		PassageActivity passage = openPassage(0);
		int pid = ConfigManager.Instance().loadInt("pid");
		View tip = passage.findViewById(R.id.tip_layout);
		// Back shows the tip; "no" hides it and keeps the screen open, and settle must then show
		// no upload was sent.
		passage.onBackPressed();
		assertEquals(View.VISIBLE, tip.getVisibility());
		passage.findViewById(R.id.no_button).performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertFalse(passage.isFinishing());
		settle();
		for (String request : server.requests()) {
			assertFalse(request.contains("/donePassageAPI.jsp"));
		}

		passage.onBackPressed();
		// Leaving through "yes" finishes the screen and still uploads, with rate 0.0 since nothing
		// was answered.
		passage.findViewById(R.id.yes_button).performClick();
		assertTrue(passage.isFinishing());
		assertTrue(upload(pid).contains("&rate=0.0&"));
	}

	@Test
	public void rightAnswersShowOnlyOncePublished() throws Exception {
		// publish times as "yyyy-MM-dd HH:mm:ss": future, blank, none (the server sends none), past
		String[] times = { "2999-01-01 08:00:00", " ", null, "2000-01-01 08:00:00" };
		for (int i = 0; i < times.length; i++) {
			openUnit(times[i]);
			PassageActivity passage = openPassage(0);
			List<String> right = rightAnswers(ConfigManager.Instance().loadInt("pid"));
			View shown = passage.findViewById(R.id.filling_right_answer_layout);
			if (i == 3) {
				answerAll(passage, right);
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return "答案上传成功！".equals(ShadowToast.getTextOfLatestToast());
					}
				});
				// After submitting, review returns to the practice tab, starting again at question
				// 1.
				passage.findViewById(R.id.review).performClick();
				passage.findViewById(R.id.practice_tab_layout).performClick();
				// review starts at question one, whose audio plays, and next goes on to two
				assertEquals("1/8", text(passage, R.id.ques_num_text));
				passage.findViewById(R.id.ques_play).performClick();
				assertEquals(View.VISIBLE, passage.findViewById(R.id.practice_scroll).getVisibility());
				assertEquals(View.VISIBLE, shown.getVisibility());
				assertEquals(right.get(0), text(passage, R.id.filling_right_answer));
				passage.findViewById(R.id.next_question).performClick();
				assertEquals("2/8", text(passage, R.id.ques_num_text));
				assertEquals(right.get(1), text(passage, R.id.filling_right_answer));
			} else {
				// times[i] is the failure message, so a failing case names its publish time.
				assertEquals(times[i], View.GONE, shown.getVisibility());
			}
		}
	}
}
