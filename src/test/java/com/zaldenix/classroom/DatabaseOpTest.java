/*
 * Runs the *Op data classes against the content database opened through ImportDatabase, on top of
 * AppTestCase's per-test host setup. sql inserts extra rows directly, while unit and donePassages
 * build progress rows with known numbers. The tests check in turn: content lookups, the
 * one-row-per-word rule of the word book, the caps on passages and questions, unit completion per
 * user, band unlocking and averages, and publish records.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenix.classroom.activity.sqlite.ImportDatabase;
import com.zaldenix.classroom.activity.sqlite.mode.NewWord;
import com.zaldenix.classroom.activity.sqlite.mode.Passage;
import com.zaldenix.classroom.activity.sqlite.mode.Publish;
import com.zaldenix.classroom.activity.sqlite.mode.Question;
import com.zaldenix.classroom.activity.sqlite.mode.TextDetail;
import com.zaldenix.classroom.activity.sqlite.mode.UseBand;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;
import com.zaldenix.classroom.activity.sqlite.mode.Word;
import com.zaldenix.classroom.activity.sqlite.op.NewWordOp;
import com.zaldenix.classroom.activity.sqlite.op.PassageOp;
import com.zaldenix.classroom.activity.sqlite.op.PublishTimeOp;
import com.zaldenix.classroom.activity.sqlite.op.QuestionOp;
import com.zaldenix.classroom.activity.sqlite.op.TextDetailOp;
import com.zaldenix.classroom.activity.sqlite.op.UnitOp;
import com.zaldenix.classroom.activity.sqlite.op.UseBandOp;
import com.zaldenix.classroom.activity.sqlite.op.UsePassageOp;
import com.zaldenix.classroom.activity.sqlite.op.UseUnitOp;
import com.zaldenix.classroom.activity.sqlite.op.WordOp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The *Op classes on the shipped content database, copied at the first open. */
public class DatabaseOpTest extends AppTestCase {

	/**
	 * Each call opens the database again and binds values positionally. It adds rows the shipped
	 * content lacks.
	 */
	private void sql(String statement, Object... values) {
		new ImportDatabase(app).openDatabase().execSQL(statement, values);
	}

	private static UseUnit unit(int uid, int bandId, int unitId, int completion, int useTime,
			String publishTime) {
		UseUnit unit = new UseUnit();
		unit.uid = uid;
		unit.bandId = bandId;
		unit.unitId = unitId;
		unit.completion = completion;
		unit.useTime = useTime;
		// The rate is derived from the time: useTime 11 gives 0.11 and 10 gives 0.10. That lets
		// the band test check its mean rate from the times alone.
		unit.correctRate = useTime / 100.0;
		unit.publishTime = publishTime;
		return unit;
	}

	/**
	 * Saves count completed passages with pids firstPid, firstPid+1, and so on, all in band 1,
	 * unit 1, type 1, each 10 s long at the given rate.
	 */
	private void donePassages(int uid, int firstPid, int count, double rate) {
		List<UsePassage> list = new ArrayList<UsePassage>();
		for (int pid = firstPid; pid < firstPid + count; pid++) {
			UsePassage passage = new UsePassage();
			passage.uid = uid;
			passage.bandId = 1;
			passage.unitId = 1;
			passage.passageType = 1;
			passage.pid = pid;
			passage.correctRate = rate;
			passage.useTime = 10;
			passage.isCompletion = 1;
			list.add(passage);
		}
		new UsePassageOp(app).saveData(list);
	}

