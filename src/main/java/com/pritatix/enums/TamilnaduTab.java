/*
 * Enum constants for tab kinds, with NO_TAB among them.
 */
package com.pritatix.enums;

public enum TamilnaduTab {
    NO_TAB,
    HOME_TAB,
    PRESS_TAB,
    CONTACT_TAB,
    SOCIAL_TAB,
    WEB_TAB,
    MAP_TAB,
    SOCIAL_MEDIA_TAB,
    NORMAL_TAB
}
