package com.lorvevia.ergedd.backend;

/**
 * For tests only: the backend stand-in answers unpaid, and a test that needs a buyer of albums
 * makes one here (nothing is bought).
 */
public final class Buyers {

    private Buyers() {
    }

    /** Marks the account signed in with the token as one that has bought albums (its purchase list stays empty). */
    public static void markAlbumBuyer(BackendServer server, String token) {
        synchronized (server.store) {
            server.store.session(token).albumBuyer = true;
        }
    }
}
