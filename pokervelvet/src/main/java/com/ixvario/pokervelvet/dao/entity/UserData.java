/*
 * JPA entity for a user account holding login details, chips and gold, profile fields, daily
 * counters, game statistics, an active gift with its expiry and the invite awards. It also builds
 * SmartFoxServer user variables from these fields: getUserVariables gathers identity and profile
 * values and adds the resource, statistics and gift lists, and its overload adds the avatar,
 * portfolio and notifications. Daily values restart through isToday, which compares calendar days
 * in the JVM's default time zone.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;
import com.ixvario.pokervelvet.entity.Status;
import com.ixvario.pokervelvet.entity.UserType;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.entities.variables.SFSUserVariable;
import com.smartfoxserver.v2.entities.variables.UserVariable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A user account (table users, the sign-up's table) with its money, profile and game statistics.
 *
 * User variables it builds: dbID (Double), $nickname, name, surname, location, userStatus,
 * showAvatar, guest, avatar (an SFSObject holding the image bytes under "avatar"), portfolio,
 * notifications, chips (Double), gold, handsPlayed, handsWonFold, handsWonShowdown, sitNgoWon
 * and activeGift (the gift id, 0 when none is active).
 */
@Entity
@Table(name = "users")
public class UserData implements Model {

	/**
	 * A Long that is null until the row is saved; getUserVariables unboxes it for dbID, so it must
	 * only be called on a saved user.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long dbId;

	@Column(name = "email")
	private String email;

	@Column(name = "password")
	private String password;

	@Column(name = "nickname")
	private String nickname;

	/**
	 * A long in the database, yet sent to clients as a Double in getUserResourceVariables.
	 */
	@Column(name = "chips")
	private long chips;

	@Column(name = "gold")
	private int gold;

	@Column(name = "status")
	private byte status;

	@Column(name = "user_type")
	private byte type;

	@Column(name = "name")
	private String name;

	@Column(name = "surname")
	private String surname;

	@Column(name = "guest")
	private boolean guest;

	@Column(name = "facebookUser")
	private boolean facebookUser;

	@Column(name = "location")
	private String location;

	@Column(name = "user_status")
	private String userStatus;

	@Column(name = "avatar_file_name")
	private String avatarFileName;

