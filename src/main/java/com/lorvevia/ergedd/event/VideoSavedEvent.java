package com.lorvevia.ergedd.event;

/**
 * Posted when a video has been stored in the local database.
 */
public class VideoSavedEvent {
}
