package com.ixvario.pokervelvet.common;

/**
 * General exception of the Poker Velvet game
 */
public class VelvetPokerException extends Exception {

    /**
     * A fixed serial version UID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3921463412240022367L;

    /**
     * @param message message
     */
    public VelvetPokerException(final String message) {
        super(message);
    }

    /**
     * @param cause thrown exception
     */
    public VelvetPokerException(final Throwable cause) {
        // With only a cause, the message is taken from cause.toString().
        super(cause);
    }

    /**
     * @param message message
     * @param cause thrown exception
     */
    public VelvetPokerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
