/*
 * Holds one paper book's catalogue data, two growable lists of picture paths and up to three
 * related books. The picture lists can be filled one path at a time with the add methods or
 * replaced from a comma list with the set methods. Both kinds of method keep the count as the
 * index of the last filled slot and leave null after it. The join methods rely on that null when
 * they rebuild the comma list for storage.
 */
package com.soldelin.zalmevio;

import android.graphics.Bitmap;

import java.util.Arrays;

public class PaperBook
{
	/**
	 * Fixed at three slots; relatedCount is the next free slot, and getRelated treats slots from
	 * relatedCount on as absent.
	 */
	private PaperBook related[] = new PaperBook[3];
	int relatedCount = 0;
	private String title;
	private String author;
	private String publisher;
	private String coverImage;
	private String year;
	private String url;
	private boolean language;
	private String category;
	private String userId;
	private Integer id;
	private int autoSubId;
	private String desc;
	private String[] bigPictures;
	private String[] smallPictures;
	private Bitmap bitmap;
	/**
	 * Each count is the index of the last stored path, not the number of paths, so three paths
	 * give 2; the capacity fields track the array length.
	 */
	int bigPicturesCount;
	int bigPicturesCapacity;
	int smallPicturesCount;
	int smallPicturesCapacity;
	int bigPage;


	public PaperBook()
	{
		super();
	}

	public PaperBook(Integer id, String title, String author,
			String publisher, String coverImage, String year, boolean language,
			String category, String url, String userId, int autoSubId, String desc, int bigPage) 
	{
		this.id = id;
		this.title = title;
		this.author = author;
		this.publisher = publisher;
		this.coverImage = coverImage;
		this.year = year;
		this.url = url;
		this.language = language;
		this.category = category;
		this.userId = userId;
		this.autoSubId = autoSubId;
		this.desc = desc;
		this.bigPage = bigPage;
	}

	public PaperBook getRelated(int pos) 
	{
		if(related == null || pos >= relatedCount)
			return null;
		return related[pos];
	}
	
	public String getTitle() 
	{
		return title;
	}

	public void setBitmap(Bitmap bitmap) 
	{
		this.bitmap = bitmap;
	}
	public void addRelated(PaperBook book)
	{
		boolean ignore = false;
		// Scans the filled slots up to the first empty one; a book whose id equals an existing one
		// is ignored, with two null ids counting as equal, so at most three distinct books fit.
		for(int i = 0; i < related.length;i++)
		{
			if(related[i] == null)
			{
				break;
			}
			else if(related[i].getId() == null ? book.getId() == null : related[i].getId().equals(book.getId()))
			{
				ignore = true;
				break;
			}
		}
		if(!ignore)
		{
			related[relatedCount] = book;
			relatedCount++;
		}
	}
	public void setSmallPictures(String names)
	{
		if(this.smallPictures == null)
		{
			smallPictures = new String[20];
			this.smallPicturesCount = 0;
			this.smallPicturesCapacity = 20;
		}
		String[] pics = names.split(",");
		for(int i = 0; i < pics.length; i++)
		{
			smallPictures[i] = pics[i];
		}
		// Clears the slots past the new list so that joinSmallPictures, which stops at the first
		// null, never picks up paths left from an earlier, longer list.
		Arrays.fill(smallPictures, pics.length, smallPictures.length, null);
		// E.g. "a,b,c" fills slots 0 to 2 and sets the count to 2; the list must fit the current
		// array, which has twenty slots when first allocated.
		this.smallPicturesCount = pics.length - 1;
	}

	public Integer getId() 
	{
		return id;
	} 
	public void setBigPictures(String names)
	{
		if(this.bigPictures == null)
		{
			bigPictures = new String[20];
			this.bigPicturesCount = 0;
			this.bigPicturesCapacity = 20;
		}
		String[] pics = names.split(",");
		for(int i = 0; i < pics.length; i++)
		{
			bigPictures[i] = pics[i];
		}
		Arrays.fill(bigPictures, pics.length, bigPictures.length, null);
		this.bigPicturesCount = pics.length - 1;
	}
	public Integer getAutoSubId() 
	{
		return autoSubId;
	}
	public void addBigPicture(String path)
	{
		if(this.bigPictures == null)
		{
			bigPictures = new String[20];
			this.bigPicturesCount = 0;
			// The first path goes in slot 0, and the count stays 0.
			bigPictures[0] = path;
			this.bigPicturesCapacity = 20;
		}
		else
		{
			// The count moves to the slot for the new path, and when it reaches capacity the array
			// doubles: the 21st path makes the count 20 and the capacity 40, and it is stored at
			// index 20.
			bigPicturesCount++;
			if (bigPicturesCount == bigPicturesCapacity) 
			{
				int old = bigPicturesCapacity;
				bigPicturesCapacity *= 2;
				String[] temp = new String[this.bigPicturesCapacity];
				for(int i = 0; i < old; i++)
				{
					temp[i] = bigPictures[i];
				}
				bigPictures = temp;
				bigPictures[old] = path;
			}
			else
			{
				bigPictures[bigPicturesCount] = path;
			}
		}
	}

	public String getAuthor() 
	{
		return author;
	}

	public void addSmallPicture(String path)
	{
		if(this.smallPictures == null)
		{
			smallPictures = new String[20];
			this.smallPicturesCount = 0;
			smallPictures[0] = path;
			this.smallPicturesCapacity = 20;
		}
		else
		{
			smallPicturesCount++;
			if (smallPicturesCount == smallPicturesCapacity) 
			{
				int old = smallPicturesCapacity;
				smallPicturesCapacity *= 2;
				String[] temp = new String[this.smallPicturesCapacity];
				for(int i = 0; i < old; i++)
				{
					temp[i] = smallPictures[i];
				}
				smallPictures = temp;
				smallPictures[old] = path;
			}
			else
			{
				smallPictures[smallPicturesCount] = path;
			}
		}
	}

	public String getPublisher() 
	{
		return publisher;
	}

	public String getCoverImage() 
	{
		return coverImage;
	}

	public String getYear() 
	{
		return year;
	}

	public boolean getLanguage() 
	{
		return language;
	}

	public String getCategory() 
	{
		return category;
	}

	public String getUserId() 
	{
		return userId;
	}

	public String getUrl()
	{
		return url;
	}

	public String getDesc() 
	{
		return desc;
	}

	public Bitmap getBitmap() 
	{
		return bitmap;
	}
	public int getBigPage()
	{
		return this.bigPage;
	}
	
	/**
	 * Joins paths with commas up to the first empty slot, e.g. ["a","b",null] gives "a,b"; with an
	 * empty first slot, or no picture added at all, it returns "".
	 */
	public String joinBigPictures()
	{
		String result = "";
		if(bigPictures == null || bigPictures[0] == null)
			return "";
		result = bigPictures[0];
		for(int i = 1; i < bigPictures.length; i++)
		{
			if(bigPictures[i] == null)
				break;
			else
			{
				result = result + "," + bigPictures[i];
			}
		}
		return result;
	}
	
	/**
	 * Same rule as joinBigPictures, for the small pictures.
	 */
	public String joinSmallPictures()
	{
		String result = "";
		if(smallPictures == null || smallPictures[0] == null)
			return "";
		result = smallPictures[0];
		for(int i = 1; i < smallPictures.length; i++)
		{
			if(smallPictures[i] == null)
				break;
			else
			{
				result = result + "," + smallPictures[i];
			}
		}
		return result;
	}
}
