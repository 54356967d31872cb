// Stand-in for the sign-in SDK's Facebook app requests result (com.gd.sdk.invite); the SDK is
// private. Nothing here reads its fields, so it has none.
package com.gd.sdk.invite;

public class GDFaceBookGetAppRequestsResult {
}
