package com.ixvario.pokervelvet.dao;

/**
 * Thrown when a data access operation fails
 */
public class DaoException extends Exception {

	private static final long serialVersionUID = 1L;

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}

	public DaoException(Throwable cause) {
		super(cause);
	}
}
