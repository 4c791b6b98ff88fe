package com.soldelin.zalmevio;

/**
 * Holds one stored picture: a book cover (key = user id) or a contents picture of a paper book
 * (key = the picture's index). The screens read the same three values under several names.
 */
public class CoverImage
{
	private Integer id;
	private String key;
	private byte[] bytes;

	public CoverImage(Integer id, String key, byte[] bytes)
	{
		this.id = id;
		this.key = key;
		this.bytes = bytes;
	}

	public Integer getId() {
		return id;
	}

	public Integer getBookId() {
		return id;
	}

	public String getUserId() {
		return key;
	}

	public String getPicId() {
		return key;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public byte[] getPicture() {
		return bytes;
	}

	public byte[] getBitmap() {
		return bytes;
	}

	public byte[] getPic() {
		return bytes;
	}

	public byte[] getImage() {
		return bytes;
	}
}
