/*
 * Copies the account fields of a User into a Parcelable so they can cross to the game process. The
 * User constructor fills six fields, writeToParcel writes them, and the Parcel constructor reads
 * them back in the same order; CREATOR uses that constructor to rebuild the object on the
 * receiving side.
 */
package com.cydero.m95xiu.process.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydero.m95xiu.bean.User;

/**
 * The logged-in user as handed to the Dou-Di-Zhu game process (launch extra "DDZGame_user" and
 * the AIDL replies).
 */
public class DDZGameUser implements Parcelable {

    private int uid;
    private String sessionId;
    private String nickName;
    private String avatarUrl;
    private int coin;
    private int wealthLevel;

    public DDZGameUser(User user) {
        // A null user leaves every field at its default: the ids and amounts are 0 and the strings
        // are null.
        if (user != null) {
            uid = user.getuId();
            sessionId = user.getuSessionId();
            nickName = user.getuNickName();
            avatarUrl = user.getuAvatarUrl();
            coin = user.getuCoin();
            wealthLevel = user.getuWealthLev();
        }
    }

    /**
     * The reads must match writeToParcel field by field (an int, three strings, two ints).
     * Reordering either side shifts every later value.
     */
    protected DDZGameUser(Parcel in) {
        uid = in.readInt();
        sessionId = in.readString();
        nickName = in.readString();
        avatarUrl = in.readString();
        coin = in.readInt();
        wealthLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(sessionId);
        dest.writeString(nickName);
        dest.writeString(avatarUrl);
        dest.writeInt(coin);
        dest.writeInt(wealthLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DDZGameUser> CREATOR = new Creator<DDZGameUser>() {
        @Override
        public DDZGameUser createFromParcel(Parcel in) {
            return new DDZGameUser(in);
        }

        @Override
        public DDZGameUser[] newArray(int size) {
            return new DDZGameUser[size];
        }
    };
}
