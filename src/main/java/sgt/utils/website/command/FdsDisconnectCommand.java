package sgt.utils.website.command;

import sgt.utils.website.internal.WebsiteServices;

public final class FdsDisconnectCommand extends NativeCommand {

    /**
     * 無傳回ResultListener的命令...
     */
    public FdsDisconnectCommand() {
        super(false);
    }

    /**
     * Disconnects the connection from WebsiteServices.getConnection() directly. No result is
     * reported since notifyResult is never called.
     */
    public void execute() {
        WebsiteServices.getConnection().disconnect();
    }

    public void terminate() {
        // this command finishes immediately.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void parserAndTellListener() {
        // we don't need to implement this.
    }

}
