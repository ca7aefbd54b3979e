/*
 * Stand-in for the closed Aliyun player SDK: the kinds of InfoBean the stand-in player reports.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    /** Playback began by itself after prepare (auto play). */
    AutoPlayStart,
    /** A looping player went back to the start. */
    LoopingStart,
    /** The play position; extra value in ms. */
    CurrentPosition,
    /** How far the source is buffered; extra value in ms. */
    BufferedPosition
}
