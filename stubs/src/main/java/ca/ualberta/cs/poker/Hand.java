// Stand-in for the University of Alberta poker library (ca.ualberta.cs.poker, not on any registry):
// a player's cards, each read from its text, rank then suit ("Ah", "Td").
package ca.ualberta.cs.poker;

import java.util.ArrayList;
import java.util.List;

public class Hand {
	static final String RANKS = "23456789TJQKA";
	static final String SUITS = "cdhs";

	final List<String> cards = new ArrayList<>();

	public Hand(List<?> cards) {
		for (Object card : cards) {
			this.cards.add(card.toString());
		}
	}

	int rank(int i) {
		return RANKS.indexOf(Character.toUpperCase(cards.get(i).charAt(0)));
	}

	int suit(int i) {
		return SUITS.indexOf(Character.toLowerCase(cards.get(i).charAt(1)));
	}

	int size() {
		return cards.size();
	}

	@Override
	public String toString() {
		return String.join(" ", cards);
	}
}
