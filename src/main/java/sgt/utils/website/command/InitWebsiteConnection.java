/*
 * Drives a three-step start-up and reports a single outcome. First a GetGroup request supplies FDS
 * connection data; then the FDS service is configured and connected; once connected, a
 * GetItemTypeInfoCommand loads treasure data. Each step's callback either starts the next step or
 * sets errorCode and calls notifyResult, and a null errorCode means success. The public
 * constructor delivers the outcome to a ResultListener, optionally on a Handler's thread. The
 * private constructor sets useNative true, so notifyResult goes to responseNative instead.
 */
package sgt.utils.website.command;

import android.os.AsyncTask;
import android.os.Handler;

import java.net.InetAddress;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.fdsapi.GetGroupSettings;
import sgt.utils.website.internal.ConnectionListener;
import sgt.utils.website.internal.FdsService;
import sgt.utils.website.internal.WebsiteServices;
import sgt.utils.website.request.GetGroupRequest;

/**
 * 1. 向Website GetGroup服務取得FDS連線資訊
 * 2. 與FDS連線
 * 3. 取得虛擬禮物資訊
 */
public final class InitWebsiteConnection extends NativeCommand {

    public interface ResultListener {
        public void onSuccess();
        public void onFailure(String errorMsg);
    }

    /**
     * Kept from the GetGroup answer only so that a DNS lookup can be logged if the FDS connection
     * later fails.
     */
    private String domainName = null;

    /**
     * 向 website 取得FDS連線資訊
     */
    GetGroupRequest getGroupRequest = new GetGroupRequest(new GetGroupRequest.GetGroupListener() {

        // The listener is added before connect() so the connection outcome can reach it. A setup
        // exception reports its message, or its description when it has none, as the error code.
        @Override
        public void onSuccess(String fdsIp, int fdsPort, String loginKey, String triDESKey, String domainName, int memberId) {
            RemoteLogger.debug("Command", "InitWebsiteConnection.mFdsGetGroupRequest.onResponse...");
            InitWebsiteConnection.this.domainName = domainName;
            FdsService service = WebsiteServices.getConnection();
            try {
                service.addConnectionListener(fdsListener);
                service.setData(fdsIp, fdsPort, loginKey, triDESKey, domainName, memberId);
                service.connect();
            } catch (Exception e) {
                e.printStackTrace();
                // An exception without a message is reported by its toString, so errorCode is
                // never null here and the caller sees a failure.
                errorCode = e.getMessage() != null ? e.getMessage() : e.toString();
                notifyResult();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            RemoteLogger.warnAndSave("InitWebsiteConnection", "receive fds connection info failed, /MobileApp/GetGroup does not give a correct response.\n errorMsg: " + errorMsg);
            // Error codes set in this class are "4991" when GetGroup failed, "499" on an FDS
            // connection error and "4992" when treasure data failed. Setup exceptions carry their
            // own message instead.
            errorCode = "4991";
            notifyResult();
        }
    });

    /*
     * 監聽 FDS 連線狀態
     */
    private ConnectionListener fdsListener = new ConnectionListener() {

        @Override
        public void onConnectionError(String errorMsg) {
            RemoteLogger.warnAndSave("InitWebsiteConnection", "fds disconnects during initializing .. erorrMsg: " + errorMsg);
            // The lookup runs on a background thread only for diagnostics. Its result does not
            // affect the error reported below, which is sent without waiting for it.
            new AsyncTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    if (domainName != null && !domainName.isEmpty()) {
                        try {
                            InetAddress ip = InetAddress.getByName(domainName);
                            RemoteLogger.infoAndSave("InitWebsiteConnection", "resolve domain: " + domainName + "[" + ip.getHostAddress() +", " + ip.getHostName() + "]");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RemoteLogger.warnAndSave("InitWebsiteConnection", "resolve domain: " + domainName + " failed, got an exception.");
                        }
                    }

                    return null;
                }

            }.execute();

            // After removal, later connection events no longer reach this command.
            WebsiteServices.getConnection().removeConnectionListener(this);
            errorCode = "499";
            notifyResult();
        }

        @Override
        public void onConnected() {
            RemoteLogger.debug("Command", "InitWebsiteConnection.mFdsConnectionListener.onConnected...");
            FdsService service = WebsiteServices.getConnection();
            // The listener is removed before the next step, so a later connection error no longer
            // reaches this command and cannot send a second result after the treasure step.
            service.removeConnectionListener(this);
            new GetItemTypeInfoCommand(treasureListener).execute();
        }

    };

    /*
     * 虛擬禮物動態資料更新
     */
    private GetItemTypeInfoCommand.GetItemTypeInfoListener treasureListener = new GetItemTypeInfoCommand.GetItemTypeInfoListener() {

        @Override
        public void onSuccess() {
            errorCode = null;
            notifyResult();
        }

        @Override
        public void onError(String errorMsg) {
            RemoteLogger.warnAndSave("InitWebsiteConnection", "get an error during receiving virtual treasure info. errorMsg: " + errorMsg);
            errorCode = "4992";
            notifyResult();
        }

    };

    /**
     * Shared by all callbacks. The last value written before notifyResult decides the outcome.
     */
    String errorCode;

    /**
     * 給native的建構式。
     */
    private InitWebsiteConnection() {
        // With useNative true, notifyResult calls responseNative and never parserAndTellListener.
        super(true);
        listener = new NativeResultListener();
        setupParameters();
    }

    /**
     * 普通java的建構式
     * @param listener
     * @param handler looper
     */
    public InitWebsiteConnection(ResultListener listener, Handler handler) {
        super(false);
        this.listener = listener;
        // A null handler makes parserAndTellListener call the listener on whatever thread
        // delivered the result.
        this.handler = handler;
        setupParameters();
    }

    private void setupParameters() {
        // Both constructors call this, so the request carries the configured game and group ids
        // before execute sends it.
        getGroupRequest.setParameter(GetGroupSettings.gameId, GetGroupSettings.groupId);
    }

    public void execute() {
        getGroupRequest.send();
    }

    /**
     * 終止正在執行的GetGroup request，並中斷FDS連線。
     */
    public void terminate() {
        // terminate does not call notifyResult itself, and disconnect is called even if connecting
        // was never started.
        getGroupRequest.terminate();
        WebsiteServices.getConnection().disconnect();
    }

    Handler handler;
    ResultListener listener;

    @Override
    protected void parserAndTellListener() {
        if (listener == null) {
            return;
        }

        // The runnable reads errorCode when it runs, so when a Handler is used the value seen is
        // the one current at that later time.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (errorCode != null) {
                    listener.onFailure(errorCode);
                } else {
                    listener.onSuccess();
                }
            }

        };

        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * native 使用的ResultListener
     */
    protected class NativeResultListener implements ResultListener {

        @Override
        public void onSuccess() {
            // Bridges the ResultListener callbacks to the two native methods declared below.
            onOk();
        }

        @Override
        public void onFailure(String message) {
            onError(message);
        }

    }

    private native void onOk();
    private native void onError(String message);

}
