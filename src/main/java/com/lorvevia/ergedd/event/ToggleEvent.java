/*
 * A final class holding a public checked flag, which isChecked also returns.
 */
package com.lorvevia.ergedd.event;

public final class ToggleEvent {

    public boolean checked;

    public ToggleEvent(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return checked;
    }
}