	@Test
	public void contentUnitsWordsAndTimedSentences() {
		// Band 1 has two units, returned in unit order; band 2 has none.
		List<UseUnit> units = new UnitOp(app).findData(1);
		assertEquals(2, units.size());
		assertEquals(1, units.get(0).unitId);
		assertEquals("School Life", units.get(0).title);
		assertEquals(2, units.get(1).unitId);
		assertEquals("旅行", units.get(1).titleCn);
		assertTrue(new UnitOp(app).findData(2).isEmpty());

		List<TextDetail> sentences = new TextDetailOp(app).findData(2);
		assertTrue(sentences.size() >= 3);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < sentences.size(); i++) {
			assertEquals(2, sentences.get(i).pid);
			assertNotNull(sentences.get(i).sentenceCn);
			if (i > 0) {
				// Sentences of passage 2 come back in strictly increasing start time.
				assertTrue(sentences.get(i).startTime > sentences.get(i - 1).startTime);
			}
			text.append(sentences.get(i).sentence.toLowerCase()).append(' ');
		}
		List<Word> words = new WordOp(app).findData(2);
		assertTrue(words.size() >= 2);
		for (Word word : words) {
			assertEquals(2, word.pid);
			assertNotNull(word.def);
			// Every word listed for the passage occurs, ignoring case, somewhere in that passage's
			// sentences.
			assertTrue(word.word, text.indexOf(word.word.toLowerCase()) >= 0);
		}
		// An unknown pid gives an empty list rather than null.
		assertTrue(new WordOp(app).findData(999).isEmpty());
	}

	@Test
	public void wordBookKeepsOneRowPerUserAndWord() {
		NewWordOp op = new NewWordOp(app);
		NewWord word = new NewWord();
		word.uid = 7;
		word.word = "library";
		word.def = "n. 图书馆";
		op.saveData(word);
		// Saving the same user and word twice still leaves one row.
		op.saveData(word);
		assertTrue(op.isExistData(7, "library"));
		assertFalse(op.isExistData(8, "library"));
		List<NewWord> book = op.findData(7);
		assertEquals(1, book.size());
		assertEquals("n. 图书馆", book.get(0).def);
		assertTrue(op.findData(8).isEmpty());
		// Deleting for user 8 must leave user 7's row in place.
		op.deleteData(8, "library");
		assertTrue(op.isExistData(7, "library"));
		op.deleteData(7, "library");
		assertFalse(op.isExistData(7, "library"));
		assertTrue(op.findData(7).isEmpty());
	}

	@Test
	public void passageAndQuestionCapsPickDistinctRowsOfTheirKind() {
		PassageOp passages = new PassageOp(app);
		// fewer rows than the cap: all of them (unit 1, difficulty 0: one warm-up, three practice)
		assertEquals(1, passages.findWarmUpData(1, 1, 0).size());
		assertEquals(3, passages.findPracticeData(1, 1, 0).size());
		// Five extra practice passages of the same unit and difficulty make more rows than
		// PRACTICE_NUM, so the cap has to apply.
		for (int id = 101; id <= 105; id++) {
			sql("insert into passage (id,band_id,unit_id,number,diffculty_id,passage_type,title,"
					+ "title_cn,audio) values(?,1,1,?,0,1,'Extra','额外','sound/band1/unit1/x.mp3')",
					id, id);
		}
		Set<Integer> ids = new HashSet<Integer>();
		for (Passage passage : passages.findPracticeData(1, 1, 0)) {
			assertEquals(1, passage.passageType);
			assertEquals(0, passage.diffcultyId);
			assertEquals(1, passage.unitId);
			ids.add(passage.id);
		}
		// As many distinct ids as the cap means no row was returned twice.
		assertEquals(PassageOp.PRACTICE_NUM, ids.size());

		// 5 fill-in then 3 true/false, drawn from 8 fill-in and 5 others of the passage
		for (int i = 0; i < 3; i++) {
			sql("insert into question (pid,type,tag,question,answer,audio) values(2,1,'4','Q','a','q')");
		}
		sql("insert into question (pid,type,tag,question,answer,audio) values(2,2,'6','Q','T','q')");
		sql("insert into question (pid,type,tag,question,answer,audio) values(2,3,'6','Q','F','q')");
		List<Question> questions = new QuestionOp(app).findData(2);
		assertEquals(QuestionOp.BLANK_NUM + QuestionOp.JUDGE_NUM, questions.size());
		ids.clear();
		for (int i = 0; i < questions.size(); i++) {
			assertEquals(2, questions.get(i).pid);
			// The first BLANK_NUM questions are type 1 and the rest are not.
			assertEquals(i < QuestionOp.BLANK_NUM, questions.get(i).type == 1);
			ids.add(questions.get(i).id);
		}
		assertEquals(questions.size(), ids.size());
	}

	@Test
	public void unitFinishCountsOnlyTheUsersOwnDonePassages() {
		UseUnitOp op = new UseUnitOp(app);
		// no row at all counts as finished, and has no details
		assertTrue(op.isFinishUnit(7, 1, 0, 1));
		assertNull(op.findSingleData(7, 1, 0, 1));
		op.saveData(Arrays.asList(unit(7, 1, 1, 0, 0, ""), unit(7, 1, 2, 0, 0, ""),
				unit(8, 1, 1, 0, 0, "")));
		// Once user 7 has rows, unit 1 stops counting as finished.
		assertFalse(op.isFinishUnit(7, 1, 0, 1));
		// a unit with no done passage yet keeps a rate of 0
		op.updateData(7, 1, 2, 0);
		assertEquals(0, op.findSingleData(7, 1, 0, 2).completion);
		assertEquals(0.0, op.findSingleData(7, 1, 0, 2).correctRate, 0);
		// Both users' passages are in band 1, unit 1. User 8 has a full set at rate 1.0; user 7 is
		// one short at 0.5, so user 8's rows must not count toward user 7.
		donePassages(8, 1, UseUnitOp.PASSAGE_NUM, 1.0);
		donePassages(7, 1, UseUnitOp.PASSAGE_NUM - 1, 0.5);
		op.updateData(7, 1, 1, 0);
		UseUnit done = op.findSingleData(7, 1, 0, 1);
		assertEquals(UseUnitOp.PASSAGE_NUM - 1, done.completion);
		assertEquals(0.5, done.correctRate, 1e-9);
		assertEquals(50, done.useTime);
		assertFalse(op.isFinishUnit(7, 1, 0, 1));

		// One more done passage, pid 100, brings user 7 to PASSAGE_NUM, and the unit counts as
		// finished.
		donePassages(7, 100, 1, 0.5);
		op.updateData(7, 1, 1, 0);
		assertTrue(op.isFinishUnit(7, 1, 0, 1));
		// User 7's band stays unfinished because unit 2 is still open. User 8's only row is the
		// finished unit 1, so that band is finished.
		assertFalse(op.isFinishBand(7, 1, 0));
		op.updateData(8, 1, 1, 0);
		assertTrue(op.isFinishBand(8, 1, 0));
		assertEquals(1.0, op.findSingleData(8, 1, 0, 1).correctRate, 1e-9);
	}

	@Test
	public void bandUnlocksAfterEighteenStartedUnitsOfThatUser() {
		UseBandOp bands = new UseBandOp(app);
		List<UseBand> rows = new ArrayList<UseBand>();
		// Band rows exist for user 7 in bands 1 and 3, and for user 8 in band 1.
		for (int[] key : new int[][] { { 7, 1 }, { 7, 3 }, { 8, 1 } }) {
			UseBand band = new UseBand();
			band.uid = key[0];
			band.bandId = key[1];
			rows.add(band);
		}
		bands.saveData(rows);
		// no unit started yet: time and rate stay 0
		bands.updateData(8, 1);
		assertEquals(0, bands.findData(8).get(0).useTime);
		assertEquals(0.0, bands.findData(8).get(0).correctRate, 0);
		List<UseUnit> units = new ArrayList<UseUnit>();
		// Each pass adds one unit per user and band, 18 units each in all.
		for (int unitId = 1; unitId <= 18; unitId++) {
			units.add(unit(8, 1, unitId, 6, 90, null));
			units.add(unit(7, 3, unitId, 6, 30, "2024-01-01"));
			// user 7's 18th unit of band 1 has not started: no time and an empty publish time
			units.add(unit(7, 1, unitId, 0, unitId == 18 ? 0 : unitId == 1 ? 11 : 10, ""));
		}
		new UseUnitOp(app).saveData(units);

		bands.updateData(7, 1);
		bands.updateData(8, 1);
		bands.updateData(7, 3);
		// Index 0 is band 1 and index 1 is band 3, so findData(7) is expected in band order.
		UseBand band71 = bands.findData(7).get(0);
		assertEquals(1, band71.bandId);
		// User 8's 18 units all have time 90 and unlock even with a null publish time; user 7's
		// band 1 stays locked.
		assertEquals(0, band71.isUnlock);
		// int mean of 11 + 16 * 10 over 17 started units
		assertEquals(10, band71.useTime);
		// The same 17 units give (0.11 + 1.60) / 17, about 0.1006. Unit 18's rate of 0 is left out
		// of the mean.
		assertEquals((0.11 + 16 * 0.10) / 17, band71.correctRate, 1e-9);
		assertEquals(1, bands.findData(8).get(0).isUnlock);
		assertEquals(90, bands.findData(8).get(0).useTime);
		// band 3 never unlocks
		assertEquals(3, bands.findData(7).get(1).bandId);
		assertEquals(0, bands.findData(7).get(1).isUnlock);
		assertEquals(30, bands.findData(7).get(1).useTime);

		// The row passed still has time 0, yet after its publish time is stored the next update
		// unlocks band 1.
		UseUnit started = unit(7, 1, 18, 0, 0, "2024-02-01");
		new UseUnitOp(app).updatePublishTime(Arrays.asList(started));
		bands.updateData(7, 1);
		assertEquals(1, bands.findData(7).get(0).isUnlock);
	}

	@Test
	public void publishRecordsKeepTheirLimitTime() {
		Publish publish = new Publish();
		publish.uid = 7;
		publish.bandId = 1;
		publish.unitId = 2;
		publish.publishTime = "2024-01-01 08:00:00";
		publish.limitTime = 900;
		PublishTimeOp op = new PublishTimeOp(app);
		op.saveData(Arrays.asList(publish));
		// The stored record comes back with its publish time text and limit of 900 unchanged.
		List<Publish> stored = op.findData(1, 2, 0);
		assertEquals(1, stored.size());
		assertEquals("2024-01-01 08:00:00", stored.get(0).publishTime);
		assertEquals(900, stored.get(0).limitTime);
	}
}
