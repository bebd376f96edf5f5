package com.ixvario.pokervelvet.common;

/**
 * Game version
 */
public final class PokerVelvetVersion {

    /**
     * Game version constant object
     */
    public static String GAME_VERSION = "1.0.0";
}
