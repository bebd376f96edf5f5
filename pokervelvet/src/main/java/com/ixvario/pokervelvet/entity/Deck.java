package com.ixvario.pokervelvet.entity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deck is the class representing a deck of 52 cards with all possible card values/suites.
 * 
 *         Beside the list of cards in our deck this class provides various
 *         methods for verifying, shuffling, etc.
 * 
 */
public class Deck extends ArrayList<Card> {

	/* The number of cards in a deck */
	public static final int DECK_SIZE = 52;
	/* The number of player cards */
	public static final int PLAYER_CARDS = 2;
	/* The number of cards in the table */
	public static final int COMMUNITY_CARDS = 5;

	private static final long serialVersionUID = 3596966412236435500L;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Constructor
	 */
	public Deck() {
		// The argument is only the initial capacity; the deck starts empty and must be filled by
		// the caller.
		super(DECK_SIZE);
	}

	/**
	 * Knuth-Shuffling
	 */
	public void shuffleKnuth() {
		int N = this.size();
		for (int i = 0; i < N; i++) {
			// between i and N-1
			int r = i + (int) (RANDOM.nextDouble() * (N - i));

			// nextDouble() is in [0,1), so r stays within i..N-1. For example, with N = 52 and i =
			// 50, r is 50 or 51. Each position is swapped with a not-yet-fixed one.
			exchange(i, r);
		}
	}

	/**
	 * Shuffles the deck with Collections.shuffle.
	 */
	public void shuffle() {
		Collections.shuffle(this, RANDOM);
	}

	/**
	 * Exchanges two cards.
	 * 
	 * @param i
	 *            - the index of the first card in the deck
	 * @param j
	 *            - the index of the second card in the deck
	 * 
	 * @throws IndexOutOfBoundsException
	 */
	public void exchange(int i, int j) throws IndexOutOfBoundsException {

		Card swap = this.get(i);
		this.set(i, this.get(j));
		this.set(j, swap);
	}

	/**
	 * Verifies if this is a valid deck of cards.
	 * 
	 * @return true if it is valid, otherwise false
	 */
	public boolean isValid() {

		/* check if the size is correct */
		if (this.size() != Deck.DECK_SIZE) {
			return false;
		}

		/* check if all elements in the deck are unique */
		Set<Card> deckSet = new HashSet<Card>(this);
		// Duplicate cards collapse in the set, so this check relies on Card's equals/hashCode.
		if (deckSet.size() != Deck.DECK_SIZE) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the subset of cards that are assigned to a player.
	 * 
	 * @param seatId
	 *            - the seatId of the player
	 * @return the cards assigned to the player
	 */
	public List<Card> getPlayerCardsBySeatId(int seatId) {
		// Layout is the community cards at 0..4, then two cards per seat. Seat 0 gets indices 5-6
		// and seat 3 gets 11-12, so at most 23 seats fit. The result is a view backed by the deck,
		// and an out-of-range seat throws.
		return this.subList(COMMUNITY_CARDS + PLAYER_CARDS * seatId, COMMUNITY_CARDS + PLAYER_CARDS * (seatId + 1));
	}

	/**
	 * Gets the subset of cards for the given GamePhase.
	 * 
	 * @param phase
	 * @return the cards for the given GamePhase
	 */
	public List<Card> getCommunityCardsByPhase(GamePhase phase) {

		switch (phase) {
		case FLOP:
			return this.subList(0, 3);
		case TURN:
			return this.subList(0, 4);
		case RIVER:
			return this.subList(0, COMMUNITY_CARDS);
		}
		// Phases without community cards, such as BLINDS or SHOWDOWN, return null.
		return null;
	}

	/**
	 * Returns a string representation of a deck of cards (a higher level
	 * formatting)
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("Deck [");
		for (Card card : this) {
			builder.append(card.toPlainString()).append(", ");
		}
		if (!this.isEmpty()) {
			builder.delete(builder.length() - 2, builder.length());
		}
		builder.append("]");
		return builder.toString();
	}
}
