/* Stand-in for OPPO push's SptDataMessage (com.coloros.mcssdk.mode), not served here: a pass-through data message and its content. */
package com.coloros.mcssdk.mode;

public class SptDataMessage extends Message {
    public SptDataMessage(String content) {
        super(content);
    }
}
