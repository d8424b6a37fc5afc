/*
 * A ChatHandler that is always built on GameConfig's host and port. Only the session id, uid and
 * room reach it, so two connections differ only in those three values.
 */
package com.cydero.m95xiu.phive.studio;

import com.cydero.m95xiu.phive.chat.ChatHandler;
import com.cydero.m95xiu.util.GameConfig;

/**
 * 录制端聊天连接: the anchor joins the chat room of its own show ("p" + anchor id) on the chat
 * server the live room starts from.
 */
public class PhiveStudioConnection extends ChatHandler {

    /**
     * baseUrl and appKey are not passed on: the socket client asks the API for the real chat
     * address itself.
     */
    public PhiveStudioConnection(String baseUrl, String appKey, String sessionId, String uid, String room) {
        super(GameConfig.GAME_HOST, GameConfig.GAME_PORT, sessionId, uid, room);
    }
}
