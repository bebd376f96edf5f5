package com.ixvario.pokervelvet.entity;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.util.List;

/**
 * A playing card from its number 0..51: suit = number / 13, rank = number % 13 (0 is a two, 12 an ace)
 */
public class Card {

	private static final String RANKS = "23456789TJQKA";

	private final byte value;
	private final Suit suit;
	private final int rank;

	public Card(byte value) {
		this.value = value;
		this.suit = Suit.getSuit((byte) (value / 13));
		this.rank = value % 13;
	}

	/**
	 * Rank then suit, as "Ah" or "Td"
	 */
	public String toPlainString() {
		return RANKS.charAt(rank) + suit.toString();
	}

	@Override
	public String toString() {
		return toPlainString();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Card) && ((Card) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	/**
	 * The cards as texts; a null card (a seat without cards) stays null
	 */
	public static ISFSArray toSFSArray(List<Card> cards) {
		ISFSArray array = SFSArray.newInstance();
		for (Card card : cards) {
			if (card == null) {
				array.addNull();
			} else {
				array.addUtfString(card.toPlainString());
			}
		}
		return array;
	}
}
