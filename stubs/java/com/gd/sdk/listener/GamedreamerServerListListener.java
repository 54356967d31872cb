// Stand-in for the sign-in SDK's server list listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface GamedreamerServerListListener {
    void onServerList(Server server);
}
