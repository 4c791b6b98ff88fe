/*
 * Holds one book's catalogue data, reading position and cover as they pass between the shelf
 * adapter and BooksDao, which copies the fields into table rows. The long constructor carries full
 * metadata for storage, while the short one carries only id, title, author and raw cover bytes.
 * Both start reading at page 1 and chapter 0 with the resume flag cleared. Readers later move the
 * position through the setters and toggle resume with markResumed and clearResume.
 */
package com.soldelin.zalmevio;

import android.graphics.Bitmap;

import java.util.Date;

public class Book
{
	public Book() {	}
	public Book(Integer id, String title, String author, String password, String cover
	, Date date, boolean arabic, String url, String format, String userId, String fileName
	, int autoSub, String expiry, String description)
	{
		this.id = id;
		this.title = title;
		this.author = author;
		this.password = password;
		this.coverImage = cover;
		this.date = date;
		this.itemFormat = format;
		this.arabic = arabic;
		this.url = url;
		this.userId = userId;
		this.fileName = fileName;
		lastPage = 1;
		lastChap = 0;
		resume = false;
		idAutoSub = autoSub;
		this.expiry = expiry;
		this.description = description;
	}
	/**
	 * Every other field keeps its default, so userId, fileName, date and the other strings are
	 * null and idAutoSub is 0. BooksDao formats the date and needs a non-null file name, so books
	 * built here suit display only.
	 */
	public Book(Integer id, String title, String author, byte[] cover)
	{
		this.id = id;
		this.title = title;
		this.author = author;
		this.coverBytes = cover;
		lastPage = 1;
		lastChap = 0;
		resume = false;
	}
	// Getters / Setters
	public String getTitle() {
		return title;
	}
	
	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public Integer getId() {
		return id;
	}
	
	public void setLastChap(int lastChap) {
		this.lastChap = lastChap;
	}

	/**
	 * Boxes the primitive idAutoSub, so the result is never null, unlike getId.
	 */
	public Integer getIdAutoSub() {
		return idAutoSub;
	}

	public String getAuthor() {
		return author;
	}

	public String getPassword() {
		return password;
	}

	public String getCoverImage() {
		return coverImage;
	}
	public Date getDate() {
		return date;
	}

	public boolean isArabic() {
		return arabic;
	}

	public String getUrl() {
		return url;
	}
	public String getFileName() {
		return fileName;
	}

	public String getUserId() {
		return userId;
	}
	
	public String getItemFormat() {
		return itemFormat;
	}
	
	public String getExpiry() {
		return expiry;
	}
	
	public String getDescription() {
		return description;
	}

	public Bitmap getCover() {
		return cover;
	}
	
	public int getLastPage() {
		return lastPage;
	}

	public int getLastChap() {
		return lastChap;
	}

	public void markResumed()
	{
		resume = true;
	}
	
	public boolean isResume()
	{
		return resume;
	}
	
	public void clearResume()
	{
		resume = false;
	}
	
	public byte[] getCoverBytes() {
		return coverBytes;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	private Integer id;
	private String author;
	/**
	 * Cover as a stored string that ShelfAdapter turns into an image file name; it is separate
	 * from the decoded Bitmap in cover and the raw bytes in coverBytes.
	 */
	private String coverImage;
	private Date date;
	private String url;
	private String title;
    private String password;
    private String itemFormat;
    private Bitmap cover;
    private boolean arabic;
    private String userId;
    private String fileName;
    private int lastPage;
    private int lastChap;
    private boolean resume;
    private int idAutoSub;
    private String expiry;
    private String description;
    private byte[] coverBytes;
    private String downloadUrl;
}
