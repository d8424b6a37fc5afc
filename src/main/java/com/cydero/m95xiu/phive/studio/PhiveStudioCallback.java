/*
 * Receives the chat client's events as an integer code, a sender and an untyped object, and turns
 * each code into calls on the studio activity and its connection. Each branch casts obj to the
 * type that its code carries. The connection events also write connection.socketState, which the
 * connection and the activity share. StudioListener lists the calls the studio is told about.
 * handleCommand filters room operations before they reach the message bar.
 */
package com.cydero.m95xiu.phive.studio;

import com.cydero.m95xiu.PhiveStudioActivity;
import com.cydero.m95xiu.live.chat.ChatClient2;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.CdnInfo;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.GrabSeatMessage;
import com.cydero.m95xiu.live.model.LiveStatus;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.SeatUser;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AppLog;

import java.util.List;

/**
 * 录制端聊天回调: turns the chat socket's events (the codes ChatClient2 dispatches) into the
 * studio's calls, and shows the room's messages in the studio's message bar.
 */
public class PhiveStudioCallback implements ChatClient2.ChatListener {

    /** What the studio is told about its chat room. */
    public interface StudioListener {
        void onCommand(OperationMessage command);

        void onConnectionChanged(boolean connected);

        void onChatMessage(String str);

        void onEventData(AudienceInfo liveEventData);

        void onEventDataClosed(AudienceInfo liveEventData);

        void onUserInfo(UserInfo2 liveUserInfo);

        void onSeatsUpdated(List<SeatUser> list);

        void onLiveOpened();

        void onLiveClosed();

        void onRoomInfo(LiveStatus liveRoomInfo);

        void onRoomUpdated();

        void onUserJoined();

        void onUserLeft();
    }

    private PhiveStudioActivity activity;
    /**
     * Its socketState is written here: 1 after a connect, 2 after a disconnect.
     */
    private PhiveStudioConnection connection;

    public PhiveStudioCallback(PhiveStudioActivity activity, PhiveStudioConnection connection) {
        this.activity = activity;
        this.connection = connection;
    }

    @Override
    public void onEvent(int event, int from, Object obj) {
        // Every event is logged first; a null obj logs as an empty string.
        AppLog.info("phive_studio", "receive socket message -------->" + (obj == null ? "" : obj.toString()));
        // Codes not listed, such as 1 or 10, fall through the switch and are only logged.
        switch (event) {
            // The connection is released and reported as lost; unlike -1, socketState is left as
            // it was.
            case -20:
                connection.release();
                activity.onConnectionChanged(false);
                break;
            case -2:
                // Connected: register in the room and ask for the audience list and the line.
                connection.socketState = 1;
                // The three requests go out after the state is marked 1, and before the activity
                // hears of the connection.
                connection.refreshTips();
                connection.requestOnlineList();
                connection.getAnchorCdn();
                activity.onConnectionChanged(true);
                break;
            case -1:
                // socketState 2 lets showLoading rebuild the connection.
                connection.socketState = 2;
                activity.onConnectionChanged(false);
                break;
            // obj must be an Integer or null: 1 closes the room, and any other value, null
            // included (for example 0), opens it.
            case 0:
                // 1 means the room is closed.
                if (obj != null && (Integer) obj == 1) {
                    activity.onLiveClosed();
                } else {
                    activity.onLiveOpened();
                }
                break;
            // A join shows a tip and then notifies the activity.
            case 2:
                activity.showTip(event, obj);
                activity.onUserJoined();
                break;
            // Gifts under code 3 show a tip and are passed on; codes 26 and 31 pass the
            // GiftMessage on without a tip.
            case 3:
                activity.showTip(event, obj);
                activity.onMessageReceived((GiftMessage) obj);
                break;
            case 26:
            case 31:
                activity.onMessageReceived((GiftMessage) obj);
                break;
            // These codes only show a tip.
            case 4:
            case 6:
            case 7:
                activity.showTip(event, obj);
                break;
            case 5:
                activity.showTip(event, obj);
                activity.onUserLeft();
                break;
            // obj must be a GrabSeatMessage; its seat list replaces the studio's seats.
            case 8:
                activity.onSeatsUpdated(((GrabSeatMessage) obj).getSeats());
                break;
            case 9:
                activity.onCommand((OperationMessage) obj);
                break;
            // The only codes that skip a null obj; the other codes cast obj without checking it.
            case 13:
            case 22:
                if (obj != null) {
                    activity.onEventData((AudienceInfo) obj);
                }
                break;
            case 15:
                activity.onUserInfo((UserInfo2) obj);
                break;
            // The server's CDN index overwrites the anchor's domain_idx. PhiveStudioSession reads
            // that field only when it starts publishing, so a later change affects only the next
            // start.
            case 50:
                activity.getAnchorInfo().domain_idx = ((CdnInfo) obj).getCdn();
                activity.onRoomUpdated();
                break;
            case 54:
                activity.onRoomInfo((LiveStatus) obj);
                break;
        }
    }

    /** A room operation that succeeded (status 1) is shown in the message bar. */
    public void handleCommand(OperationMessage command) {
        // A null command, or any status other than 1, is dropped; shown commands use tip code 9,
        // the same code onEvent uses for operations.
        if (command != null && command.getStatus() == 1) {
            activity.showTip(9, command);
        }
    }

    /** The socket's "sending" notice (a request's route): not shown, as in the phone room. */
    @Override
    public void onSystemNotice(String data) {
    }

    /** The socket's "sent" notice (a request's route): not shown, as in the phone room. */
    @Override
    public void onChatError(String data) {
    }
}
