/*
 * Room entity for one row of the BookShelf table: a shelf id with its downloaded checksum, access
 * token, subscription status and subscription start and expiry dates. Room reads and writes the
 * private fields through the paired getters and setters, as BookShelfDao_Impl does when it binds
 * and maps rows.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class BookShelf {

	public String getBookShelfId() {
		return BookShelfId;
	}

	public void setBookShelfId(String bookShelfId) {
		BookShelfId = bookShelfId;
	}

	public String getDownloadedChecksum() {
		return DownloadedChecksum;
	}

	public void setDownloadedChecksum(String downloadedChecksum) {
		DownloadedChecksum = downloadedChecksum;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	public int getSubscriptionStatus() {
		return SubscriptionStatus;
	}

	public void setSubscriptionStatus(int subscriptionStatus) {
		SubscriptionStatus = subscriptionStatus;
	}

	public String getSubscriptionExpiryDate() {
		return SubscriptionExpiryDate;
	}

	public void setSubscriptionExpiryDate(String subscriptionExpiryDate) {
		SubscriptionExpiryDate = subscriptionExpiryDate;
	}

	public String getSubscriptionStartDate() {
		return SubscriptionStartDate;
	}

	public void setSubscriptionStartDate(String subscriptionStartDate) {
		SubscriptionStartDate = subscriptionStartDate;
	}

	/**
	 * Primary key and NonNull, so each shelf id appears at most once and a second insert with the
	 * same id fails.
	 */
	@PrimaryKey
	@NonNull
	private String BookShelfId;
	private String DownloadedChecksum;
	private String AccessToken;
	private int SubscriptionStatus;
	private String SubscriptionExpiryDate;
	private String SubscriptionStartDate;


}
