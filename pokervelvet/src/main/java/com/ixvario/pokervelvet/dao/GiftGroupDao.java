package com.ixvario.pokervelvet.dao;

import com.ixvario.pokervelvet.dao.entity.GiftGroup;
import com.ixvario.pokervelvet.entity.Status;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access object for {@link GiftGroup} entities
 */
public class GiftGroupDao extends AbstractDao {

    private static Logger trace = LoggerFactory.getLogger(GiftGroupDao.class);

    /**
     * Constructs a new Gift Group dao
     */
    public GiftGroupDao() {

    }

    /**
     * Constructs a new Gift Group dao
     * @param group the {@link GiftGroup}
     */
    public GiftGroupDao(GiftGroup group) {
        super(group);
        this.model = group;
    }

    @Override
    public GiftGroup getModel() {
        return (GiftGroup) this.model;
    }

    /**
     * Finds giftGroup by given id
     * @param giftGroupId the gift group's id
     * @return the {@link GiftGroup}
     * @throws DaoException
     */
    @Override
    public GiftGroup findById(long giftGroupId) throws DaoException {

        trace.debug("findById() - start - giftGroupId=" + giftGroupId);

        try {

            // Replaces this DAO's model with the found group. If the lookup throws, the previous
            // model stays in place.
            this.model = (GiftGroup) super.findById(GiftGroup.class, giftGroupId);

        } catch (Exception e) {
            trace.error("Find by id Failed", e);
            throw new DaoException("Find by id Failed - " + e.getMessage(), e);
        }

        trace.debug("findById() - end - giftGroup=" + this.model);
        return (GiftGroup) this.model;
    }

    /**
     * Gets the list of all active GiftGroups in the system
     * @return the list of {@link GiftGroup}
     * @throws DaoException
     */
    public List<GiftGroup> getActiveGroups() throws DaoException{

        trace.debug("getActiveGroups() - start");


        // Copying into a new ArrayList gives callers a modifiable list they own. It is empty when
        // no group is active.
        List<GiftGroup> groupList = new ArrayList<>();
        try {
            // Only groups whose status equals the ACTIVE value are returned. Any failure is
            // rethrown as DaoException with the cause's message.
            groupList.addAll(super.getEntityManager().createQuery(
                    "SELECT group FROM GiftGroup group WHERE group.status = :status ")
                            .setParameter("status", Status.ACTIVE.getValue())
                            .getResultList());
        } catch (Exception e) {
            trace.error("getActiveGroups Failed", e);
            throw new DaoException("getActiveGroups Failed - " + e.getMessage(), e);
        }

        trace.debug("getActiveGroups() - end - returned " + groupList.size() +
                " elements");

        return groupList;
    }
}
