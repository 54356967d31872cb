// Stand-in for the sign-in SDK's game server entry (com.gd.sdk.dto.Server); the SDK itself is
// private and cannot be had here.
package com.gd.sdk.dto;

public class Server {
    private String servercode;

    public Server() {
    }

    public Server(String servercode) {
        this.servercode = servercode;
    }

    public String getServercode() {
        return servercode;
    }

    public void setServercode(String servercode) {
        this.servercode = servercode;
    }
}
