// Stand-in for the MiPush SDK: a received message; only its content is read.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;

    public MiPushMessage(String content) { this.content = content; }

    public String getContent() { return content; }
}
