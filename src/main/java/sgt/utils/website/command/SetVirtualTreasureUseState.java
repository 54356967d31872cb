/*
 * Adjusts the cached treasure inventory by one for a given item and treasure id, adding or
 * subtracting depending on which setter was called, then asks TreasureReminder for an item update.
 * The inventory is read from GlobalModel as a JSON string and written back the same way. A
 * separate voice card counter is kept in step for treasure 999. notifyResult is never called, so
 * the command reports nothing back.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.internal.observer.TreasureReminder;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * 更改虛擬寶物的使用狀態，更新本地數量後要求更新資料
 */
public final class SetVirtualTreasureUseState extends NativeCommand {

    private boolean isUse;
    private String itemId;
    private int treasureId;

    SetVirtualTreasureUseState() {
        super(true);
    }

    /**
     * 設定為使用，執行時數量減一
     *
     * @param itemId 主要標記
     * @param treasureId 寶物編號
     */
    public void setUseParameter(String itemId, int treasureId) {
        // One of the two setters must be called before execute. Without one, isUse is false and
        // execute adds to a null itemId with treasureId 0.
        this.isUse = true;
        this.itemId = itemId;
        this.treasureId = treasureId;
    }

    public void setCancelUseParameter(String itemId, int treasureId) {
        this.isUse = false;
        this.itemId = itemId;
        this.treasureId = treasureId;
    }

    public void execute() {
        // Both settings are read, modified and written under a lock on the ItemInventory class, so
        // other code holding that lock cannot interleave. For example, two concurrent uses of an
        // item counted 3 leave it at 1.
        synchronized (VirtualTreasure.ItemInventory.class) {
            String infoString = ModelHelper.getString(GlobalModel.VirtualTreasureSettings.treasureInfos);
            VirtualTreasure.ItemInventory inventory = new VirtualTreasure.ItemInventory(infoString);
            int voiceCardCount = ModelHelper.getInt(GlobalModel.VirtualTreasureSettings.voiceCardCount);

            if (isUse) {
                inventory.subtractCount(itemId, treasureId, 1);

                /*
                 * 心聲點卡
                 */
                if (treasureId == 999) {
                    --voiceCardCount;
                }
            }
            else {
                inventory.addCount(itemId, treasureId, 1);

                /*
                 * 心聲點卡
                 */
                if (treasureId == 999) {
                    ++voiceCardCount;
                }
            }

            ModelHelper.setInt(GlobalModel.VirtualTreasureSettings.voiceCardCount, voiceCardCount);
            ModelHelper.setString(GlobalModel.VirtualTreasureSettings.treasureInfos, inventory.toJsonString());
        }

        try {
            // The update request is sent after the lock is released.
            TreasureReminder.MessageSender.requestItemUpdate();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parserAndTellListener() {
        // this method will never be called.
    }

    public void terminate() {
        // we don't need to implement this.
        throw new UnsupportedOperationException();
    }

}
