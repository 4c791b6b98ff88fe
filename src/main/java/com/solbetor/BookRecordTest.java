package com.solbetor;

import junit.framework.TestCase;

public class BookRecordTest extends TestCase {

	int rating;
	String title;
	String author;
	String id;
	String imagePath;

	public String getTitle() {
		return title;
	}

	public void setBook(String id, String title, String imagePath,
			String author, int rating) {
		this.id = id;
		this.title = title;
		this.author = author;
		this.imagePath = imagePath;
		this.rating = rating;
	}

	public String getAuthor() {
		return author;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getRating() {
		return rating;
	}
}
