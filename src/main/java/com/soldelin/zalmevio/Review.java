/*
 * Holds one book review for display. The constructor takes all six values at once, and the getters
 * expose only the title, content, reviewer name and rating, with no setters.
 */
package com.soldelin.zalmevio;

/**
 * One review of a book as returned by the server.
 */
public class Review {
	private int bookId;
	private String title;
	private String content;
	private String reviewerName;
	private String email;
	private int rating;

	public Review(int bookId, String title, String content, String reviewerName,
			String email, int rating) {
		this.bookId = bookId;
		this.title = title;
		this.content = content;
		this.reviewerName = reviewerName;
		this.email = email;
		this.rating = rating;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReviewerName() {
		return reviewerName;
	}

	public int getRating() {
		return rating;
	}
}
