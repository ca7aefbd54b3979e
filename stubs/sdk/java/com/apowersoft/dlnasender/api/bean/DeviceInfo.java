/*
 * Stand-in for the closed Apowersoft DLNA sender SDK (com.apowersoft.dlnasender): a TV or box found
 * on the network, known by its name (see DlnaSender).
 */
package com.apowersoft.dlnasender.api.bean;

public class DeviceInfo {

    private final String name;

    public DeviceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
