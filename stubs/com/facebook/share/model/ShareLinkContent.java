package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent (not served here): the link to share, built by
 * its Builder. The share and message screens get it in the EXTRA_* extras of their intent.
 */
public class ShareLinkContent {

	public static final String EXTRA_TITLE = "com.facebook.share.title";
	public static final String EXTRA_DESCRIPTION = "com.facebook.share.description";
	public static final String EXTRA_IMAGE_URL = "com.facebook.share.imageUrl";
	public static final String EXTRA_CONTENT_URL = "com.facebook.share.contentUrl";
	public static final String EXTRA_QUOTE = "com.facebook.share.quote";

	private final String title;
	private final String description;
	private final Uri imageUrl;
	private final Uri contentUrl;
	private final String quote;

	private ShareLinkContent(Builder builder) {
		title = builder.title;
		description = builder.description;
		imageUrl = builder.imageUrl;
		contentUrl = builder.contentUrl;
		quote = builder.quote;
	}

	/** Puts the content into the intent of the screen that shares it. */
	public void writeTo(Intent intent) {
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_DESCRIPTION, description);
		intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
		intent.putExtra(EXTRA_CONTENT_URL, contentUrl);
		intent.putExtra(EXTRA_QUOTE, quote);
	}

	public static class Builder {
		private String title;
		private String description;
		private Uri imageUrl;
		private Uri contentUrl;
		private String quote;

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
