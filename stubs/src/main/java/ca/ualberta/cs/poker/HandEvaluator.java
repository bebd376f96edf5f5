// Stand-in for the University of Alberta poker library (ca.ualberta.cs.poker, not on any registry):
// ranks the best five cards of a hand. The rank is the category (0 high card .. 8 straight flush)
// followed by five base-13 digits of card ranks (groups first, then kickers), so a stronger hand
// gets a higher number and equal hands get equal numbers.
package ca.ualberta.cs.poker;

import java.util.ArrayList;
import java.util.List;

public class HandEvaluator {
	private static final String[] CATEGORIES = { "High Card", "Pair", "Two Pair", "Three of a Kind", "Straight",
			"Flush", "Full House", "Four of a Kind", "Straight Flush" };
	private static final String[] NAMES = { "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
			"Jack", "Queen", "King", "Ace" };
	private static final int BASE = 13 * 13 * 13 * 13 * 13;

	public static int rankHand(Hand hand) {
		int n = hand.size();
		int best = -1;
		int[] pick = new int[5];
		// every choice of five cards among the hand's seven
		for (int mask = 0; mask < (1 << n); mask++) {
			if (Integer.bitCount(mask) != 5) {
				continue;
			}
			int k = 0;
			for (int i = 0; i < n; i++) {
				if ((mask & (1 << i)) != 0) {
					pick[k++] = i;
				}
			}
			best = Math.max(best, rankFive(hand, pick));
		}
		return best;
	}

	private static int rankFive(Hand hand, int[] pick) {
		int[] count = new int[13];
		boolean flush = true;
		for (int i = 0; i < 5; i++) {
			count[hand.rank(pick[i])]++;
			flush &= hand.suit(pick[i]) == hand.suit(pick[0]);
		}
		// ranks ordered by group size, then by rank, highest first
		List<Integer> order = new ArrayList<>();
		for (int size = 4; size >= 1; size--) {
			for (int r = 12; r >= 0; r--) {
				if (count[r] == size) {
					order.add(r);
				}
			}
		}
		int top = count[order.get(0)];
		int straightHigh = -1;
		if (order.size() == 5 && order.get(0) - order.get(4) == 4) {
			straightHigh = order.get(0);
		} else if (order.size() == 5 && order.get(0) == 12 && order.get(1) == 3) {
			straightHigh = 3; // A-2-3-4-5
		}
		int category;
		if (straightHigh >= 0 && flush) {
			category = 8;
		} else if (top == 4) {
			category = 7;
		} else if (top == 3 && order.size() == 2) {
			category = 6;
		} else if (flush) {
			category = 5;
		} else if (straightHigh >= 0) {
			category = 4;
		} else if (top == 3) {
			category = 3;
		} else if (top == 2 && order.size() == 3) {
			category = 2;
		} else if (top == 2) {
			category = 1;
		} else {
			category = 0;
		}
		if (straightHigh >= 0) {
			order = List.of(straightHigh);
		}
		int value = category;
		for (int i = 0; i < 5; i++) {
			value = value * 13 + (i < order.size() ? order.get(i) : 0);
		}
		return value;
	}

	private static int digit(int rank, int i) {
		int d = rank % BASE;
		for (int j = 4; j > i; j--) {
			d /= 13;
		}
		return d % 13;
	}

	private static String plural(int r) {
		return NAMES[r].equals("Six") ? "Sixes" : NAMES[r] + "s";
	}

	public static String shortname_hand(int rank) {
		return CATEGORIES[rank / BASE];
	}

	public static String name_hand(int rank) {
		int a = digit(rank, 0);
		int b = digit(rank, 1);
		switch (rank / BASE) {
		case 0: return "High Card, " + NAMES[a];
		case 1: return "Pair of " + plural(a);
		case 2: return "Two Pair, " + plural(a) + " and " + plural(b);
		case 3: return "Three of a Kind, " + plural(a);
		case 4: return "Straight, " + NAMES[a] + " High";
		case 5: return "Flush, " + NAMES[a] + " High";
		case 6: return "Full House, " + plural(a) + " over " + plural(b);
		case 7: return "Four of a Kind, " + plural(a);
		default: return "Straight Flush, " + NAMES[a] + " High";
		}
	}
}
