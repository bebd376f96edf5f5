/*
 * Checks that a buyer can afford a gift, takes the chips and gold from the buyer, saves the buyer
 * and records the purchase. Both balances are checked before either is changed, so a refused
 * purchase leaves the user untouched.
 */
package com.ixvario.pokervelvet.assets;

import com.ixvario.pokervelvet.common.VelvetPokerException;
import com.ixvario.pokervelvet.dao.GiftDao;
import com.ixvario.pokervelvet.dao.GiftTransDao;
import com.ixvario.pokervelvet.dao.UserDao;
import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.UserData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buying gifts with chips and gold
 */
public class GiftHandler {

	private static Logger trace = LoggerFactory.getLogger(GiftHandler.class);

	/**
	 * The buyer pays the gift's price times count; the purchase is recorded
	 * @return the bought gift
	 */
	public static Gift buyGift(long buyerDbId, long giftId, int count) throws Exception {
		// Prefix shared by the debug line and the exception message, so both name the same buyer,
		// gift and count.
		String method = "GiftHandler buyGift() buyerDbId=" + buyerDbId + ", giftId=" + giftId + ", count=" + count + " - ";
		UserDao userDao = new UserDao();
		UserData buyer = userDao.findById(buyerDbId);
		Gift gift = new GiftDao().findById(giftId);
		// Prices scale with count; for example, a gift of 500 chips and 2 gold bought 3 times
		// costs 1500 chips and 6 gold, and a buyer with 1500 chips but 5 gold is refused.
		long chips = gift.getChipsPrice() * count;
		int gold = gift.getGoldPrice() * count;
		trace.debug(method + "chips=" + chips + ", gold=" + gold);
		if (buyer.getChips() < chips || buyer.getGold() < gold) {
			throw new VelvetPokerException(method + "not enough chips or gold");
		}
		// Deductions happen only after the check passed; update is then called on the same UserDao
		// that loaded the buyer.
		buyer.removeChips(chips);
		buyer.setGold(buyer.getGold() - gold);
		userDao.update();
		// The transaction is recorded after the buyer is updated, with the count rather than the
		// totals.
		GiftTransDao.addNewTransaction(buyer, gift, count);
		return gift;
	}
}
