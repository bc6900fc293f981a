/*
 * Feeds hand-written JSON and XML texts straight to the response parsers through parse(null,
 * text), then checks the boolean each returns and the fields it filled. The tests cover a result
 * other than "1", a missing required key, and an entry that cannot be read partway through a list.
 * The string templates below use single quotes, which json turns into double quotes, and
 * String.format fills in their numbers. The last test checks the URI GetPassGroupRequest builds
 * from its arguments.
 */
package com.zaldenix.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenix.classroom.activity.protocol.CheckAmountResponse;
import com.zaldenix.classroom.activity.protocol.GetAllUnitsResponse;
import com.zaldenix.classroom.activity.protocol.GetMessageCodeResponse;
import com.zaldenix.classroom.activity.protocol.GetPassGroupRequest;
import com.zaldenix.classroom.activity.protocol.GetPassGroupResponse;
import com.zaldenix.classroom.activity.protocol.GetUseQuesResponse;
import com.zaldenix.classroom.activity.protocol.LoginResponse;
import com.zaldenix.classroom.activity.protocol.UpdateUseQuesResponse;
import com.zaldenix.classroom.activity.protocol.VersionResponse;

import org.junit.Test;

/** The response parsers on a result other than "1" and on a missing key; GetPassGroupRequest's URI. */
public class ProtocolTest extends AppTestCase {
	/**
	 * One unit entry with all keys; %d is the unit id.
	 */
	private static final String UNIT = "{'unitid':%d,'isnew':1,'completion':2,'rate':0.5,"
			+ "'title':'T','titleCn':'C','usetime':30}";
	private static final String WARMER = "{'number':1,'pid':1,'unit':1,'band':1,'difficulty':0,"
			+ "'title':'W','sound':'w.mp3'}";
	/**
	 * Two %d values: number, then pid, so String.format(PRACTICE, 1, 2) is number 1 with pid 2.
	 */
	private static final String PRACTICE = "{'number':%d,'pid':%d,'unit':1,'band':1,'difficulty':0,"
			+ "'title':'P','iscomplete':1,'rate':0.75,'usetime':40,'sound':'p.mp3'}";

	/**
	 * Swaps every single quote for a double quote, so the templates need no escapes but can hold
	 * no apostrophe in a value.
	 */
	private static String json(String text) {
		return text.replace('\'', '"');
	}

	@Test
	public void unitListParsesUpToTheBadEntryAndAlwaysAnswersTrue() {
		GetAllUnitsResponse refused = new GetAllUnitsResponse();
		assertTrue(refused.parse(null, json("{'result':'0','uid':5,'bandid':1,'difficultyid':0,"
				+ "'unitdetail':[" + String.format(UNIT, 1) + "],'totalRate':0.5,"
				+ "'totalCompletion':2,'totalTime':30}")));
		assertEquals("0", refused.result);
		// With result "0" the parser still returns true but leaves the list, uid and totalTime at
		// their defaults.
		assertTrue(refused.useUnitList.isEmpty());
		assertEquals(0, refused.uid);
		assertEquals(0, refused.totalTime);

		// the second entry lacks usetime: the first stays, the third is never read
		GetAllUnitsResponse broken = new GetAllUnitsResponse();
		assertTrue(broken.parse(null, json("{'result':'1','uid':5,'bandid':1,'difficultyid':0,"
				+ "'unitdetail':[" + String.format(UNIT, 1) + ","
				+ String.format(UNIT, 2).replace(",'usetime':30", "") + "," + String.format(UNIT, 3)
				+ "],'totalRate':0.5,'totalCompletion':2,'totalTime':60}")));
		// The second entry lacks usetime, so only unit 1 is kept, yet totalTime 60 is still read
		// after the list.
		assertEquals(1, broken.useUnitList.size());
		assertEquals(1, broken.useUnitList.get(0).unitId);
		assertEquals(0.5, broken.useUnitList.get(0).correctRate, 0);
		assertEquals(30, broken.useUnitList.get(0).useTime);
		assertEquals(60, broken.totalTime);

		GetAllUnitsResponse noResult = new GetAllUnitsResponse();
		assertTrue(noResult.parse(null, "{}"));
		assertNull(noResult.result);
		// Both an empty object and text that is not JSON still return true.
		assertTrue(noResult.parse(null, "not json"));
	}

