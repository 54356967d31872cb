// Stand-in for the sign-in SDK's login result (com.gd.sdk.dto): the user and the game server, as
// JSON the controller parses. The SDK is private.
package com.gd.sdk.dto;

public class GDLoginInfo {
    private User user;
    private Server server;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }
}
