/*
 * JPA entity holding a user's invite awards: per-day e-mail and Facebook counters that reset when
 * the recorded day is not today, plus a running chip total. UserData points back to it through
 * mappedBy, so this side owns the user_id link.
 */
package com.ixvario.pokervelvet.dao.entity;

import com.ixvario.pokervelvet.dao.Model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Awards a user got for inviting friends: today's e-mail and Facebook counters and the total chips
 */
@Entity
@Table(name = "user_awards")
public class UserAwards implements Model {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Owning side of the one-to-one link; UserData.userAwards is mapped by this field.
	 */
	@OneToOne
	@JoinColumn(name = "user_id")
	private UserData user;

	/**
	 * Both counters count only the day of counterUpdated; readers must check getCounterUpdated
	 * before trusting them.
	 */
	@Column(name = "email_awards")
	private int emailAwards;

	@Column(name = "facebook_awards")
	private int facebookAwards;

	/**
	 * A long total that only grows; addToTotalAwardedInvites adds the chips of each award.
	 */
	@Column(name = "total_awarded_invites")
	private long totalAwardedInvites;

	/** the day the counters count */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "counter_updated")
	private Date counterUpdated;

	public UserAwards() {
	}

	/**
	 * counterUpdated is still null here, so isToday returns false, the counters reset to 0 and one
	 * is then counted; the chips Integer is unboxed, so null would throw.
	 */
	public UserAwards(UserData user, boolean viaFacebook, Integer chips) {
		this.user = user;
		incrementInviteAwards(viaFacebook);
		addToTotalAwardedInvites(chips);
	}

	/**
	 * Counts one more award of today; the counters restart on a new day
	 */
	public void incrementInviteAwards(boolean viaFacebook) {
		// For example, with facebookAwards 3 stamped yesterday, a new Facebook award today resets
		// both counters and then sets facebookAwards to 1.
		if (!UserData.isToday(counterUpdated)) {
			emailAwards = 0;
			facebookAwards = 0;
		}
		if (viaFacebook) {
			facebookAwards++;
		} else {
			emailAwards++;
		}
		// Stamped after counting, so the next call in the same day keeps adding to the counters.
		counterUpdated = new Date();
	}

	/**
	 * An int is added to a long, so the total can grow past the int range.
	 */
	public void addToTotalAwardedInvites(int chips) {
		totalAwardedInvites += chips;
	}

	public int getEmailAwards() {
		return emailAwards;
	}

	public int getFacebookAwards() {
		return facebookAwards;
	}

	public Date getCounterUpdated() {
		return counterUpdated;
	}

	@Override
	public String toString() {
		return "UserAwards [emailAwards=" + emailAwards + ", facebookAwards=" + facebookAwards + ", totalAwardedInvites="
				+ totalAwardedInvites + ", counterUpdated=" + counterUpdated + "]";
	}
}
