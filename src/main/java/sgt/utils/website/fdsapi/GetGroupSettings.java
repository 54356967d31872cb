/*
 * Holds a mutable, process-wide game ID and group ID that any caller can read or change.
 */
package sgt.utils.website.fdsapi;

public class GetGroupSettings {
	public static int gameId = 997;

	public static int groupId = 0;
}
