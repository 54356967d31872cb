package sgt.utils.website.request;

import static org.junit.Assert.assertEquals;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.AgainstTheStandIn;
import gameserver.State;
import sgt.utils.website.api.DepositRecordApi;

@RunWith(RobolectricTestRunner.class)
public class TransferRequestsTest extends AgainstTheStandIn {
	private final Object[] out = new Object[1];

	private Object answer(String what) throws InterruptedException {
		await(what, () -> out[0] != null);
		Object answer = out[0];
		out[0] = null;
		return answer;
	}

	private void verify(int transferNo, String idEnd, String phoneEnd) {
		TransferVerifyRequest.Listener listener = new TransferVerifyRequest.Listener() {
			@Override public void onSuccess(int no, boolean verified, String message) { out[0] = verified + " " + message; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(listener);
		TransferVerifyRequest request = new TransferVerifyRequest(listener);
		request.setParameter(transferNo, "", idEnd, phoneEnd);
		request.send();
	}

	private DepositRecordApi.DepositRecord newestPassbookRow() throws InterruptedException {
		PassbookRequest.PassbookListener listener = new PassbookRequest.PassbookListener() {
			@Override public void onLoaded(int total, List<DepositRecordApi.DepositRecord> records) { out[0] = records; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(listener);
		PassbookRequest request = new PassbookRequest(listener);
		request.setParameter(1, 30);
		request.send();
		return ((List<DepositRecordApi.DepositRecord>) answer("Passbook")).get(0);
	}

	@Test
	public void aTransferTheReceiverAcceptsAndTheSenderVerifiesMovesThePointsAsThePassbookShows() throws Exception {
		State.Member alice = standIn.seedMember("alice", "pw", "Alice", 1000, 1);
		standIn.seedMember("bob", "pw", "Bob", 100, 1);
		login("alice", "pw");

		MemberTransferRequest.MemberTransferListener created = new MemberTransferRequest.MemberTransferListener() {
			@Override public void onSuccess(int code, String message, int transferNo) { out[0] = code == 0 ? transferNo : message; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(created);
		MemberTransferRequest transfer = new MemberTransferRequest(created);
		transfer.setParameter("bob", 300);
		transfer.send();
		int transferNo = (Integer) answer("MemberTransfer");

		// the receiver accepts, then the sender's check sends the points
		login("bob", "pw");
		TransferConfirmRequest.TransferConfirmListener accepted = new TransferConfirmRequest.TransferConfirmListener() {
			@Override public void onSuccess(int no, boolean success, String message) { out[0] = success; }
			@Override public void onError(String error) { out[0] = error; }
		};
		keep.add(accepted);
		TransferConfirmRequest confirm = new TransferConfirmRequest(accepted);
		confirm.setParameter(transferNo, 1);
		confirm.send();
		assertEquals(true, answer("TransferConfirm"));

		login("alice", "pw");
		// the sender's check: the last four characters of the ID number and of the phone
		String id = alice.idNumber.substring(alice.idNumber.length() - 4), phone = alice.phone.substring(alice.phone.length() - 4);
		verify(transferNo, id, "0000");
		assertEquals("false Verification failed, 2 tries left.", answer("TransferVerify"));
		verify(transferNo, id, phone);
		assertEquals("true Transfer completed.", answer("TransferVerify"));

		login("bob", "pw");
		DepositRecordApi.DepositRecord in = newestPassbookRow();
		assertEquals("300", in.income);
		assertEquals("400", in.currentPoint);
		login("alice", "pw");
		DepositRecordApi.DepositRecord out = newestPassbookRow();
		// 300 and the fee of 2%
		assertEquals("306", out.outcome);
		assertEquals("694", out.currentPoint);
		assertEquals("Transfer No." + transferNo, out.changeMemo);
	}
}
