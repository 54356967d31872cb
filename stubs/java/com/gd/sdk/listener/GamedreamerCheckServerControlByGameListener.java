// Stand-in for the sign-in SDK's game-controlled server check listener (com.gd.sdk.listener); the
// SDK is private.
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface GamedreamerCheckServerControlByGameListener {
    void onCheckServerSuccess(Server server);

    void onCheckServerFail(String failMsg);
}