	/**
	 * Defaults to true for new users; loaded rows get their stored value.
	 */
	@Column(name = "show_avatar")
	private boolean showAvatar = true;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "date_registered")
	private Date dateRegistered;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_login")
	private Date lastLogin;

	/**
	 * Only ever incremented here; there is no reset.
	 */
	@Column(name = "lost_chips_counter")
	private int lostChipsCounter;

	/**
	 * The raw stored value; getDailyMoneyTransferCounter returns 0 for it when the date is not
	 * today.
	 */
	@Column(name = "daily_transfer_counter")
	private int dailyMoneyTransferCounter;

	/** the day the daily money transfer counter counts */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "daily_transfer_date")
	private Date dailyMoneyTransferDate;

	@Column(name = "hands_played")
	private int handsPlayed;

	@Column(name = "hands_won_fold")
	private int handsWonFold;

	@Column(name = "hands_won_showdown")
	private int handsWonShowdown;

	@Column(name = "sitngo_won")
	private int sitNGoWon;

	/**
	 * A gift counts as active only while activeGiftExpiration lies in the future; see
	 * getUserGiftVariable.
	 */
	@ManyToOne
	@JoinColumn(name = "active_gift_id")
	private Gift activeGift;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "active_gift_expiration")
	private Date activeGiftExpiration;

	/**
	 * The awards row owns the link; with CascadeType.ALL, JPA operations on the user are also
	 * applied to its awards.
	 */
	@OneToOne(mappedBy = "user", cascade = CascadeType.ALL)
	private UserAwards userAwards;

	/**
	 * Compares year and day of year in the default time zone; for example, 31 December and 1
	 * January of the next year differ in both and give false, and a null date gives false.
	 */
	static boolean isToday(Date date) {
		if (date == null) {
			return false;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Turns a missing profile string into an empty string, so each text variable always carries a
	 * string.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * @return the user's variables: identity, profile, resources, statistics and active gift
	 */
	public List<UserVariable> getUserVariables() {
		// Order: identity and profile first, then chips and gold, statistics, and the active gift
		// last.
		List<UserVariable> vars = new ArrayList<UserVariable>();
		vars.add(new SFSUserVariable("dbID", Double.valueOf(dbId)));
		vars.add(new SFSUserVariable("$nickname", text(nickname)));
		vars.add(new SFSUserVariable("name", text(name)));
		vars.add(new SFSUserVariable("surname", text(surname)));
		vars.add(new SFSUserVariable("location", text(location)));
		vars.add(new SFSUserVariable("userStatus", text(userStatus)));
		vars.add(new SFSUserVariable("showAvatar", showAvatar));
		vars.add(new SFSUserVariable("guest", guest));
		vars.addAll(getUserResourceVariables());
		vars.addAll(getUserStatVariables());
		vars.addAll(getUserGiftVariable());
		return vars;
	}

	/**
	 * @return all the user's variables, with the avatar image, the portfolio and the notifications
	 */
	public List<UserVariable> getUserVariables(byte[] avatar, ISFSArray portfolio, ISFSArray notifications) {
		// Reuses the base list and appends to it; the image bytes are wrapped in an object under
		// the key avatar.
		List<UserVariable> vars = getUserVariables();
		ISFSObject avatarObj = SFSObject.newInstance();
		avatarObj.putByteArray("avatar", avatar);
		vars.add(new SFSUserVariable("avatar", avatarObj));
		vars.add(new SFSUserVariable("portfolio", portfolio));
		vars.addAll(getUserVariables(notifications));
		return vars;
	}

	/**
	 * Static, so notifications can be sent on their own without a loaded user.
	 */
	public static List<UserVariable> getUserVariables(ISFSArray notifications) {
		List<UserVariable> vars = new ArrayList<UserVariable>();
		vars.add(new SFSUserVariable("notifications", notifications));
		return vars;
	}

	/**
	 * Chips become a Double; a double holds every whole number exactly up to 2^53, well beyond any
	 * int.
	 */
	public List<UserVariable> getUserResourceVariables() {
		List<UserVariable> vars = new ArrayList<UserVariable>();
		vars.add(new SFSUserVariable("chips", Double.valueOf(chips)));
		vars.add(new SFSUserVariable("gold", gold));
		return vars;
	}

	public List<UserVariable> getUserStatVariables() {
		List<UserVariable> vars = new ArrayList<UserVariable>();
		vars.add(new SFSUserVariable("handsPlayed", handsPlayed));
		vars.add(new SFSUserVariable("handsWonFold", handsWonFold));
		vars.add(new SFSUserVariable("handsWonShowdown", handsWonShowdown));
		vars.add(new SFSUserVariable("sitNgoWon", sitNGoWon));
		return vars;
	}

	public List<UserVariable> getUserGiftVariable() {
		// All three conditions are needed; for example, a gift whose expiry was an hour ago yields
		// 0, while one expiring tomorrow yields its id.
		boolean active = activeGift != null && activeGiftExpiration != null && activeGiftExpiration.after(new Date());
		List<UserVariable> vars = new ArrayList<UserVariable>();
		// Both branches are long, so the id or 0 is boxed as a Long.
		vars.add(new SFSUserVariable("activeGift", Long.valueOf(active ? activeGift.getId() : 0)));
		return vars;
	}

	public Long getDbId() {
		return dbId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getChips() {
		return chips;
	}

	public void setChips(long chips) {
		this.chips = chips;
	}

	/**
	 * No bounds are applied here; GiftHandler.buyGift checks the balance before calling
	 * removeChips.
	 */
	public void addChips(long chips) {
		this.chips += chips;
	}

	public void removeChips(long chips) {
		this.chips -= chips;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void addGold(int gold) {
		this.gold += gold;
	}

	/**
	 * Stores only the status's byte value, which is what the status column and the active-product
	 * query compare.
	 */
	public void setStatus(Status status) {
		this.status = status.getValue();
	}

	/**
	 * Stored as a byte in the user_type column.
	 */
	public void setUserType(UserType type) {
		this.type = type.getValue();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isFacebookUser() {
		return facebookUser;
	}

	public void setFacebookUser(boolean facebookUser) {
		this.facebookUser = facebookUser;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public String getAvatarFileName() {
		return avatarFileName;
	}

	public void setAvatarFileName(String avatarFileName) {
		this.avatarFileName = avatarFileName;
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	public Date getDateRegistered() {
		return dateRegistered;
	}

	public void setDateRegistered(Date dateRegistered) {
		this.dateRegistered = dateRegistered;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public int getLostChipsCounter() {
		return lostChipsCounter;
	}

	public void incrementLostChipsCounter() {
		lostChipsCounter++;
	}

	/**
	 * @return the chips transferred today
	 */
	public int getDailyMoneyTransferCounter() {
		// A counter stamped on an earlier day reads as 0 even though the stored value is not reset
		// until the next update.
		return isToday(dailyMoneyTransferDate) ? dailyMoneyTransferCounter : 0;
	}

	/**
	 * Adds a transfer to today's counter; the counter restarts on a new day
	 */
	public void updateDailyMoneyTransferCounter(int amount) {
		// For example, 300 stored yesterday plus 200 today gives 200, and another 100 later today
		// gives 300; the date is stamped after summing.
		dailyMoneyTransferCounter = getDailyMoneyTransferCounter() + amount;
		dailyMoneyTransferDate = new Date();
	}

	/**
	 * The statistics counters below only grow; none are ever reset.
	 */
	public void incrementHandsPlayed() {
		handsPlayed++;
	}

	public void incrementHandsWonFold() {
		handsWonFold++;
	}

	public void incrementHandsWonShowdown() {
		handsWonShowdown++;
	}

	public void incrementSitNGoWon() {
		sitNGoWon++;
	}

	public Gift getActiveGift() {
		return activeGift;
	}

	public void setActiveGift(Gift activeGift) {
		this.activeGift = activeGift;
	}

	public Date getActiveGiftExpiration() {
		return activeGiftExpiration;
	}

	public void setActiveGiftExpiration(Date activeGiftExpiration) {
		this.activeGiftExpiration = activeGiftExpiration;
	}

	public UserAwards getUserAwards() {
		return userAwards;
	}

	public void setUserAwards(UserAwards userAwards) {
		this.userAwards = userAwards;
	}

	@Override
	public String toString() {
		// Lists identity, money and account flags; the password and the profile fields are left
		// out.
		return "UserData [dbId=" + dbId + ", email=" + email + ", nickname=" + nickname + ", chips=" + chips + ", gold="
				+ gold + ", guest=" + guest + ", facebookUser=" + facebookUser + "]";
	}
}
