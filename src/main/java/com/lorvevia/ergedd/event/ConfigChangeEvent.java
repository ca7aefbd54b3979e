package com.lorvevia.ergedd.event;

/**
 * Posted when the settings that shape the home and profile pages change.
 */
public class ConfigChangeEvent {
}
