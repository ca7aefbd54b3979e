/*
 * Stand-in for the closed Aliyun player SDK: the factory of the stand-in player (see AliPlayer).
 */
package com.aliyun.player;

import android.content.Context;

public final class AliPlayerFactory {

    private AliPlayerFactory() {
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
