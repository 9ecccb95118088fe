/*
 * Drives the asthma control test screens through Robolectric, reaching the list from the main menu
 * button tagged 1007 and opening the tester by following the intent the list starts. Answers are
 * given by clicking option views looked up by tag, and a test is scored by the check button in the
 * tester's last row. Stored records are seeded and read back through ACTDataHelper on the test
 * application. Child and adult tests share one list page, switched by its tab views, and a saved
 * test reaches the list only through the result the tester returns.
 */
package com.dradetor.mobile.hospital.chenclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.ACT.ACTDataList;
import com.dradetor.mobile.hospital.chenclinic.ACT.ACTester;
import com.dradetor.mobile.hospital.chenclinic.ACT.Data.ACTDataHelper;
import com.dradetor.mobile.hospital.chenclinic.ACT.Data.ACTDataItem;
import com.dradetor.mobile.library.common.AboutTimeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The asthma control test: its list, taking a test, and the stored form. */
@RunWith(RobolectricTestRunner.class)
public class ActTest extends ClinicTest {
	/**
	 * Each call starts a fresh main activity; follow asserts that the menu tap really opened
	 * ACTDataList before building it.
	 */
	private static ActivityController<ACTDataList> openList() {
		MainActivity menu = startApp();
		tap(menu, "1007");
		return follow(menu, ACTDataList.class);
	}

	/**
	 * The list page and the tester both keep their rows in a ListView with id base, so one lookup
	 * serves both.
	 */
	private static ListView list(android.app.Activity page) {
		return page.findViewById(R.id.base);
	}

	/** Answers each question of a new test with the option index given, by its buttons. */
	private static void answer(ACTester tester, int... options) {
		for (int q = 0; q < options.length; q++) {
			// Question rows begin at adapter position 2, and option o of zero-based question q
			// carries the tag (q+1)*100+o, so question 0, option 3 is tag "103". Rows are built
			// anew by row on every lookup, so the selections asserted later show that the tester
			// restores them whenever it builds a row.
			row(list(tester), q + 2).findViewWithTag(String.valueOf((q + 1) * 100 + options[q])).performClick();
		}
	}

	private static void check(ACTester tester) {
		ListView rows = list(tester);
		// The check button sits in the adapter's last row, position count-1, which is 9 for the
		// child test and 7 for the adult one.
		row(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.checkAnswer).performClick();
	}

	private static ACTester newTest(ActivityController<ACTDataList> list) {
		// A null view is enough for addNew here; the tester is then built from the intent the list
		// started.
		list.get().addNew(null);
		return follow(list.get(), ACTester.class).get();
	}

	@Test
	public void listShowsEachTabsResultsDeletesAndOpensOneReadOnly() {
		ACTDataHelper helper = new ACTDataHelper(RuntimeEnvironment.getApplication());
		// Seed lines are comma separated: the first field picks the tab (0 child, 1 adult), the
		// second is the score shown and the fourth the date label, and the answers are joined by
		// '#', seven for the child test and five for the adult.
		helper.write(new ACTDataItem("0,21,2,2026/12/1(二),3#3#3#3#2#2#2"));
		helper.write(new ACTDataItem("0,12,1,2026/12/8(二),0#0#0#0#2#1#0"));
		helper.write(new ACTDataItem("1,25,3,2026/12/9(三),4#4#4#4#4"));
		ActivityController<ACTDataList> page = openList();
		ListView rows = list(page.get());
		// Only the two type-0 records are listed while the first tab is active.
		assertEquals(2, rows.getAdapter().getCount());
		View first = row(rows, 0);
		assertEquals("2026/12/1(二)", text(first, R.id.dateString));
		assertEquals("21", text(first, R.id.answer));
		// A score of 21 is matched to the act_04_05_02 background; getCreatedFromResId shows which
		// resource the row drew.
		assertEquals(R.mipmap.act_04_05_02, shadowOf(first.findViewById(R.id.answerString).getBackground()).getCreatedFromResId());

		// changeTestType takes the tab view itself, selects it, clears the other tab and refills
		// the same ListView, so the rows need no new lookup.
		page.get().changeTestType(page.get().findViewById(R.id.act02));
		assertTrue(page.get().findViewById(R.id.act02).isSelected());
		assertFalse(page.get().findViewById(R.id.act01).isSelected());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("25", text(row(rows, 0), R.id.answer));

		page.get().changeTestType(page.get().findViewById(R.id.act01));
		// Back on the child tab, position 1 is the score-12 record, as the delete prompt below
		// confirms.
		row(rows, 1).findViewById(R.id.cancalMe).performClick();
		AlertDialog ask = lastAlert();
		// The prompt names the record's date, its score and the test type, so the user sees which
		// row will go.
		assertEquals("請問是否刪除2026/12/8(二)得分為12的4-11歲兒童測驗記錄", message(ask));
		// Cancelling must leave both rows; only the positive button deletes.
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, rows.getAdapter().getCount());
		row(rows, 1).findViewById(R.id.cancalMe).performClick();
		press(lastAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, rows.getAdapter().getCount());
		// A new helper reads storage again, proving the deletion was written out and not only
		// dropped from the adapter.
		assertEquals(1, new ACTDataHelper(RuntimeEnvironment.getApplication()).getActDataList().get(0).size());

