/*
 * Holds the analytics section lists for each screen and post action. The screen lists are fixed
 * static arrays shared by every caller. The builder methods return a new array on each call, with
 * the given text as the last element.
 */
package com.evmelia.stylexstyle.utils;

/**
 * Section lists for AdmsTrackingHelper.track. Each list serves as both the section hierarchy
 * and the page name, and the helper puts {"sg", "styleXstyle", "mobileandroid"} in front of it.
 * The lists that take a text end with it (the searched text or the post's caption).
 */
public class AdmsConstants {

	public static class Home {
		public static final String[] TRENDING = {"home", "trending"};
		public static final String[] FOLLOWING = {"home", "following"};
	}

	public static class FindALook {
		public static final String[] HOME = {"findalook", "home"};

		/**
		 * A new array is built on every call, so a null text just gives a null last element. For
		 * example, search("red dress") gives {"findalook", "search", "red dress"}.
		 */
		public static String[] search(String text) {
			return new String[] {"findalook", "search", text};
		}
	}

	public static class LooksILike {
		public static final String[] HOME = {"looksilike", "home"};
	}

	public static class SearchUser {
		public static final String[] HOME = {"searchuser", "home"};

		public static String[] search(String text) {
			return new String[] {"searchuser", "search", text};
		}
	}

	public static class Registration {
		public static final String[] SIGN_UP = {"registration", "signup"};
		public static final String[] CONFIRMATION = {"registration", "confirmation"};
	}

	public static class PostALook {
		public static final String[] TAG_THIS_LOOK = {"postalook", "tagthislook"};
		public static final String[] USE_URL = {"postalook", "useurl"};
		public static final String[] NAME_AND_PRICE = {"postalook", "nameandprice"};
		public static final String[] POST_PAGE = {"postalook", "post"};
		public static final String[] FACEBOOK_SHARE = {"postalook", "facebookshare"};
		public static final String[] INSTAGRAM_SHARE = {"postalook", "instagramshare"};
	}

	/** Actions on one post; the caption names the post. */
	public static class Photo {
		/**
		 * Every Photo builder puts its action word second and the caption third. For example,
		 * like("Pink dress") gives {"photo", "like", "Pink dress"}.
		 */
		public static String[] like(String caption) {
			return new String[] {"photo", "like", caption};
		}

		public static String[] comment(String caption) {
			return new String[] {"photo", "comment", caption};
		}

		public static String[] shareFb(String caption) {
			return new String[] {"photo", "sharefacebook", caption};
		}

		public static String[] shareTwitter(String caption) {
			return new String[] {"photo", "sharetwitter", caption};
		}

		public static String[] shareWhatsapp(String caption) {
			return new String[] {"photo", "sharewhatsapp", caption};
		}

		public static String[] copyUrl(String caption) {
			return new String[] {"photo", "copyurl", caption};
		}
	}
}
