// Stands in for com.twitter.sdk.android.tweetcomposer.TweetComposer of Twitter Kit (no registry
// serves it): the composer kit, whose Builder hands the tweet text to a share screen (an
// ACTION_SEND intent) when shown.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

	public static class Builder {
		private Context context;
		private String text;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public void show() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			context.startActivity(intent);
		}
	}
}
