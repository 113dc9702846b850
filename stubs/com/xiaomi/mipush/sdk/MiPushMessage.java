// Stand-in for the MiPush SDK's MiPushMessage: a pushed message as the app's receiver gets it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The SDK's message also has an id, a title, a description and extras.
     */
    private String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
