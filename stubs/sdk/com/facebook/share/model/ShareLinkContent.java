/*
 * Holds only quote, image and link; the SDK's ShareLinkContent also inherits hashtag and place
 * fields.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with a quote and an image.
 */
public final class ShareLinkContent {
	private final String quote;
	private final Uri imageUrl;
	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		quote = builder.quote;
		imageUrl = builder.imageUrl;
		contentUrl = builder.contentUrl;
	}

	public String getQuote() {
		return quote;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public static class Builder {
		private String quote;
		private Uri imageUrl;
		private Uri contentUrl;

		public Builder setQuote(String quote) {
			this.quote = quote;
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

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
