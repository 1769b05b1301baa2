/* Stand-in for Getui's command-result message (com.igexin.sdk.message), not served here; the app reads none of it. */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
