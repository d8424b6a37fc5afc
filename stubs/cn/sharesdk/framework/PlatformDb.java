// Stand-in for ShareSDK's per-platform account store: holds no account (user id null), removing
// the account does nothing.
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    public void removeAccount() {
    }
}
