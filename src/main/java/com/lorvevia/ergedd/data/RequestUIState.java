package com.lorvevia.ergedd.data;

/**
 * State of a page request: loading, and loaded once.
 */
public class RequestUIState {

    private boolean loading;
    private boolean loaded;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
