/*
 * Maps one row of user_friends as a JPA entity: a pair of user records, the owner joined through
 * user_id and the buddy through friend_id, keyed by a database-generated id.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A buddy of a user
 */
@Entity
@Table(name = "user_friends")
public class UserFriends implements Model {

	/**
	 * Null until the entity is persisted, because the identity column assigns the value on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private UserData user;

	@ManyToOne
	@JoinColumn(name = "friend_id")
	private UserData userFriend;

	public UserFriends() {
	}

	public UserFriends(UserData user, UserData userFriend) {
		this.user = user;
		this.userFriend = userFriend;
	}

	public Integer getId() {
		return id;
	}

	public UserData getUserFriend() {
		return userFriend;
	}
}
