package com.lorvevia.ergedd.event;

/**
 * Posted when a video file has been downloaded for offline play.
 */
public class VideoCachedEvent {
}
