/*
 * Receives a login result as a user and server, and a login click as a string map.
 */
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;

import java.util.HashMap;

public interface GamedreamerLoginClickListener {
    void onLogin(User user, Server server);

    void LoginClick(HashMap<String, String> map);
}
