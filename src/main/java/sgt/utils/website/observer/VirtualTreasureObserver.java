/*
 * Tracks virtual treasure data from TreasureReminder notifications and from settings stored in the
 * model. parserAndTellListener sorts each bundle by notification kind 0, 1 or 2 into type and
 * title info, item info or expiration info. It then parses the matching string field and calls the
 * listener method for that kind. The static getters rebuild the same lists from stored settings
 * strings. The private constructor binds a native-mode observer to one gameId, and its listener
 * narrows results to that game before calling native methods.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.website.api.ItemTypeParser;
import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.internal.observer.TreasureReminder;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public final class VirtualTreasureObserver extends NativeObserver
{
    /**
     * Parses the stored type-info JSON array and keeps only entries whose GameID equals gameId. A
     * missing or empty setting returns an empty list. On a JSONException the trace is printed and
     * the filter still runs over whatever entries typeInfo holds.
     */
    public static ArrayList<VirtualTreasure.ItemTypeInfo>  getTypeInfo(int gameId)
    {
            ArrayList<VirtualTreasure.ItemTypeInfo> typeInfo = new ArrayList<VirtualTreasure.ItemTypeInfo>();
            ArrayList<VirtualTreasure.ItemTypeInfo> gameItems = new ArrayList<VirtualTreasure.ItemTypeInfo>();

            String obj = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.typeInfos);
            // Both null and the empty string mean nothing is stored, so the parse is skipped.
            if ((obj != null) && (!obj.equals("")))
            {
                    try
                    {
                        JSONArray infos = new JSONArray(obj);
                        ItemTypeParser.ItemTypeListParser.fillItemTypes(infos, typeInfo);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // For example, stored types for games 3, 5 and 3 with gameId 3 keep the first
                    // and third entries.
                    for (VirtualTreasure.ItemTypeInfo info : typeInfo)
                    {
                            if(info.GameID == gameId)
                            {
                                    gameItems.add(info);
                            }
                    }
            }
            return gameItems;
    }

	/**
	 * This getter does no game filtering: it returns every parsed title, or an empty list when the
	 * setting is null or empty.
	 */
	public static ArrayList<VirtualTreasure.TitleInfo>  	getTitleInfo( )
	{
		ArrayList<VirtualTreasure.TitleInfo> titleInfo = new ArrayList<VirtualTreasure.TitleInfo>();
		String obj = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.titleInfos);
		if (obj != null && !obj.equals(""))
			VirtualTreasure.TitleQuery.parseTitleInfos(obj, titleInfo);
		return titleInfo;
	}

    /**
     * Keeps only stored items whose ItemType matches a type that getTypeInfo reports for gameId,
     * so items of another game's types are dropped. The cost is items times types comparisons.
     */
    public static ArrayList<VirtualTreasure.ItemInfo> getItemInfo(int gameId)
    {
        ArrayList<VirtualTreasure.ItemInfo> itemInfo = new ArrayList<VirtualTreasure.ItemInfo>();
        ArrayList<VirtualTreasure.ItemInfo> filterItem = new ArrayList<VirtualTreasure.ItemInfo>();
        String obj = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos);
				if(obj != null && !obj.equals(""))
				{
					VirtualTreasure.MemberItems.parseMemberItems(obj, itemInfo);

					// The types are loaded once before the loop, so the type setting is parsed
					// once per call rather than once per item.
					ArrayList<VirtualTreasure.ItemTypeInfo> types = getTypeInfo(gameId);
					// For example, if this game's types are 7 and 9, items of types 7, 8 and 9
					// keep only 7 and 9.
					for (VirtualTreasure.ItemInfo i : itemInfo)
					{
						boolean ok = false;
						for (VirtualTreasure.ItemTypeInfo t : types)
						{
							if (i.ItemType == t.ItemType)
							{
								ok = true;
								break;
							}
						}
						if (ok)
							filterItem.add(i);
					}
				}
        return filterItem;
    }

    /**
     * Each method matches one notification kind in parserAndTellListener: kind 0 calls onResult,
     * kind 1 calls onItems and kind 2 calls onExpiration.
     */
    public interface VirtualTreasureListener
    {
        void onItems(ArrayList<VirtualTreasure.ItemInfo> items);
        void onResult(ArrayList<VirtualTreasure.ItemTypeInfo> typeInfo, ArrayList<VirtualTreasure.TitleInfo> titleInfo);
        void onExpiration(ArrayList<VirtualTreasure.ItemInfo> items);
    }

    /**
     * Only the native-mode constructor installs this listener. Its methods read the outer gameId,
     * so results are narrowed to that game before the native callbacks see them.
     */
    protected class VirtualTreasureNativeListener implements VirtualTreasureListener
    {

        @Override
        public void onResult(ArrayList<VirtualTreasure.ItemTypeInfo> typeInfo, ArrayList<VirtualTreasure.TitleInfo> titleInfo)
        {
            // Types are filtered by GameID here, while titles are passed through unfiltered.
            ArrayList<VirtualTreasure.ItemTypeInfo> filterTypeInfo = new ArrayList<VirtualTreasure.ItemTypeInfo>();
            for (VirtualTreasure.ItemTypeInfo info : typeInfo)
            {
                if (info.GameID == gameId)
                {
                    filterTypeInfo.add(info);
                }
            }
            try
            {
                onGotTypeInfoANdTitleInfo(filterTypeInfo, titleInfo);
            }
        	catch (Throwable e)
			{
                e.printStackTrace();
        	}
        }

        @Override
        public void onItems(ArrayList<VirtualTreasure.ItemInfo> items)
        {
            ArrayList<VirtualTreasure.ItemInfo> filterItem = new ArrayList<VirtualTreasure.ItemInfo>();
            // The type list comes from the stored settings on each call, not from a kind 0
            // notification. Items are then matched against those types the same way as in
            // getItemInfo.
            ArrayList<VirtualTreasure.ItemTypeInfo> types = getTypeInfo(gameId);
            for (VirtualTreasure.ItemInfo i : items)
            {
                boolean ok = false;
                for (VirtualTreasure.ItemTypeInfo t : types)
                {
                    if (i.ItemType == t.ItemType)
                    {
                        ok = true;
                        break;
                    }
                }
                if(ok)
                {
                    filterItem.add(i);
                }
            }

            try
            {
                onItemInfoChanged(filterItem);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onExpiration(ArrayList<VirtualTreasure.ItemInfo> items)
        {
            ArrayList<VirtualTreasure.ItemInfo> filterItem = new ArrayList<VirtualTreasure.ItemInfo>();
            // Expiration items also go through the type filter, on top of the game id check
            // already made in parserAndTellListener.
            ArrayList<VirtualTreasure.ItemTypeInfo> types = getTypeInfo(gameId);
            for (VirtualTreasure.ItemInfo i : items)
            {
                boolean ok = false;
                for (VirtualTreasure.ItemTypeInfo t : types)
                {
                    if (i.ItemType == t.ItemType)
                    {
                        ok = true;
                        break;
                    }
                }

                if(ok)
                    filterItem.add(i);
            }
            try
            {
                onExpirationInfoChanged(filterItem);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
    private native void onGotTypeInfoANdTitleInfo(ArrayList<VirtualTreasure.ItemTypeInfo> typeInfo, ArrayList<VirtualTreasure.TitleInfo> titleInfo);
    private native void onItemInfoChanged(ArrayList<VirtualTreasure.ItemInfo> items);
    private native void onExpirationInfoChanged(ArrayList<VirtualTreasure.ItemInfo> items);

    private VirtualTreasureListener listener = null;
    /**
     * The public constructor never sets this field, so it stays -1 there.
     */
    private int gameId = -1;
    /**
     * createBundle returns this value. It stays null for the public constructor, so only the
     * per-game observer sends a game id.
     */
    private Bundle bundle = null;

    public VirtualTreasureObserver(VirtualTreasureListener listener)
    {
        super(false);
        assert listener != null: "VirtualTreasureObserver Error construct parameter!!!";

        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return TreasureReminder.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        // The same Bundle instance is returned on every call, not a copy.
        return bundle;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // type and title info
        if(TreasureReminder.NotificationBundles.isNotification(bundle, 0))
        {
            ArrayList<VirtualTreasure.ItemTypeInfo> typeInfo = new ArrayList<VirtualTreasure.ItemTypeInfo>();
            ArrayList<VirtualTreasure.TitleInfo> titleInfo = new ArrayList<VirtualTreasure.TitleInfo>();
            try
            {
                // A JSON error in the Type field is printed, but the title parse and the onResult
                // call still happen.
                JSONArray infos = new JSONArray(TreasureReminder.NotificationBundles.getStringValue(bundle, "Type"));
                ItemTypeParser.ItemTypeListParser.fillItemTypes(infos, typeInfo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            VirtualTreasure.TitleQuery.parseTitleInfos(TreasureReminder.NotificationBundles.getStringValue(bundle, "Title"), titleInfo);

            listener.onResult(typeInfo, titleInfo);
        }
        // item info
        else if(TreasureReminder.NotificationBundles.isNotification(bundle, 1))
        {
            ArrayList<VirtualTreasure.ItemInfo> itemInfo = new ArrayList<VirtualTreasure.ItemInfo>();

            // There is no game filter at this point. A public listener receives every parsed item,
            // while the native listener filters by type.
            VirtualTreasure.MemberItems.parseMemberItems(TreasureReminder.NotificationBundles.getStringValue(bundle, "Item"), itemInfo);

            listener.onItems(itemInfo);
        }
        // expiration info, only for this game
        else if(TreasureReminder.NotificationBundles.isNotification(bundle, 2))
        {
            ArrayList<VirtualTreasure.ItemInfo> itemInfo = new ArrayList<VirtualTreasure.ItemInfo>();

            // parseGameItems fills itemInfo and returns a game id, which is checked before any
            // callback.
            int id = VirtualTreasure.GameItems.parseGameItems(TreasureReminder.NotificationBundles.getStringValue(bundle, "Expiration"), itemInfo);
            // For example, an observer for game 12 ignores a notice whose parsed id is 15. An
            // observer built with the public constructor keeps gameId at -1, so it is called only
            // when the parsed id is also -1.
            if(id == gameId)
                listener.onExpiration(itemInfo);
        }
    }

    // for sub TreasureReminder by gameId
    private VirtualTreasureObserver(int gameId)
    {
        // Native mode routes dispatch to notifyNative. The bundle built below carries the game id
        // out through createBundle.
        super(true);

        listener = new VirtualTreasureNativeListener();
        bundle = new Bundle();
        TreasureReminder.GameIdArgs.setGameId(gameId, bundle);

        // The native listener's filters and the expiration check both compare against this value.
        this.gameId = gameId;
    }
}
