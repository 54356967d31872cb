/*
 * Tests the passbook screen opened from the bank page against booked records. They check row order
 * and content, opening a row's detail, and paging by tapping the list's footer "Load more" row and
 * header "Pull to refresh" row. They also check what failed loads leave behind. The helpers read
 * the ListView through the base class's texts(), rows() and row(). The expected counts assume the
 * server returns pages of 30 records, shown under one title row.
 */
package com.cydetro.prime.ui.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.cydetro.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.State;

@RunWith(RobolectricTestRunner.class)
public class PassbookTest extends BankScreens {

	@Test
	public void thePassbookListsTheMembersRowsAndOpensOne() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		// Alice gets two records and Bob gets one, so Bob's "Top up" must not show in Alice's
		// passbook.
		standIn.state.book(alice, "Top up", "Alice", "Completed", 500, 0, "500 points");
		standIn.state.book(alice, "Paid broadcast", "Alice", "Completed", 0, 200, "");
		standIn.state.book(standIn.seedMember("bob", "pw", "Bob", 100, 1), "Top up", "Bob", "Completed", 100, 0, "");
		signIn(alice);
		PassbookActivity passbook = fromBank(R.id.bank_btn_passbook, PassbookActivity.class);
		ListView list = passbook.findViewById(R.id.laugbe_lv_record);
		await("the rows", () -> texts(list).contains("Top up"));
		// newest first, under the column titles
		assertEquals("No.|Item / Status|In / Out|1|Paid broadcast|200|2|Top up|500|", texts(list));

		// Counting past the header views, this position picks the older "Top up" record, which the
		// detail assertion then confirms.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		PassbookDetailActivity detail = started(passbook, PassbookDetailActivity.class);
		String shown = texts(detail.findViewById(R.id.onlyList_lv_myList));
		// Cutting at "Item|" drops whatever the detail list shows above its first field.
		assertEquals("Item|Top up|In / Out|500|Balance|1000|Note|500 points|", shown.substring(shown.indexOf("Item|")));
	}

	@Test
	public void aPullUpLoadsTheNextPageAndItsShortPageEndsThePaging() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		// 35 records make one full page of 30 and a short page of 5. With the title row, that is
		// 31 shown rows, then 36.
		for (int i = 0; i < 35; i++) {
			standIn.state.book(alice, "Top up", "Alice", "Completed", 10, 0, "");
		}
		signIn(alice);
		PassbookActivity passbook = fromBank(R.id.bank_btn_passbook, PassbookActivity.class);
		ListView list = passbook.findViewById(R.id.laugbe_lv_record);
		// the records and the title row
		await("the first page", () -> rows(passbook, R.id.laugbe_lv_record) == 31);
		pull(list, list.getCount() - 1, "Load more");
		await("the second page", () -> rows(passbook, R.id.laugbe_lv_record) == 36);
		assertFalse(texts(list).contains("Load more"));
	}

	@Test
	public void failedPullsLeaveTheRowsAndAPageDroppedFromTheFrontComesBackWithoutLosingTheLastRows() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		// 50 pages of 30 rows and a last page of 10
		for (int i = 0; i < 50 * 30 + 10; i++) {
			standIn.state.book(alice, "Top up", "Alice", "Completed", 10, 0, "");
		}
		signIn(alice);
		PassbookActivity passbook = fromBank(R.id.bank_btn_passbook, PassbookActivity.class);
		ListView list = passbook.findViewById(R.id.laugbe_lv_record);
		await("the first page", () -> rows(passbook, R.id.laugbe_lv_record) == 31);
		String port = System.getProperty("http.proxyPort");
		// This pull-up runs with http.proxyPort set to 1. Its end is known when the "Load more"
		// row shows again, and the value read before is then put back.
		System.setProperty("http.proxyPort", "1");
		pull(list, list.getCount() - 1, "Load more");
		await("the failed pull-up to end", () -> texts(list).contains("Load more"));
		System.setProperty("http.proxyPort", port);
		for (int page = 2; page <= 51; page++) {
			pull(list, list.getCount() - 1, "Load more");
			// The last record number a page brings, e.g. page 2 gives 60, page 50 gives 1500 and
			// page 51 gives min(1530, 1510) = 1510.
			int last = Math.min(page * 30, 1510);
			await("page " + page, () -> lastRowNo(passbook) == last);
		}
		// pages 1 and 2 were dropped from the front
		assertEquals(61, rowNo(passbook, 1));

		System.setProperty("http.proxyPort", "1");
		// A pull-down with the port set to 1 must end with the list still visible and its header
		// row back.
		pull(list, 0, "Pull to refresh");
		await("the failed pull-down to end", () -> texts(list).contains("Pull to refresh"));
		System.setProperty("http.proxyPort", port);
		assertEquals(View.VISIBLE, list.getVisibility());

		pull(list, 0, "Pull to refresh");
		// The pull-down brings page 2 (records 31 to 60) back to the front, and the list then ends
		// at 1500. Scrolling to the end shows "Load more" again, so records 1501 to 1510 can still
		// be loaded.
		await("page 2 again", () -> rowNo(passbook, 1) == 31);
		assertEquals(1500, lastRowNo(passbook));
		list.setSelection(list.getCount() - 1);
		await("the end of the list", () -> texts(list).contains("Load more"));
	}

	/** Taps the list's pull row (the header at 0, the footer at the end) once the list shows it. */
	private void pull(ListView list, int position, String row) throws InterruptedException {
		// Scrolling to the position makes the row laid out. The click then goes to the first
		// TextView found by following first children down from the first or last shown child.
		list.setSelection(position);
		await(row, () -> texts(list).contains(row));
		View pull = position == 0 ? list.getChildAt(0) : list.getChildAt(list.getChildCount() - 1);
		while (!(pull instanceof android.widget.TextView)) {
			pull = ((android.view.ViewGroup) pull).getChildAt(0);
		}
		pull.performClick();
	}

	/** The number a record row shows (row 0 is the column titles). */
	private static int rowNo(PassbookActivity passbook, int row) {
		// The row's texts are joined by "|", so the first field is the record number, e.g. "2|Top
		// up|500|" gives 2.
		return Integer.parseInt(texts(row(passbook, R.id.laugbe_lv_record, row)).split("\\|")[0]);
	}

	private static int lastRowNo(PassbookActivity passbook) {
		// The row count includes the title row at index 0, so the last record is at rows - 1.
		return rowNo(passbook, rows(passbook, R.id.laugbe_lv_record) - 1);
	}
}
