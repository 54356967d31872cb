/*
 * Feeds each parser a hand-built server reply and checks the fields it fills, including what it
 * keeps when an entry is broken. The login and transfer-history parsers take JSONObjects. The game
 * states and member items take raw bytes, and the player points a little-endian binary buffer.
 */
package sgt.utils.website.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.utils.website.fdsapi.BinaryPlayerPointParser;
import sgt.utils.website.fdsapi.GameEnable;
import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.model.ModelRecords;

/** The parsers on the server's shapes, one family each: web API JSON, socket JSON, socket binary, chunked socket replies. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void loginReadsMemberDataForGuestsAndVerificationOtherwiseOnlyOnSuccess() throws Exception {
        // One data object is shared by the first two calls, so their different results come only
        // from the third argument.
        String data = "{\"MemberID\":7,\"LoginKey\":\"k\",\"Level\":2,\"VIP_Level\":1,\"MemberKind\":4,\"Nickname\":\"Ann\",\"IsVerified\":1}";
        LoginApi.LoginResult guest = new LoginApi.LoginResult();
        // With kind 2, memberId and nickname are read but IsVerified is not: isVerified stays 0
        // although the data carries 1.
        LoginApi.parseLogin(new JSONObject("{\"Result\":1,\"ResultMessage\":\"\",\"Data\":" + data + "}"), guest, 2);
        assertEquals(7, guest.memberId);
        assertEquals("Ann", guest.nickname);
        assertEquals(0, guest.isVerified);

        LoginApi.LoginResult account = new LoginApi.LoginResult();
        // With kind 4 it is the other way round: isVerified is read as 1 and memberId stays 0.
        // dataInfoUrl is an empty string, not null, when the data has none.
        LoginApi.parseLogin(new JSONObject("{\"Result\":1,\"ResultMessage\":\"\",\"Data\":" + data + "}"), account, 4);
        assertEquals(1, account.isVerified);
        assertEquals("", account.dataInfoUrl);
        assertEquals(0, account.memberId);

        LoginApi.LoginResult refused = new LoginApi.LoginResult();
        // A Result other than 1 with no Data key still fills resultCode and resultMessage without
        // throwing.
        LoginApi.parseLogin(new JSONObject("{\"Result\":2,\"ResultMessage\":\"wrong password\"}"), refused, 4);
        assertEquals(2, refused.resultCode);
        assertEquals("wrong password", refused.resultMessage);
    }

    @Test
    public void transferHistoryKeepsTheOldListWhenARowIsBroken() throws Exception {
        TransferHistoryApi.TransferHistoryResult result = new TransferHistoryApi.TransferHistoryResult();
        // Points keeps its fraction as a double, and the nested Status object is read into
        // status.code.
        TransferHistoryApi.parseResponse(new JSONObject("{\"TotalRecords\":1,\"List\":[{\"TransferNo\":5,\"IsSender\":true,"
                + "\"CreateDate\":\"2026-12-01\",\"SendAccount\":\"a\",\"ReceiveAccount\":\"b\",\"Points\":12.5,\"TransType\":1,"
                + "\"Status\":{\"Message\":\"Waiting\",\"Code\":1}}]}"), result);
        assertEquals(12.5, result.records.get(0).points, 0);
        assertEquals(1, result.records.get(0).status.code);

        try {
            TransferHistoryApi.parseResponse(new JSONObject("{\"TotalRecords\":3,\"List\":[{\"TransferNo\":6}]}"), result);
        } catch (org.json.JSONException expected) {
            // the row lacks its keys
        }
        // totalRecords is already 3 when the broken row throws, while records still holds the
        // earlier list with transferNo 5. The list is replaced only after every row has parsed.
        assertEquals(3, result.totalRecords);
        assertEquals(5, result.records.get(0).transferNo);
    }

    @Test
    public void gameStatesSplitTheirWeekDaysAndKeepTheEntriesBeforeABrokenOne() {
        // The second entry has only GameID, so parsing stops there and returns just the entry
        // before it.
        List<GameEnable.Data> games = GameEnable.parseGameEnable(("{\"GameEnable\":[{\"GameID\":3,\"GroupID\":1,\"StatusID\":2,"
                + "\"WeekDays\":\"1,3,5\"},{\"GameID\":4}]}").getBytes());
        assertEquals(1, games.size());
        assertEquals(3, games.get(0).GameID);
        // The WeekDays string "1,3,5" is split on commas into the integers 1, 3 and 5.
        assertEquals(List.of(1, 3, 5), games.get(0).WeekDays);
        // A reply with no GameEnable key gives an empty list rather than an exception.
        assertTrue(GameEnable.parseGameEnable("{}".getBytes()).isEmpty());
        // an entry without week days is broken too
        games = GameEnable.parseGameEnable(("{\"GameEnable\":[{\"GameID\":3,\"GroupID\":1,\"StatusID\":2,"
                + "\"WeekDays\":\"1,3,5\"},{\"GameID\":4,\"GroupID\":1,\"StatusID\":2,\"WeekDays\":\"\"}]}").getBytes());
        // An empty WeekDays string counts as broken, so again only the first entry is kept.
        assertEquals(1, games.size());
        assertEquals(3, games.get(0).GameID);
    }

    @Test
    public void sharedPlayerPointsAreLittleEndianHundredthsAfterATransactionCode() {
        // 44 bytes are one 4-byte int followed by five 8-byte doubles: 4 + 5 × 8 = 44.
        ByteBuffer buffer = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The leading int 99 is skipped as the transaction code. Each double is divided by 100, so
        // 250050 becomes 2500.5, 1234 becomes 12.34 and 5 becomes 0.05.
        buffer.putInt(99).putDouble(100).putDouble(250050).putDouble(1234).putDouble(5).putDouble(150);
        ModelRecords.Metrics metrics = new ModelRecords.Metrics();
        BinaryPlayerPointParser.parseBinaryPlayerPoint(buffer.array(), metrics);
        // The five doubles map in order to minValue, maxValue, average, total and scale; for
        // example 150 / 100 = 1.5 lands in scale.
        assertEquals(1.0, metrics.minValue, 1e-9);
        assertEquals(2500.5, metrics.maxValue, 1e-9);
        assertEquals(12.34, metrics.average, 1e-9);
        assertEquals(0.05, metrics.total, 1e-9);
        assertEquals(1.5, metrics.scale, 1e-9);
    }

    @Test
    public void memberItemsCompleteOnlyWhenTheMergedChunksReachDataCount() throws Exception {
        JSONObject stream = new JSONObject();
        // ExpirationDate is given as 100 and read back as 100000, a factor of 1000.
        String item = "{\"ItemID\":\"%d\",\"ItemType\":999,\"ExpirationDate\":100,\"IsDeadline\":1,\"IsTransaction\":0,\"Count\":2}";
        // The same stream object gathers the chunks. Two items of DataCount 3 are not complete, so
        // this returns false; the third item brings the count to 3, so the next call returns true.
        assertFalse(VirtualTreasure.MemberItems.accumulateItemInfos(stream,
                ("{\"DataCount\":3,\"ItemInfo\":[" + String.format(item, 1) + "," + String.format(item, 2) + "]}").getBytes()));
        assertTrue(VirtualTreasure.MemberItems.accumulateItemInfos(stream,
                ("{\"DataCount\":3,\"ItemInfo\":[" + String.format(item, 3) + "]}").getBytes()));

        ArrayList<VirtualTreasure.ItemInfo> items = new ArrayList<>();
        // getCurrentString turns the merged chunks into the text parseMemberItems reads, giving
        // all three items in arrival order.
        VirtualTreasure.MemberItems.parseMemberItems(VirtualTreasure.MemberItems.getCurrentString(stream), items);
        assertEquals(3, items.size());
        assertEquals(100000L, items.get(2).ExpirationDate);
        // A DataCount of 0 completes at once, even on a fresh stream with no items.
        assertTrue(VirtualTreasure.MemberItems.accumulateItemInfos(new JSONObject(), "{\"DataCount\":0}".getBytes()));
    }
}
