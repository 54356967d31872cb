// Stand-in for the sign-in SDK's Facebook invite listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

import com.gd.sdk.invite.GDFaceBookInviteFrisResult;

public interface GamedreamerFacebookInviteFriendsListener {
    void onFaceBookInviteFriendResult(GDFaceBookInviteFrisResult result);
}
