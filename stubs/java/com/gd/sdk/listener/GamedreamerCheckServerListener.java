// Stand-in for the sign-in SDK's server check listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface GamedreamerCheckServerListener {
    void onCheckServer(Server server);
}
