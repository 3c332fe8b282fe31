// Stand-in for the umeng share SDK's UMImage: only the members this app calls (an image by URL).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