		// Tapping a stored row opens the tester with that record, with the same ten rows as a new
		// child test but read-only.
		rows.performItemClick(row(rows, 0), 0, 0);
		ACTester saved = follow(page.get(), ACTester.class).get();
		assertEquals(10, list(saved).getAdapter().getCount());
		// The saved answer to question 0 is option 3; a click on option 0 must change nothing, and
		// the last row offers no check button.
		answer(saved, 0);
		assertFalse(row(list(saved), 2).findViewWithTag("100").isSelected());
		assertTrue(row(list(saved), 2).findViewWithTag("103").isSelected());
		assertTrue(row(list(saved), 9).findViewById(R.id.checkAnswer) == null);
	}

	@Test
	public void childTestIsCheckedScoredResetAndSaved() {
		ActivityController<ACTDataList> page = openList();
		ACTester tester = newTest(page);
		ListView rows = list(tester);
		// Ten rows: two heading rows, seven questions and the final row with check and reset.
		assertEquals(10, rows.getAdapter().getCount());
		// Child questions 1 to 4 offer four options and questions 5 to 7 offer six; the options
		// are the children of each row's second child.
		assertEquals(4, ((android.view.ViewGroup) ((android.view.ViewGroup) row(rows, 2)).getChildAt(1)).getChildCount());
		assertEquals(6, ((android.view.ViewGroup) ((android.view.ViewGroup) row(rows, 6)).getChildAt(1)).getChildCount());

		// Checking with nothing answered names question 1; after six answers it names question 7,
		// the first still open, and no result panel is shown.
		check(tester);
		assertEquals("第 1 題還沒作答，請繼續作答", ShadowToast.getTextOfLatestToast());
		answer(tester, 0, 0, 0, 0, 0, 0);
		check(tester);
		assertEquals("第 7 題還沒作答，請繼續作答", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tester.findViewById(R.id.answerView).getVisibility());

		// Scoring traced from these runs: all first options give 15; moving each of the first four
		// answers to option 3 adds 3 apiece for 27; moving each of the last three up one option
		// takes 1 away, so 2,2,2,2,1,1,1 gives 15+8-3=20.
		answer(tester, 0, 0, 0, 0, 0, 0, 0);
		assertTrue(row(rows, 2).findViewWithTag("100").isSelected());
		check(tester);
		assertEquals("15", ((TextView) tester.findViewById(R.id.answerLabel)).getText().toString());
		// A score of 15 draws act_03_00_01 and shows the call button, while 27 draws act_03_00_02
		// and hides it.
		assertEquals(R.mipmap.act_03_00_01, shadowOf(tester.findViewById(R.id.answerImage).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, tester.findViewById(R.id.callPhone).getVisibility());

		answer(tester, 3, 3, 3, 3, 0, 0, 0);
		check(tester);
		assertEquals("27", ((TextView) tester.findViewById(R.id.answerLabel)).getText().toString());
		assertEquals(R.mipmap.act_03_00_02, shadowOf(tester.findViewById(R.id.answerImage).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, tester.findViewById(R.id.callPhone).getVisibility());

		// Reset clears every selection, so the answers given next start from nothing.
		row(rows, 9).findViewById(R.id.resetTester).performClick();
		assertFalse(row(rows, 2).findViewWithTag("103").isSelected());
		answer(tester, 2, 2, 2, 2, 1, 1, 1);
		check(tester);
		tester.findViewById(R.id.save).performClick();
		// Saving ends the tester with result code 1003; passing that result to the list by hand
		// makes it reload and show the new record dated today.
		assertEquals(1003, shadowOf(tester).getResultCode());
		shadowOf(page.get()).receiveResult(tester.getIntent(), 1003, null);
		ListView saved = list(page.get());
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals("20", text(row(saved, 0), R.id.answer));
		assertEquals(AboutTimeClass.getDateAndWeekOfDay(), text(row(saved, 0), R.id.dateString));
	}

	@Test
	public void resetHidesTheOldResult() {
		ACTester tester = newTest(openList());
		answer(tester, 0, 0, 0, 0, 0, 0, 0);
		check(tester);
		// Reset also hides the result panel that the last check opened.
		row(list(tester), 9).findViewById(R.id.resetTester).performClick();
		assertEquals(View.GONE, tester.findViewById(R.id.answerView).getVisibility());
	}

	@Test
	public void anUncontrolledResultAfterABetterOneShowsTheCallButton() {
		ACTester tester = newTest(openList());
		answer(tester, 3, 3, 3, 3, 0, 0, 0);
		check(tester);
		// The call button is set again by each check, so a worse score after a better one shows it
		// once more.
		answer(tester, 0, 0, 0, 0, 0, 0, 0);
		check(tester);
		assertEquals(View.VISIBLE, tester.findViewById(R.id.callPhone).getVisibility());
	}

	@Test
	public void aNewTestIsHandedOnWithNoFileDescriptors() {
		ActivityController<ACTDataList> page = openList();
		// Eight launches in a row each hand on an intent whose extras carry no file descriptors.
		for (int i = 0; i < 8; i++) {
			page.get().addNew(null);
			assertFalse(shadowOf(page.get()).getNextStartedActivity().hasFileDescriptors());
		}
	}

	@Test
	public void adultTestScoresItsThreeTypes() {
		ActivityController<ACTDataList> page = openList();
		page.get().changeTestType(page.get().findViewById(R.id.act02));
		ACTester tester = newTest(page);
		ListView rows = list(tester);
		// Eight rows for the adult test: two headings, five questions and the final row, with five
		// options per question.
		assertEquals(8, rows.getAdapter().getCount());
		assertEquals(5, ((android.view.ViewGroup) ((android.view.ViewGroup) row(rows, 2)).getChildAt(1)).getChildCount());
		// These three runs fit a score of option index plus one per question: 0,0,3,3,3 gives
		// 1+1+4+4+4=14, all 3 give 20 and all 4 give 25, and the three scores draw the three
		// result images in turn.
		int[][] answers = {{0, 0, 3, 3, 3}, {3, 3, 3, 3, 3}, {4, 4, 4, 4, 4}};
		String[] scores = {"14", "20", "25"};
		int[] images = {R.mipmap.act_03_00_01, R.mipmap.act_03_00_02, R.mipmap.act_03_00_03};
		// Answers are not reset between rounds; each answer call clicks all five questions again,
		// so the earlier picks are overwritten.
		for (int i = 0; i < 3; i++) {
			answer(tester, answers[i]);
			check(tester);
			assertEquals(scores[i], ((TextView) tester.findViewById(R.id.answerLabel)).getText().toString());
			assertEquals(images[i], shadowOf(tester.findViewById(R.id.answerImage).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void storedRecordsReadBackTheSame() {
		ACTDataHelper helper = new ACTDataHelper(RuntimeEnvironment.getApplication());
		// A fresh helper holds two lists, index 0 for the child test and 1 for the adult test,
		// both empty before anything is written.
		assertTrue(helper.getActDataList().get(0).isEmpty());
		assertTrue(helper.getActDataList().get(1).isEmpty());
		ACTDataItem item = new ACTDataItem(1);
		// Cleared first so the list holds exactly these five answers, whatever the constructor put
		// in it.
		item.getDataList().clear();
		item.getDataList().addAll(java.util.Arrays.asList(3, 4, 2, 4, 1));
		item.setAnswer(19);
		item.setAnswerType(1);
		item.setDateString(AboutTimeClass.getDateAndWeekOfDay());
		helper.write(item);
		helper.write();
		// Reading back through a new helper must give an equal toString and the same answers, and
		// must leave the child list empty.
		ACTDataItem back = new ACTDataHelper(RuntimeEnvironment.getApplication()).getActDataList().get(1).get(0);
		assertEquals(item.toString(), back.toString());
		assertEquals(java.util.Arrays.asList(3, 4, 2, 4, 1), back.getDataList());
		assertTrue(new ACTDataHelper(RuntimeEnvironment.getApplication()).getActDataList().get(0).isEmpty());
	}
}
