/*
 * Builds shuffled decks from SecureRandom and compares two decks card by card over a leading span.
 */
package com.ixvario.pokervelvet.extensions.room;

import com.ixvario.pokervelvet.entity.Card;
import com.ixvario.pokervelvet.entity.Deck;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

public class DeckHandling {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static Deck getRandomDeck() {
		// The LinkedHashSet drops repeated draws and keeps the first-drawn order. That order
		// becomes the deck order, so the loop's end depends on Card equality treating cards built
		// from the same number as duplicates.
		Set<Card> setOfCards = new LinkedHashSet<Card>();
		Card currentCard = null;

		// Draw random cards until all 52 distinct cards are collected
		while (setOfCards.size() < Deck.DECK_SIZE) {
			int number = RANDOM.nextInt(Deck.DECK_SIZE);
			currentCard = new Card((byte) number);

			setOfCards.add(currentCard);
		}

		Deck deck = new Deck();
		deck.addAll(setOfCards);

		return deck;
	}

	public static int checkMatches(Deck d1, Deck d2, int numberOfCards)
			throws Exception {
		String traceMessage = "ROOM DeckHandling checkMatches() - ";

		if (numberOfCards > d1.size()) {
			throw new Exception(traceMessage + "Deck size " + d1.size()
					+ " smaller than cards to check " + numberOfCards);
		}

		if (numberOfCards > d2.size()) {
			throw new Exception(traceMessage + "Deck History size " + d2.size()
					+ " smaller than cards to check " + numberOfCards);
		}

		int matches = 0;

		// Only positions are compared, not membership. For example, decks [A,B,C] and [A,C,C] with
		// numberOfCards 3 give 2 matches. A count of zero or less returns 0.
		for (int i = 0; i < numberOfCards; i++) {
			if (d1.get(i).equals(d2.get(i))) {
				matches++;
			}
		}

		return matches;
	}
}
