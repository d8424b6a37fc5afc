// Stand-in for the ShareSDK entry class (Mob's cn.sharesdk, no public artifact): no network, no
// vendor setup; getPlatform hands back a local stand-in platform whose sign-in reports failure.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (QZone.NAME.equals(name)) {
            return new QZone(context);
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        // Any other name, SinaWeibo included, gives null here, unlike ShareSDK, which also returns
        // its other built-in platforms.
        return null;
    }
}
