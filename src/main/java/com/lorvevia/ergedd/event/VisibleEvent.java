/*
 * Carries a public visible flag, which can be read directly or through isVisible.
 */
package com.lorvevia.ergedd.event;

public class VisibleEvent {
    public boolean visible;

    public VisibleEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible(){
        return visible;
    }
}
