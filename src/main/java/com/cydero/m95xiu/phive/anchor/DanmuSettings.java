/*
 * Declares only the PhiveEventType enum, whose values carry no data and are compared by identity.
 * For example, StudioModeController shows its picker only when it receives LAE_BEAUTY, and the
 * panels here ignore the value.
 */
package com.cydero.m95xiu.phive.anchor;

/**
 * Holder of the phone-room event type that the activity and its panels pass around to change
 * which panels are shown.
 */
public class DanmuSettings {

    public enum PhiveEventType {
        LAE_MESSAGE,
        LAE_LOGIN,
        LAE_AUD_INFO,
        LAE_CLEAR_IN,
        LAE_CLEAR_VI,
        LAE_CLEAR_VI_EXCLUDE_MENU,
        LAE_GIFT_SHOW,
        LAE_GIFT_HIDE,
        LAE_KEY_BACK,
        LAE_OPEN_ACTIVITE,
        LAE_OPEN_KNIGHT,
        PAE_VIDEO,
        PAE_AUDIENCE,
        PAE_GIFT,
        PAE_INPUT,
        PAE_INPUT_GIFT,
        PAE_INPUT_KEYBOARD_HIDE,
        PAE_RANGKING,
        LAE_BEAUTY,
    }
}
