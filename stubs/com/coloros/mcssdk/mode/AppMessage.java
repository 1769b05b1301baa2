/* Stand-in for OPPO push's AppMessage (com.coloros.mcssdk.mode), not served here: an app (notification) message and its content. */
package com.coloros.mcssdk.mode;

public class AppMessage extends Message {
    public AppMessage(String content) {
        super(content);
    }
}
