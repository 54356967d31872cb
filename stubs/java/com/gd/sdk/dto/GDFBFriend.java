// Stand-in for the sign-in SDK's Facebook friend entry (com.gd.sdk.dto); the SDK is private.
// Nothing here reads a friend's fields, so it has none.
package com.gd.sdk.dto;

public class GDFBFriend {
}
