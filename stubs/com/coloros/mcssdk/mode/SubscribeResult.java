/* Stand-in for OPPO push's SubscribeResult (com.coloros.mcssdk.mode), not served here; the app reads none of it. */
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
