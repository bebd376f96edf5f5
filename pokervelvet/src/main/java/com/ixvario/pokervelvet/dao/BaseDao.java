package com.ixvario.pokervelvet.dao;

/**
 * An interface for a DAO object
 */
public interface BaseDao {


    /**
     * Persists the entity to the database. Entity's PK gets updated with
     * the new primary key. In order to update the entity in the database permanently
     * commiting the transaction is needed.
     *
     * @throws DaoException in case of failure
     */
    void create() throws DaoException;

    /**
     * Updates the entity to the database. In order to update the entity in the database permanently
     * commiting the transaction is needed.
     *
     * @throws DaoException in case of failure
     */
    void update() throws DaoException;

    /**
     * Deletes the entity from database. In order to delete in the database permanently
     * commiting the transaction is needed.
     * @throws DaoException in failure
     */
    void delete() throws DaoException;

    /**
     * Retrieves entity from the database by its id.
     *
     * @param id - the entity identification
     * @return - returns the database object
     * @throws DaoException in case of failure
     */
    Model findById(long id) throws DaoException;
}