	@Test
	public void passageGroupNeedsIsfirstAndBothListsAndFailsOnAnUnreadableEntry() {
		GetPassGroupResponse refused = new GetPassGroupResponse();
		assertTrue(refused.parse(null, json("{'result':'0','isfirst':1,'reshenlist':[" + WARMER
				+ "],'lianxilist':[]}")));
		assertEquals("0", refused.result);
		// A refusal still reads isfirst but fills neither list.
		assertEquals(1, refused.isFirst);
		assertTrue(refused.warmerList.isEmpty());

		GetPassGroupResponse noIsFirst = new GetPassGroupResponse();
		assertFalse(noIsFirst.parse(null, json("{'result':'1','reshenlist':[" + WARMER
				+ "],'lianxilist':[" + String.format(PRACTICE, 1, 2) + "]}")));
		assertTrue(noIsFirst.warmerList.isEmpty());
		assertTrue(noIsFirst.practiceList.isEmpty());

		GetPassGroupResponse noPractice = new GetPassGroupResponse();
		assertFalse(noPractice.parse(null, json("{'result':'1','isfirst':0,'reshenlist':[" + WARMER
				+ "]}")));
		// Without lianxilist the call fails and reshenlist is not kept either.
		assertTrue(noPractice.warmerList.isEmpty());

		// warm-up entries need no iscomplete/rate/usetime; the practice entry lacking iscomplete
		// ends the list and fails the answer
		GetPassGroupResponse broken = new GetPassGroupResponse();
		assertFalse(broken.parse(null, json("{'result':'1','isfirst':0,'reshenlist':[" + WARMER
				+ "],'lianxilist':[" + String.format(PRACTICE, 1, 2) + ","
				+ String.format(PRACTICE, 2, 3).replace("'iscomplete':1,", "") + ","
				+ String.format(PRACTICE, 3, 4) + "]}")));
		assertEquals(1, broken.warmerList.size());
		assertEquals("w.mp3", broken.warmerList.get(0).audio);
		// A warm-up entry takes its audio from sound and leaves isCompletion at 0.
		assertEquals(0, broken.warmerList.get(0).isCompletion);
		assertEquals(1, broken.practiceList.size());
		// Only the first practice entry (pid 2) is kept; the entry with pid 3 lacks iscomplete.
		assertEquals(2, broken.practiceList.get(0).pid);
		assertEquals(1, broken.practiceList.get(0).isCompletion);
		assertEquals(0.75, broken.practiceList.get(0).correctRate, 0);
	}

