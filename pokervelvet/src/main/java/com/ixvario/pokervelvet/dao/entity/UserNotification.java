/*
 * Maps one row of user_notifications as a JPA entity: a text addressed to one user record, with
 * its creation time and a read flag. Only the flag can change after construction, through
 * setIsRead.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A notification text for a user, read or unread
 */
@Entity
@Table(name = "user_notifications")
public class UserNotification implements Model {

	/**
	 * Null until persisted; the identity column fills it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private UserData users;

	/**
	 * Set only by the caller through the constructor; nothing here stamps the time automatically.
	 */
	@Column(name = "date_created")
	private Timestamp dateCreated;

	@Column(name = "notification_text")
	private String notificationText;

	/**
	 * Primitive, so an entity made with the no-argument constructor starts as false (unread) until
	 * the column is loaded.
	 */
	@Column(name = "is_read")
	private boolean isRead;

	public UserNotification() {
	}

	public UserNotification(UserData users, Timestamp dateCreated, String notificationText, boolean isRead) {
		this.users = users;
		this.dateCreated = dateCreated;
		this.notificationText = notificationText;
		this.isRead = isRead;
	}

	public Long getId() {
		return id;
	}

	public Timestamp getDateCreated() {
		return dateCreated;
	}

	public String getNotificationText() {
		return notificationText;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
