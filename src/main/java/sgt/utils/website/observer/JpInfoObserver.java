/*
 * Requests data from JpInfoSubject for the point type jpId and hands the parsed list to a
 * listener. createBundle writes jpId into a new query bundle. On a response, parserAndTellListener
 * reads the JSON from the bundle, converts it with GetJpInfo.parseJpInfo and calls the listener.
 * The private constructor uses native mode, and its listener forwards the list to onResponse,
 * printing anything thrown there.
 */
package sgt.utils.website.observer;

import android.os.Bundle;

import java.util.List;

import org.json.JSONException;

import sgt.utils.website.api.GetJpInfo;
import sgt.utils.website.internal.observer.JpInfoSubject;

public final class JpInfoObserver extends NativeObserver
{
    /**
     * Every query bundle carries this value as its point type.
     */
    private int jpId;
    private JpInfoListener listener;

    private native void onResponse(List<GetJpInfo.ResponseData> responseData);

    public interface JpInfoListener
    {
        void onResult(List<GetJpInfo.ResponseData> responseData);
    }

    protected class JpInfoNativeListener implements JpInfoListener
    {
        @Override
        public void onResult(List<GetJpInfo.ResponseData> responseData)
        {
            try
            {
                onResponse(responseData);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Unlike most sibling observers, this constructor takes the id before the listener.
     */
    public JpInfoObserver(int jpId, JpInfoListener listener)
    {
        super(false);

        assert listener != null: "JpInfoObserver Error construct parameter!!!";

        this.jpId = jpId;
        this.listener = listener;
    }

    @Override
    public String getApiName()
    {
        return JpInfoSubject.class.getName();
    }

    @Override
    public Bundle createBundle()
    {
        Bundle queryBundle = new Bundle();
        JpInfoSubject.PointTypeKeys.putPointType(jpId, queryBundle);
        return queryBundle;
    }

    @Override
    protected void parserAndTellListener(Bundle bundle)
    {
        // If the JSON is malformed, the stack trace is printed and the listener is not called at
        // all for that response. A caller cannot count on one callback per dispatch.
        try
        {
            listener.onResult(GetJpInfo.parseJpInfo(JpInfoSubject.parseJson(bundle)));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    private JpInfoObserver(int jpId)
    {
        super(true);
        listener = new JpInfoNativeListener();
        this.jpId = jpId;
    }
}
