// Stand-in for ShareSDK's Sina Weibo platform: only its name, which the app hides from the share menu.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