	@Test
	public void questionsNeedTheirListAndUploadAnswerTrueWhateverItReads() {
		GetUseQuesResponse refused = new GetUseQuesResponse();
		assertTrue(refused.parse(null, json("{'result':'0','uid':5,'quesdetail':[{'id':9}]}")));
		assertTrue(refused.useQuestionList.isEmpty());

		// only result, uid and quesdetail are required; numbers follow the array order
		GetUseQuesResponse sparse = new GetUseQuesResponse();
		assertTrue(sparse.parse(null, json("{'result':'1','uid':5,'quesdetail':[{'id':9,'type':2,"
				+ "'question':'Q','answer':'T','useranswer':'F','tag':'6'},{'id':4}]}")));
		assertEquals(5, sparse.uid);
		assertEquals(2, sparse.useQuestionList.size());
		// number counts from 1 in array order, and a missing type stays 0 and a missing answer
		// stays null.
		assertEquals(1, sparse.useQuestionList.get(0).number);
		assertEquals(9, sparse.useQuestionList.get(0).quesId);
		assertEquals("T", sparse.useQuestionList.get(0).rightAnswer);
		assertEquals("F", sparse.useQuestionList.get(0).userAnswer);
		assertEquals(2, sparse.useQuestionList.get(1).number);
		assertEquals(4, sparse.useQuestionList.get(1).quesId);
		assertEquals(0, sparse.useQuestionList.get(1).type);
		assertNull(sparse.useQuestionList.get(1).rightAnswer);

		GetUseQuesResponse noList = new GetUseQuesResponse();
		// A list missing from a result of "1" fails the call.
		assertFalse(noList.parse(null, json("{'result':'1','uid':5}")));
		assertTrue(noList.useQuestionList.isEmpty());

		UpdateUseQuesResponse done = new UpdateUseQuesResponse();
		// This parser returns true even for result "0", and msg is null when absent.
		assertTrue(done.parse(null, json("{'result':'0','msg':'no such passage'}")));
		assertEquals("0", done.result);
		assertEquals("no such passage", done.msg);
		UpdateUseQuesResponse noMsg = new UpdateUseQuesResponse();
		assertTrue(noMsg.parse(null, json("{'result':'1'}")));
		assertEquals("1", noMsg.result);
		assertNull(noMsg.msg);
	}

	@Test
	public void answerParsersReadARefusalAndNeedResult() {
		LoginResponse login = new LoginResponse();
		assertTrue(login.parse(null, json("{'result':'0','msg':'wrong password'}")));
		assertEquals("0", login.result);
		assertEquals("wrong password", login.msg);
		assertEquals(0, login.uid);
		assertNull(login.username);
		// Without result the login parse fails even though uid and username are present.
		assertFalse(new LoginResponse().parse(null, json("{'uid':3,'username':'amy'}")));

		VersionResponse version = new VersionResponse();
		assertTrue(version.parse(null, json("{'result':'0'}")));
		assertEquals("0", version.result);
		assertNull(version.version);
		assertNull(version.url);
		assertFalse(new VersionResponse().parse(null, json("{'version':'4'}")));

		GetMessageCodeResponse code = new GetMessageCodeResponse();
		assertTrue(code.parse(null, json("{'result':'0','msg':'bad number'}")));
		assertEquals("0", code.result);
		assertFalse(new GetMessageCodeResponse().parse(null, "{}"));

		CheckAmountResponse amount = new CheckAmountResponse();
		assertTrue(amount.parse(null, "<response><result>0</result></response>"));
		assertEquals("0", amount.result);
		assertNull(amount.amount);
		// The amount parser reads XML; it fails when result is missing and on a truncated
		// document.
		assertFalse(new CheckAmountResponse().parse(null, "<response><amount>5</amount></response>"));
		assertFalse(new CheckAmountResponse().parse(null, "<response><result>"));
	}

	@Test
	public void passageGroupTitleKeyCarriesTheTitleWithSpacesAsPercent20() {
		// Each word of the title is followed by %20, so "A New School" ends in "School%20";
		// titleCn goes into the URI as given.
		assertEquals("http://mooc.school.example/getPasGroup.jsp?&uid=7&bandid=1&difficultyid=0"
				+ "&unitid=2&isfirst=1&title=A%20New%20School%20&titleCn=校园生活",
				new GetPassGroupRequest(7, 1, 0, 2, 1, "A New School", "校园生活").getAbsoluteURI());
		// runs of spaces keep one %20 each, trailing spaces vanish
		assertEquals("http://mooc.school.example/getPasGroup.jsp?&uid=7&bandid=1&difficultyid=1"
				+ "&unitid=1&isfirst=0&title=Day%20%20Trip%20&titleCn=一日游",
				new GetPassGroupRequest(7, 1, 1, 1, 0, "Day  Trip  ", "一日游").getAbsoluteURI());
	}
}
