/*
 * Plain holder for one book's id, title, image name, meaning and rating. setBook assigns all five
 * at once, and the getters return them unchanged, or null and zero before any setBook call.
 */
package com.solbetor;

import junit.framework.TestCase;

public class BookRecordTest extends TestCase {

	int rating;
	String title;
	String meaning;
	String id;
	String imageName;

	public String getTitle() {
		return title;
	}

	/**
	 * Argument order differs from field order: imageName comes third and meaning fourth.
	 */
	public void setBook(String id, String title, String imageName,
			String meaning, int rating) {
		this.id = id;
		this.title = title;
		this.meaning = meaning;
		this.imageName = imageName;
		this.rating = rating;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getImageName() {
		return imageName;
	}

	public int getRating() {
		return rating;
	}
}
