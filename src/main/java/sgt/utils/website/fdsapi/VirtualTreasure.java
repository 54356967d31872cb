/*
 * Groups request builders and reply parsers for several JSON commands, each reply tagged by a
 * CmdID that isCommand compares with the expected number. Item and title lists may arrive in
 * several chunks: a caller keeps one JSONObject as a buffer, passes each chunk to an accumulate
 * method until it returns true, then reads the merged text with getCurrentString and hands it to a
 * parse method. ItemInventory edits a stored item list in place and writes it back as JSON.
 * Expiration dates are seconds on the wire and milliseconds in ItemInfo, so the parsers multiply
 * by 1000 and addItem divides by 1000.
 */
package sgt.utils.website.fdsapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.ModelRecords.Announcement;

public final class VirtualTreasure {
	// 1002
	public static class GameItems {
		/**
		 * Produces a string such as {"MemberID":7,"GameID":3}; the key order inside it is left to
		 * JSONObject.
		 */
		public static String buildGameItemsRequest(final int memberID, final int gameID) {
			final JSONObject object = new JSONObject();
			
			try {
				object.put("MemberID", memberID);
				object.put("GameID", gameID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return object.toString();
		}

		public static boolean isGameItemsResult(byte[] data) {
			final int CMD_ID = 1002;
			return isCommand(data, CMD_ID);
		}

		// Merges a partial response into the accumulated one; returns true once all items have arrived
		public static boolean accumulateItemInfos(final JSONObject objStream, final byte[] data) {
			boolean complete = false;
			
			try {
				// The merged JSON text lives under currentString in objStream; an empty value
				// marks the first chunk, so each new query needs a fresh or cleared objStream or
				// its chunks join the old data.
				String currentString = objStream.optString("currentString");
				
				if (currentString.isEmpty()) {
					currentString = new String(data);
					// The raw first chunk is stored before it is parsed, so it is kept even when
					// parsing then fails.
					objStream.put("currentString", currentString);
					
					final JSONObject currentObject = new JSONObject(currentString);
					final JSONArray currentArray = currentObject.optJSONArray("ItemInfo");
					final int dataCount = currentObject.getInt("DataCount");
					
					// With no ItemInfo array the reply is complete only if DataCount is 0;
					// otherwise the array must already hold DataCount entries, e.g. DataCount 30
					// with 30 items in one chunk.
					if (currentArray == null) {
						if (dataCount == 0) {
							complete = true;
						}
					} else {
						if (dataCount == currentArray.length())
							complete = true;
					}
				} else {
					final String newData = new String(data);
					final JSONObject newObject = new JSONObject(newData);
					// Later chunks need their own ItemInfo array and the buffer must already hold
					// one; if either is missing the exception leaves the buffer unchanged and
					// false is returned.
					final JSONArray newArray = newObject.getJSONArray("ItemInfo");
					
					final JSONObject currentObject = new JSONObject(currentString);
					final JSONArray currentArray = currentObject.getJSONArray("ItemInfo");
					
					// Entries are appended in arrival order, and duplicates across chunks are
					// kept, each counting toward the length compared with DataCount.
					for (int i = 0; i < newArray.length(); ++i) {
						currentArray.put(newArray.getJSONObject(i));
					}
					
					// The merged array replaces the new chunk's own, so the buffer takes every
					// other field, including DataCount, from the latest chunk.
					newObject.put("ItemInfo", currentArray);
					currentString = newObject.toString();
					objStream.put("currentString", currentString);
					
					final int dataCount = newObject.getInt("DataCount");
					
					// Example: DataCount 50 with chunks of 20, 20 and 10 returns false, false,
					// then true once the array reaches 50 entries.
					if (dataCount == currentArray.length()) {
						complete = true;
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			
			return complete;
		}

		/**
		 * Returns the merged text, or an empty string before any chunk was stored.
		 */
		public static String getCurrentString(final JSONObject objStream) {
			return objStream.optString("currentString");
		}

		/**
		 * If GameID is missing nothing is added and -1 is returned; an error in a later item keeps
		 * the items already added and still returns the GameID.
		 */
		public static int parseGameItems(final String data, final ArrayList<ItemInfo> collection) {
			int GameID = -1;
			
			try {
				final JSONObject root = new JSONObject(data);
				
				final JSONArray itemInfo = root.optJSONArray("ItemInfo");
				GameID = root.getInt("GameID");
				
				if (itemInfo != null) {
					for (int i = 0; i < itemInfo.length(); ++i) {
						final JSONObject object = itemInfo.getJSONObject(i);
						// ExpirationDate arrives in seconds and is stored in milliseconds, so 60
						// becomes 60000.
						collection.add(new ItemInfo(
								object.getString("ItemID"),
								object.getInt("ItemType"),
								object.getLong("ExpirationDate") * 1000,
								object.getInt("IsDeadline"),
								object.getInt("IsTransaction"),
								object.getInt("Count")
						));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return GameID;
		}

	}

	// 1004
	public static class MemberItems {
		public static String buildMemberRequest(final int memberID) {
			final JSONObject object = new JSONObject();
			
			try {
				object.put("MemberID", memberID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return object.toString();
		}

		public static boolean isMemberItemsResult(byte[] data) {
			final int CMD_ID = 1004;
			return isCommand(data, CMD_ID);
		}

		/**
		 * Merges chunks the same way as GameItems.accumulateItemInfos: same currentString buffer,
		 * same first-chunk handling and same DataCount check.
		 */
		public static boolean accumulateItemInfos(final JSONObject objStream, final byte[] data) {
			boolean complete = false;
			
			try {
				String currentString = objStream.optString("currentString");
				
				if (currentString.isEmpty()) {
					currentString = new String(data);
					objStream.put("currentString", currentString);
					
					final JSONObject currentObject = new JSONObject(currentString);
					final JSONArray currentArray = currentObject.optJSONArray("ItemInfo");
					final int dataCount = currentObject.getInt("DataCount");
					
					if (currentArray == null) {
						if (dataCount == 0) {
							complete = true;
						}
					} else {
						if (dataCount == currentArray.length())
							complete = true;
					}
				} else {
					final String newData = new String(data);
					final JSONObject newObject = new JSONObject(newData);
					final JSONArray newArray = newObject.getJSONArray("ItemInfo");
					
					final JSONObject currentObject = new JSONObject(currentString);
					final JSONArray currentArray = currentObject.getJSONArray("ItemInfo");
					
					for (int i = 0; i < newArray.length(); ++i) {
						currentArray.put(newArray.getJSONObject(i));
					}
					
					newObject.put("ItemInfo", currentArray);
					currentString = newObject.toString();
					objStream.put("currentString", currentString);
					
					final int dataCount = newObject.getInt("DataCount");
					
					if (dataCount == currentArray.length()) {
						complete = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return complete;
		}

		public static String getCurrentString(final JSONObject objStream) {
			return objStream.optString("currentString");
		}

		/**
		 * Reads items like parseGameItems but never looks at GameID, so a reply without one still
		 * yields its items.
		 */
		public static void parseMemberItems(final String data, final ArrayList<ItemInfo> collection) {
			try {
				final JSONObject root = new JSONObject(data);
				
				final JSONArray itemInfo = root.optJSONArray("ItemInfo");
				
				if (itemInfo != null) {
					for (int i = 0; i < itemInfo.length(); ++i) {
						final JSONObject object = itemInfo.getJSONObject(i);
						collection.add(new ItemInfo(
								object.getString("ItemID"),
								object.getInt("ItemType"),
								object.getLong("ExpirationDate") * 1000,
								object.getInt("IsDeadline"),
								object.getInt("IsTransaction"),
								object.getInt("Count")
						));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 1003
	public static class TitleQuery {

		public static String buildMemberRequest(final int memberID) {
			final JSONObject object = new JSONObject();
			
			try {
				object.put("MemberID", memberID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return object.toString();
		}

		public static boolean isTitleInfoResult(byte[] data) {
			final int CMD_ID = 1003;
			return isCommand(data, CMD_ID);
		}

		/**
		 * Merges title chunks exactly as the item accumulators do, still under the ItemInfo key
		 * even though its entries are titles.
		 */
		public static boolean accumulateTitleInfos(final JSONObject objStream, final byte[] data) {
			boolean complete = false;
			
			try {
				String currentString = objStream.optString("currentString");
				
				if (currentString.isEmpty()) {
					currentString = new String(data);
					objStream.put("currentString", currentString);
					
					final JSONObject currentObject = new JSONObject(currentString);
					final JSONArray currentArray = currentObject.optJSONArray("ItemInfo");
					final int dataCount = currentObject.getInt("DataCount");
					
					if (currentArray == null) {
						if (dataCount == 0) {
							complete = true;
						}
					} else {
						if (dataCount == currentArray.length())
							complete = true;
					}
				} else {
					final String newData = new String(data);
					final JSONObject newObject = new JSONObject(newData);
					final JSONArray newArray = newObject.getJSONArray("ItemInfo");
					
					final JSONObject currentObject = new JSONObject(currentString);
					final JSONArray currentArray = currentObject.getJSONArray("ItemInfo");
					
					for (int i = 0; i < newArray.length(); ++i) {
						currentArray.put(newArray.getJSONObject(i));
					}
					
					newObject.put("ItemInfo", currentArray);
					currentString = newObject.toString();
					objStream.put("currentString", currentString);
					
					final int dataCount = newObject.getInt("DataCount");
					
					if (dataCount == currentArray.length()) {
						complete = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return complete;
		}

		public static String getCurrentString(final JSONObject objStream) {
			return objStream.optString("currentString");
		}

		/**
		 * Each ItemInfo entry becomes a TitleInfo built from TitleType, TitleNo, TitleName and
		 * TitleValue; entries read before a bad one are kept.
		 */
		public static void parseTitleInfos(final String data, final ArrayList<TitleInfo> collection) {
			try {
				final JSONObject root = new JSONObject(data);
				
				final JSONArray itemInfo = root.optJSONArray("ItemInfo");
				
				if (itemInfo != null) {
					for (int i = 0; i < itemInfo.length(); ++i) {
						final JSONObject object = itemInfo.getJSONObject(i);
						collection.add(new TitleInfo(
								object.getInt("TitleType"),
								object.getInt("TitleNo"),
								object.getString("TitleName"),
								object.getInt("TitleValue")
						));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 1006
	public static class ItemIdList {

		public static boolean isItemIdListResult(byte[] data) {
			final int CMD_ID = 1006;
			return isCommand(data, CMD_ID);
		}

		/**
		 * Collects each Data entry's ItemID into the text field of an Announcement; a missing Data
		 * array gives an empty list, and a bad entry ends the list early.
		 */
		public static List<Announcement> parseItemIds(final byte[] data) {
			final String json = new String(data);
			
			final List<Announcement> list = new ArrayList<Announcement>();
			
			try {
				final JSONObject root = new JSONObject(json);
				
				final JSONArray array = root.getJSONArray("Data");
				
				for (int i = 0; i < array.length(); ++i) {
					final JSONObject object = array.getJSONObject(i);
					
					final Announcement buff = new Announcement();
					
					buff.text = object.getString("ItemID");
					
					list.add(buff);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return list;
		}

	}

	// 1001
	public static class ItemInfoQuery {
		
		public static boolean isItemInfoResult(byte[] data) {
			final int CMD_ID = 1001;
			return isCommand(data, CMD_ID);
		}

		public static List<ItemInfo> parseItemInfos(final byte[] data) {
			final String json = new String(data);
			
			final List<ItemInfo> list = new ArrayList<ItemInfo>();
			
			try {
				final JSONObject root = new JSONObject(json);
				
				// Items are read only when Result is 0; any other Result, or none at all, returns
				// an empty list.
				final int result = root.getInt("Result");
				
				if (result == 0) {
					final JSONArray array = root.getJSONArray("ItemInfo");
					
					for (int i = 0; i < array.length(); ++i) {
						final JSONObject object = array.getJSONObject(i);
						list.add(new ItemInfo(
								object.getString("ItemID"),
								object.getInt("ItemType"),
								object.getLong("ExpirationDate") * 1000,	//時間轉換為毫秒
								object.getInt("IsDeadline"),
								object.getInt("IsTransaction"),
								object.getInt("Count")
						));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return list;
		}

	}
	
	/**
	 * Wraps a parsed item list so counts can be changed in place; itemArray is the same array
	 * object held in root, so edits through it show up in toJsonString.
	 */
	public static class ItemInventory {
		
		private JSONObject root = null;
		private JSONArray itemArray = null;
		
		public ItemInventory(final String json) {
			try {
				// Null or empty input starts an empty inventory with an ItemInfo array already
				// attached.
				if (json == null || json.isEmpty()) {
					root = new JSONObject();
					itemArray = new JSONArray();
					root.put("ItemInfo", itemArray);
				} else {
					root = new JSONObject(json);
					// itemArray stays null when the JSON has no ItemInfo array; addItem then
					// creates one, while the count methods find nothing and do nothing.
					itemArray = root.optJSONArray("ItemInfo");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Invalid JSON falls back to an empty root with no item array.
				if (root == null) {
					root = new JSONObject();
				}
			}
		}
		
		public String toJsonString() {
			return root.toString();
		}
		
		/**
		 * Only an existing entry with matching ItemID and ItemType changes; an unknown item is
		 * ignored.
		 */
		public void addCount(final String itemID, final int itemType, final int count) {
			final JSONObject object = findItem(itemID, itemType);
			
			if (object != null) {
				try {
					object.put("Count", object.getInt("Count") + count);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Counts are not bounded, so subtracting 5 from a count of 3 stores -2.
		 */
		public void subtractCount(final String itemID, final int itemType, final int count) {
			final JSONObject object = findItem(itemID, itemType);
			
			if (object != null) {
				try {
					object.put("Count", object.getInt("Count") - count);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * A matching entry only gains info.Count and keeps its own expiration and flags; a new
		 * entry is stored with ExpirationDate turned back into seconds, e.g. 60000 ms becomes 60.
		 */
		public void addItem(final ItemInfo info) {
			final JSONObject object = findItem(info.ItemID, info.ItemType);
			
			if (object != null) {
				try {
					object.put("Count", object.getInt("Count") + info.Count);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (itemArray == null) {
					itemArray = new JSONArray();
					try {
						root.put("ItemInfo", itemArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				final JSONObject newObject = new JSONObject();
				try {
					newObject.put("ItemID", info.ItemID);
					newObject.put("ItemType", info.ItemType);
					newObject.put("ExpirationDate", info.ExpirationDate / 1000);
					newObject.put("IsDeadline", info.IsDeadline);
					newObject.put("IsTransaction", info.IsTransaction);
					newObject.put("Count", info.Count);
					itemArray.put(newObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Linear search returning the first entry whose ItemID and ItemType both match, or null;
		 * an entry lacking either key stops the search and also yields null.
		 */
		private JSONObject findItem(final String itemID, final int itemType) {
			try {
				if (itemArray != null) {
					for (int i = 0; i < itemArray.length(); ++i) {
						final JSONObject object = itemArray.getJSONObject(i);
						if (object.getString("ItemID").equals(itemID) &&
								object.getInt("ItemType") == itemType) {
							return object;
						}
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			
			return null;
		}

	}
	
	public static class TitleInfo {
		public int TitleType;
		public int TitleNo;
		public String TitleName;
		public int TitleValue;
		
		public TitleInfo(final int titleType, final int titleNo, final String titleName, final int titleValue) {
			TitleType = titleType;
			TitleNo = titleNo;
			TitleName = titleName;
			TitleValue = titleValue;
		}
	}
	
	/**
	 * Holds one item with ExpirationDate in milliseconds, as the parsers produce it.
	 */
	public static class ItemInfo {
		public String ItemID;
		public int ItemType;
		public long ExpirationDate;
		public int IsDeadline;
		public int IsTransaction;
		public int Count;
		
		public ItemInfo(final String itemID, final int itemType, final long expirationDate,
				final int isDeadline, final int isTransaction, final int count) {
			ItemID = itemID;
			ItemType = itemType;
			ExpirationDate = expirationDate;
			IsDeadline = isDeadline;
			IsTransaction = isTransaction;
			Count = count;
		}
	}
	
	public static class ItemTypeInfo {
		public int ItemType;
		public String ItemTypeName;
		public String Directions;
		public int GameID;
		public int GroupID;
		public String Requirement;
		
		public ItemTypeInfo(final int itemType, final String itemTypeName, final String directions,
				final int gameID, final int groupID, final String requirement) {
			ItemType = itemType;
			ItemTypeName = itemTypeName;
			Directions = directions;
			GameID = gameID;
			GroupID = groupID;
			Requirement = requirement;
		}
	}
	
	/**
	 * An empty buffer is rejected before parsing; otherwise the reply must be a JSON object whose
	 * CmdID equals the expected value, and bad JSON or a missing CmdID counts as no match.
	 */
	public static boolean isCommand(final byte[] data, final int CMD_ID) {
		if (data.length == 0)
			return false;
		
		final String json = new String(data);
		
		try {
			final JSONObject object = new JSONObject(json);
			final int cmdID = object.getInt("CmdID");
			
			if (cmdID == CMD_ID)
				return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
