// Stand-in for the umeng share SDK's SHARE_MEDIA: only the platforms this app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN
}
