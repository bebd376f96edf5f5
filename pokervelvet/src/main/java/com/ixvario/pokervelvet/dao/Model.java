package com.ixvario.pokervelvet.dao;

/**
 * Marker interface for all model objects.
 */
public interface Model {
}
