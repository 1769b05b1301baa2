/* Stand-in for Getui's notification message (com.igexin.sdk.message), not served here; the app reads none of it. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
