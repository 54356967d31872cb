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
		standIn.state.book(alice, "Top up", "Alice", "Completed", 500, 0, "500 points");
		standIn.state.book(alice, "Paid broadcast", "Alice", "Completed", 0, 200, "");
		standIn.state.book(standIn.seedMember("bob", "pw", "Bob", 100, 1), "Top up", "Bob", "Completed", 100, 0, "");
		signIn(alice);
		PassbookActivity passbook = fromBank(R.id.bank_btn_passbook, PassbookActivity.class);
		ListView list = passbook.findViewById(R.id.laugbe_lv_record);
		await("the rows", () -> texts(list).contains("Top up"));
		// newest first, under the column titles
		assertEquals("No.|Item / Status|In / Out|1|Paid broadcast|200|2|Top up|500|", texts(list));

		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		PassbookDetailActivity detail = started(passbook, PassbookDetailActivity.class);
		String shown = texts(detail.findViewById(R.id.onlyList_lv_myList));
		assertEquals("Item|Top up|In / Out|500|Balance|1000|Note|500 points|", shown.substring(shown.indexOf("Item|")));
	}

	@Test
	public void aPullUpLoadsTheNextPageAndItsShortPageEndsThePaging() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		for (int i = 0; i < 35; i++) {
			standIn.state.book(alice, "Top up", "Alice", "Completed", 10, 0, "");
		}
		signIn(alice);
		PassbookActivity passbook = fromBank(R.id.bank_btn_passbook, PassbookActivity.class);
		ListView list = passbook.findViewById(R.id.laugbe_lv_record);
		// the records and the title row
		await("the first page", () -> rows(passbook, R.id.laugbe_lv_record) == 31);
		list.setSelection(list.getCount() - 1);
		await("the end of the list", () -> texts(list).contains("Load more"));
		footer(list).performClick();
		await("the second page", () -> rows(passbook, R.id.laugbe_lv_record) == 36);
		assertFalse(texts(list).contains("Load more"));
	}

	private static View footer(ListView list) {
		View last = list.getChildAt(list.getChildCount() - 1);
		while (!(last instanceof android.widget.TextView)) {
			last = ((android.view.ViewGroup) last).getChildAt(0);
		}
		return last;
	}
}
