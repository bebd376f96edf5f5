/*
 * Keeps the link between users and the gifts they own. addNewPortfolio stores one Portfolio row
 * per user–gift pair through a new DAO instance, and getUserPortfolio reads back the gifts of one
 * user. findById loads a Portfolio by key into the inherited model field, which getModel returns
 * cast to Portfolio.
 */
package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.Portfolio;
import com.ixvario.pokervelvet.dao.entity.UserData;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioDao extends AbstractDao {

	private static Logger trace = LoggerFactory.getLogger(PortfolioDao.class);

	public PortfolioDao() {
		super();
	}

	public PortfolioDao(Portfolio model) {
		super(model);
		this.model = model;
	}

	@Override
	public Portfolio getModel() {
		return (Portfolio) model;
	}

	@Override
	public Portfolio findById(long portfolioId) throws DaoException {

		trace.debug("findById() - start - portfolioId={}", portfolioId);

		try {
			// Overwrites the shared model field; a failed lookup leaves the previous value in
			// place.
			model = (Portfolio) super.findById(Portfolio.class, portfolioId);

		} catch (Exception e) {
			trace.error("findById() - Failed", e);
			throw new DaoException("Find by id Failed - " + e.getMessage(), e);
		}

		trace.debug("findById() - end - portfolio={}", model);
		return (Portfolio) model;
	}

	@SuppressWarnings("unchecked")
	public List<Gift> getUserPortfolio(long userId) throws DaoException {
		trace.debug("getUserPortfolio() - start - userId={}", userId);
		List<Gift> portfolioList = null;

		try {
			// Each Portfolio row of the user yields one element, so a gift held twice appears
			// twice, and a user with no rows gives an empty list.
			portfolioList = super.getEntityManager()
					.createQuery(
							"SELECT portfolio.gift FROM Portfolio portfolio WHERE portfolio.user.dbId = :userid")
					.setParameter("userid", userId).getResultList();
		} catch (Exception e) {
			trace.error("getUserPortfolio() Failed", e);
			throw new DaoException("getUserPortfolio Failed - " + e.getMessage(), e);
		}

		trace.debug("getUserPortfolio() - end - returned {} elements", portfolioList.size());
		return portfolioList;
	}

	public static void addNewPortfolio(UserData user, Gift gift) throws DaoException {

		// user and gift are dereferenced for the log call outside the try, so a null argument
		// throws NullPointerException instead of DaoException.
		trace.debug("addNewPortfolio() - start - userId={}, giftId={}", user.getDbId(), gift.getId());

		try {
			Portfolio portfolio = new Portfolio();
			portfolio.setGift(gift);
			portfolio.setUser(user);
			PortfolioDao ptDao = new PortfolioDao(portfolio);
			ptDao.create();

		} catch (Exception e) {
			trace.error("addNewPortfolio() Failed", e);
			throw new DaoException("addNewPortfolio Failed - " + e.getMessage(), e);
		}

		trace.debug("addNewPortfolio() - end - successfully");
	}

}
