/*
 * Records gift purchases. addNewTransaction builds a GiftTransaction with both prices scaled by
 * the quantity and stores it through a new DAO instance's create. findById loads one by key into
 * the inherited model field, and getModel returns that field cast to GiftTransaction.
 */
package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.GiftTransaction;
import com.ixvario.pokervelvet.dao.entity.UserData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GiftTransDao extends AbstractDao {

	private static Logger trace = LoggerFactory.getLogger(GiftTransDao.class);

	public GiftTransDao() {
		super();
	}

	public GiftTransDao(GiftTransaction model) {
		super(model);
		this.model = model;
	}

	@Override
	public GiftTransaction getModel() {
		return (GiftTransaction) model;
	}

	@Override
	public GiftTransaction findById(long giftTransId) throws DaoException {

		trace.debug("findById() - start - giftTransId=" + giftTransId);

		try {
			// The loaded entity replaces the model field, so a later getModel returns it; if the
			// lookup throws, model keeps its earlier value.
			model = (GiftTransaction) super.findById(GiftTransaction.class, giftTransId);

		} catch (Exception e) {
			trace.error("Find by id Failed", e);
			throw new DaoException("Find by id Failed - " + e.getMessage(), e);
		}

		trace.debug("findById() - end - giftTransaction=" + model);
		return (GiftTransaction) model;
	}

	public static void addNewTransaction(UserData user, Gift gift, int itemsBought)
			throws DaoException {

		// user and gift are read here, before the try, so a null argument ends in a
		// NullPointerException rather than a DaoException.
		trace.debug("addNewTransaction() - start - userId=" + user.getDbId() + " , giftId="
				+ gift.getId() + ", itemsBought=" + itemsBought);

		try {
			GiftTransaction trans = new GiftTransaction();
			trans.setGift(gift);
			trans.setItemsBought(itemsBought);
			// Totals are unit price times quantity, e.g. a chips price of 50 with 3 items gives
			// 150, and 0 items gives 0.
			trans.setPaidChips(gift.getChipsPrice() * itemsBought);
			trans.setPaidGold(gift.getGoldPrice() * itemsBought);
			trans.setUser(user);
			GiftTransDao gtDao = new GiftTransDao(trans);
			gtDao.create();

		} catch (Exception e) {
			trace.error("addNewTransaction Failed", e);
			throw new DaoException("addNewTransaction Failed - " + e.getMessage(), e);
		}

		trace.debug("addNewTransaction() - end - successfully");
	}

}
