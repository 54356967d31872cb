// Stand-in for the sign-in SDK's login listener (com.gd.sdk.listener); the SDK is private.
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

public interface GamedreamerLoginListener {
    void onLogin(User user, Server server);
}
