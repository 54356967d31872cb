/*
 * Static holder for the shared connection, subject manager, request sender and module updater. The
 * first init call fixes all four, and later calls are ignored even with other arguments. Every
 * getter returns null until init has run.
 */
package sgt.utils.website.internal;

import sgt.communication.request.RequestSender;
import sgt.utils.website.updator.ModuleUpdator;

public class WebsiteServices {
    private FdsService connection;
    private SubjectManager subjectManager;
    private RequestSender communicator;
    private ModuleUpdator updater;
    private static WebsiteServices instance = null;

    public static FdsService getConnection() {
        if (instance == null) {
            return null;
        }
        return instance.connection;
    }

    public static SubjectManager getSubjectManager() {
        if (instance == null) {
            return null;
        }
        return instance.subjectManager;
    }

    public static RequestSender getCommunicator() {
        if (instance == null) {
            return null;
        }
        return instance.communicator;
    }

    public static ModuleUpdator getUpdater() {
        if (instance == null) {
            return null;
        }
        return instance.updater;
    }

    /**
     * A null argument is stored as it is, so its getter returns null just as it did before init.
     */
    public static void init(FdsService connection, SubjectManager subMg, RequestSender communicator, ModuleUpdator updater) {
        if (instance == null) {
            instance = new WebsiteServices(connection, subMg, communicator, updater);
        }
    }

    private WebsiteServices(FdsService connection, SubjectManager subMg, RequestSender communicator, ModuleUpdator updater) {
        this.connection = connection;
        this.subjectManager = subMg;
        this.communicator = communicator;
        this.updater = updater;
    }
}
