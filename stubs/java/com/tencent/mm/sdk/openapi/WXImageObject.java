// Stand-in for the WeChat SDK: a shared image.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public Bitmap bitmap;

    /**
     * Keeps the Bitmap itself, where the SDK's constructor compresses it into the imageData byte
     * array.
     */
    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
