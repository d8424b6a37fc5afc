/*
 * Groups the event classes as static nested types; most carry no data, so the class type alone
 * tells a subscriber what happened.
 */
package com.cydero.m95xiu.bean;

/**
 * EventBus events posted inside the live rooms.
 */
public class NormalEvent {

    /**
     * 送礼成功
     */
    public static class LiveSendedGift {
    }

    /**
     * 公聊发送成功
     */
    public static class LiveSendedPublicMessage {
    }

    /**
     * 私聊发送成功
     */
    public static class LiveSendedWhisperMessage {
    }

    /**
     * 聊天菜单操作后
     */
    public static class LiveChatOperated {
    }

    /**
     * 手机直播间礼物连击数
     */
    public static class PhiveGiftHitNumbers {
        /**
         * Current combo count, set by whoever posts the event.
         */
        public int hit;
        /**
         * The gift that the combo count belongs to.
         */
        public int mGiftId;
    }
}
