// Stand-in for the WeChat SDK: the shared message.
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the SDK's thumbData field and setThumbImage, so no thumbnail travels with a share.
 */
public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
