/* Stand-in for OPPO push's CommandMessage (com.coloros.mcssdk.mode), not served here: a command message and its content. */
package com.coloros.mcssdk.mode;

public class CommandMessage extends Message {
    public CommandMessage(String content) {
        super(content);
    }
}
