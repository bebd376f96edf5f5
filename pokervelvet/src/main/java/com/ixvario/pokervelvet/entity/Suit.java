/*
 * Defines the four card suits. Each has a byte code, a one-letter text that toString returns, and
 * a separate symbol string returned by toSymbolString. getSuit reverses the code lookup.
 */
package com.ixvario.pokervelvet.entity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Suit   {
	CLUBS   (0,"c","\u00e2\u2122\u0141"),
	DIAMONDS(1,"d","\u00e2\u2122\u00a6"),
	HEARTS  (2,"h","\u00e2\u2122\u0104"),
	SPADES  (3,"s","\u00e2\u2122\u00a0");
	
	
	private byte value;
	private String text;
	private String symbol;
	
	/**
	 * Declared above the static block that fills it, because static initializers run in textual
	 * order.
	 */
	private static final Map<Byte, Suit> lookup = new HashMap<Byte, Suit>(); 

	public byte getValue(){
		return value;
	}
	
	
	public String toString() {
		return text;
	}

	public String toSymbolString() {
		return symbol;
	}
	
	Suit(int value, String text, String symbol){
		this.value = (byte) value;
		this.text = text;
		this.symbol = symbol;
	}
	
    static
    {
            for (Suit r : EnumSet.allOf(Suit.class))
                lookup.put(r.getValue(), r);
    }

    /**
     * Returns null for any byte outside 0 to 3.
     */
    public static Suit getSuit(byte value)
    {
		return lookup.get(value);
    }
}
