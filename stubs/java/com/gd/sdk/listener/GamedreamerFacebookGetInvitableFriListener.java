// Stand-in for the sign-in SDK's invitable Facebook friends listener (com.gd.sdk.listener); the SDK
// is private.
package com.gd.sdk.listener;

import com.gd.sdk.dto.GDFBFriend;

import java.util.List;

public interface GamedreamerFacebookGetInvitableFriListener {
    void onResult(List<GDFBFriend> friends);
}
