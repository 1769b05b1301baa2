/* Part of the OPPO push stand-in (com.coloros.mcssdk.mode): what the SDK's three message kinds share, their content. */
package com.coloros.mcssdk.mode;

public abstract class Message {
    private final String content;

    protected Message(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
