package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.Gift;
import com.ixvario.pokervelvet.dao.entity.GiftGroup;
import com.ixvario.pokervelvet.entity.Status;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access object for {@link Gift} entities
 */
public class GiftDao extends AbstractDao {

    private static Logger trace = LoggerFactory.getLogger(GiftDao.class);

    /**
     * Constructs a new Gift dao
     */
    public GiftDao() {

    }

    /**
     * Constructs a new Gift dao
     * @param gift the {@link Gift}
     */
    public GiftDao(Gift gift) {
        super(gift);
        // Also kept in this class's model field, so getModel() returns the gift passed in.
        this.model = gift;
    }

    @Override
    public Gift getModel() {
        return (Gift) this.model;
    }

    /**
     * Finds gift by given id
     * @param giftId the gift's id
     * @return the {@link Gift}
     * @throws DaoException
     */
    @Override
    public Gift findById(long giftId) throws DaoException {

        trace.debug("findById() - start - id=" + giftId);
        try {

            // The result replaces this DAO's model, so getModel() returns it afterwards. If the
            // lookup throws, the previous model stays in place.
            this.model = (Gift) super.findById(Gift.class, giftId);

        } catch (Exception e) {
            trace.error("findById() - Failed", e);
            // Every failure, runtime errors included, is wrapped in DaoException with the cause's
            // message appended.
            throw new DaoException("Find by id Failed - " + e.getMessage(), e);
        }
        trace.debug("findById() - end - gift=" + this.model);
        return (Gift) this.model;

    }

    /**
     * Finds a gift by its name
     * @param giftName the gift name
     * @return the {@link Gift}
     */
    public Gift findByName(String giftName) throws DaoException {
        trace.debug("findByName() - start - name=" + giftName);
        try {

            // getSingleResult throws when no active gift, or more than one, has this name. Either
            // case reaches the catch and surfaces as DaoException. Inactive gifts with the same
            // name are ignored.
            this.model = (Gift) super.getEntityManager().createQuery(
                    "SELECT gift FROM Gift gift WHERE gift.name = :name and gift.status = :status")
                    .setParameter("name", giftName)
                    .setParameter("status", Status.ACTIVE.getValue())
                    .getSingleResult();

        } catch (Exception e) {
            trace.error("findByName() - Failed", e);
            throw new DaoException("Find by name Failed - " + e.getMessage(), e);
        }
        trace.debug("findByName() - end - gift=" + this.model);
        return (Gift) this.model;
    }

    /**
     * Gets all active gifts
     * @return a list of {@link Gift}
     * @throws DaoException
     */
    public List<Gift> getActiveGifts() throws DaoException {
        trace.debug("getActiveGifts() - start");

        // Results are copied into a new ArrayList, so callers get a modifiable list of their own.
        // It is empty when no gift is active.
        List<Gift> giftList = new ArrayList<>();
        try {
            giftList.addAll(super.getEntityManager().createQuery(
                    "SELECT gift FROM Gift gift WHERE gift.status = :status")
                    .setParameter("status", Status.ACTIVE.getValue())
                    .getResultList());
        } catch (Exception e) {
            trace.error("getActiveGifts() -  Failed", e);
            throw new DaoException("getActiveGifts Failed - " + e.getMessage(), e);
        }

        trace.debug("getActiveGifts - end - returned " + giftList.size() +
                " elements");

        return giftList;
    }

    /**
     * Gets all active gifts by type (commercial or portfolio)
     * @param isPortfolio
     * @return a list of {@link Gift}
     * @throws DaoException
     */
    public List<Gift> getActiveGiftsByType(boolean isPortfolio) throws DaoException {
        trace.debug("getActiveGifts() - start");

        List<Gift> giftList = null;
        try {
            // The type is the portfolio flag on the gift's group, so a gift's type always follows
            // its group.
            giftList = super.getEntityManager().createQuery(
                    "SELECT gift FROM Gift gift WHERE gift.status = :status and gift.giftGroup.isPortfolio = :type")
                    .setParameter("status", Status.ACTIVE.getValue())
                    .setParameter("type", isPortfolio)
                    .getResultList();
        } catch (Exception e) {
            trace.error("getActiveGiftsByType() -  Failed", e);
            throw new DaoException("getActiveGiftsByType Failed - " + e.getMessage(), e);
        }

        trace.debug("getActiveGiftsByType - end - returned " + giftList.size() +
                " elements");

        return giftList;
    }

    /**
     * Gets all active gifts by {@link GiftGroup}
     * @param group the gift group
     * @return a list of {@link Gift}
     * @throws DaoException
     */
    public List<Gift> getActiveGiftsByGroup(GiftGroup group) throws DaoException {
        trace.debug("getActiveGiftsByGroup() - start");

        List<Gift> giftList = null;
        try {
            // A null group fails on getId() inside the try and is reported as DaoException. Only
            // the group's id is matched.
            giftList = super.getEntityManager().createQuery(
                    "SELECT gift FROM Gift gift WHERE gift.status = :status and gift.giftGroup.id = :groupId")
                    .setParameter("status", Status.ACTIVE.getValue())
                    .setParameter("groupId", group.getId())
                    .getResultList();
        } catch (Exception e) {
            trace.error("getActiveGiftsByGroup() -  Failed", e);
            throw new DaoException("getActiveGiftsByGroup Failed - " + e.getMessage(), e);
        }

        trace.debug("getActiveGiftsByGroup - end - returned " + giftList.size() +
                " elements");

        return giftList;
    }
}
