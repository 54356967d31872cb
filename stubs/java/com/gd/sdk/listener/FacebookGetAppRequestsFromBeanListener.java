// Stand-in for the sign-in SDK's Facebook app requests listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

import com.gd.sdk.invite.GDFaceBookGetAppRequestsResult;

public interface FacebookGetAppRequestsFromBeanListener {
    void onResult(GDFaceBookGetAppRequestsResult result);
}
