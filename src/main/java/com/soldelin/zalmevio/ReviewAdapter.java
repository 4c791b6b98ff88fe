/*
 * Turns parallel arrays of review titles, contents, reviewer names and integer ratings into list
 * rows, one row per position. The constructor hands only the titles array to ArrayAdapter, so the
 * row count comes from titles and the other arrays are read at the same index. For each position
 * getView inflates the given layout, fills three text views, and sets five star images from that
 * row's rating.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//an adapter class to display reviews
public class ReviewAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	/**
	 * Parallel to titles: entry i belongs to row i, so this array and contents and ratings need at
	 * least as many entries as titles, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private final String[] reviewerNames;
	private final String[] contents;
	private final String[] titles;
	
	/**
	 * One rating per row; only values above 0 and up to 5 light any star.
	 */
	private final int[] ratings;
	private int layoutId;

	public ReviewAdapter(Activity activity, String[] titles, String[] contents,
			String[] reviewerNames, int[] ratings,
			int layoutId) {
		// Only titles reaches ArrayAdapter, so its length sets how many rows the list asks for.
		super(activity, layoutId, titles);
		this.activity = activity;
		this.titles = titles;
		this.contents = contents;
		this.reviewerNames = reviewerNames;
		this.ratings = ratings;
		this.layoutId = layoutId;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflating with a null parent means the list's layout parameters are not applied, and the
		// attachToRoot flag has no effect.
		View rowView = inflater.inflate(layoutId, null, true);
		
		TextView reviewerName = (TextView) rowView
				.findViewById(R.id.display_name_review);
		reviewerName.setText(reviewerNames[position]);

		TextView title = (TextView) rowView
				.findViewById(R.id.title_review);
		title.setText(titles[position]);
		
		TextView content = (TextView) rowView
				.findViewById(R.id.content_review);
		content.setText(contents[position]);

		ImageView star1 = (ImageView) rowView.findViewById(R.id.star1);
		ImageView star2 = (ImageView) rowView.findViewById(R.id.star2);
		ImageView star3 = (ImageView) rowView.findViewById(R.id.star3);
		ImageView star4 = (ImageView) rowView.findViewById(R.id.star4);
		ImageView star5 = (ImageView) rowView.findViewById(R.id.star5);
		
	
		// The rating picks which of the five branches below runs, one branch per unit from 0 to 5.
		int rating = ratings[position];
		
		// Every star starts empty, so stars past the rating stay empty and a rating of 0 or less,
		// or above 5, shows five empty stars.
		star1.setImageResource(R.drawable.empty_star);
		star2.setImageResource(R.drawable.empty_star);
		star3.setImageResource(R.drawable.empty_star);
		star4.setImageResource(R.drawable.empty_star);
		star5.setImageResource(R.drawable.empty_star);
		
		// In each branch all stars below the current unit are set full, and the star for that unit
		// gets a quarter, half, three-quarter or full image by how far the rating reaches into it.
		// For example a rating of 3 enters the 2-to-3 branch, passes none of the 2.25, 2.5 and
		// 2.75 tests, and sets star3 full, leaving stars 4 and 5 empty.
		if(rating > 0 && rating <=1)
		{
			if(rating <= 0.25)
			 {
			  star1.setImageResource(R.drawable.quarter_star);
			 }
			else if(rating <= 0.5)
			{
				star1.setImageResource(R.drawable.half_star);
				
			}
			else if(rating <= 0.75)
			{
				star1.setImageResource(R.drawable.three_quarter_star);
				
			}
			else
		   {
			star1.setImageResource(R.drawable.full_star);
			
		   }
		}
		else if(rating >1 && rating <=2)
		{
			star1.setImageResource(R.drawable.full_star);
			if(rating <= 1.25)
			 {
			  star2.setImageResource(R.drawable.quarter_star);
			 }
			else if(rating <= 1.5)
			{
				star2.setImageResource(R.drawable.half_star);
				
			}
			else if(rating <= 1.75)
			{
				star2.setImageResource(R.drawable.three_quarter_star);
				
			}
			else
		   {
				star2.setImageResource(R.drawable.full_star);
			
		   }
		}
		else if(rating >2 && rating <=3)
		{
			star1.setImageResource(R.drawable.full_star);
			star2.setImageResource(R.drawable.full_star);
			if(rating <= 2.25)
			 {
			  star3.setImageResource(R.drawable.quarter_star);
			 }
			else if(rating <= 2.5)
			{
				star3.setImageResource(R.drawable.half_star);
				
			}
			else if(rating <= 2.75)
			{
				star3.setImageResource(R.drawable.three_quarter_star);
				
			}
			else
		   {
				star3.setImageResource(R.drawable.full_star);
			
		   }
		}
		else if(rating >3 && rating <=4)
		{
			star1.setImageResource(R.drawable.full_star);
			star2.setImageResource(R.drawable.full_star);
			star3.setImageResource(R.drawable.full_star);
			if(rating <= 3.25)
			 {
			  star4.setImageResource(R.drawable.quarter_star);
			 }
			else if(rating <= 3.5)
			{
				star4.setImageResource(R.drawable.half_star);
				
			}
			else if(rating <= 3.75)
			{
				star4.setImageResource(R.drawable.three_quarter_star);
				
			}
			else
		   {
				star4.setImageResource(R.drawable.full_star);
			
		   }
		}
		else if(rating >4 && rating <=5)
		{
			// In this last branch a rating of 5 ends with all five stars full.
			star1.setImageResource(R.drawable.full_star);
			star2.setImageResource(R.drawable.full_star);
			star3.setImageResource(R.drawable.full_star);
			star4.setImageResource(R.drawable.full_star);
			if(rating <= 4.25)
			 {
			  star5.setImageResource(R.drawable.quarter_star);
			 }
			else if(rating <= 4.5)
			{
				star5.setImageResource(R.drawable.half_star);
				
			}
			else if(rating <= 4.75)
			{
				star5.setImageResource(R.drawable.three_quarter_star);
				
			}
			else
		   {
				star5.setImageResource(R.drawable.full_star);
			
		   }
		}
			
		return rowView;

	}

}
