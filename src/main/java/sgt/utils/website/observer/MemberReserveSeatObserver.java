/*
 * Converts member reserve-seat data from a bundle into SeatTime entries for one listener.
 * parserAndTellListener takes the JSON array through MemberReserveSeatSubject, logs it, parses it
 * with SeatTimeApi and calls deliver. getApiName ties the observer to MemberReserveSeatSubject by
 * its class name.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.api.SeatTimeApi;
import sgt.utils.website.api.SeatTimeApi.SeatTime;
import sgt.utils.website.internal.observer.MemberReserveSeatSubject;

public final class MemberReserveSeatObserver extends NativeObserver {

    private MemberReserveSeatListener listener = null;

    public MemberReserveSeatObserver(MemberReserveSeatListener listener) {
        super(false);
        assert listener != null : "MemberReserveSeatObserver Error construct parameter!!!";
        this.listener = listener;
    }

    @Override
    public Bundle createBundle() {
        return null;
    }

    @Override
    public String getApiName() {
        return MemberReserveSeatSubject.class.getName();
    }

    @Override
    protected void parserAndTellListener(Bundle bundle) {
        try {
            JSONArray body = MemberReserveSeatSubject.getMemberReserveSeats(bundle);
            // The raw array is logged before parsing, so its text reaches the remote log even when
            // parsing then fails.
            RemoteLogger.verbose("receive member reserve info: " + body.toString());
            listener.deliver(SeatTimeApi.parseSeatTimes(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface MemberReserveSeatListener {
        void deliver(List<SeatTime> seatTimes);
    }

}
