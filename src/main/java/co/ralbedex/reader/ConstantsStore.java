/*
 * Groups the app's shared constants into static nested holder classes: keys for intents,
 * preferences and notifications, file names for cached web service results, storage paths,
 * analytics event names, account identifiers and service keys. Callers read the fields directly,
 * as StoreReaderActivity does with the analytics names. Every field except build.buildType is
 * final. That one is a mutable static that defaults to BuildType.PRODUCTION, so a change made
 * anywhere in the process is seen by every later read.
 */
package co.ralbedex.reader;

import co.ralbedex.sdk.BuildType;

/**
 * Contains all constants developers store. Usually Private keys (third parts) and
 * the environment the app is built against.
 *
 */
public class ConstantsStore {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	
	public static final class dates{
		
		/**
		 * The pattern is day, then month, then a four-digit year, separated by slashes. In Java
		 * date patterns uppercase MM means month and lowercase mm means minutes, so the case
		 * matters.
		 */
		public static final String RELEASEDATE_DATEFORMAT = "dd/MM/yyyy";
	}
	
	public static final class flurry{
		//api key from flurry analytics
		public static final String RALBEDEX_READER_API_KEY = "YOUR_FLURRY_API_KEY";
	}
	
	public static final class account{
		/**
		 * This value and AUTHTOKEN_TYPE are the same literal, which is also the package name of
		 * this class.
		 */
		public final static String ACCOUNT_TYPE = "co.ralbedex.reader";
	    public final static String AUTHTOKEN_TYPE = "co.ralbedex.reader";
	    /**
	     * This is the request code for an account picker result. Android hands it back unchanged
	     * with the result, so it must differ from any other request code the same activity uses,
	     * or the results get mixed up.
	     */
	    public final static int PICK_ACCOUNT_REQUEST = 1;
	}
	
	public static final class licenses{
		
		public static final String GOOGLE_RSA_BASE64_LICENSE = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
		
	}

	public static final class webservicecaches {
		/**
		 * This entry is null, not a file name, unlike every other entry here, so any code that
		 * takes one of these names has to treat null as its own case.
		 */
		public static final String NO_CACHE = null;
		
		/**
		 * Each name from here down is a distinct file name ending in .cser. Two calls sharing one
		 * name would read and write the same cached file.
		 */
		public static final String GET_HIGHLIGHTS_COMICS_CACHE = "getHightLightComics.cser";
		
		public static final String GET_ALL_SERIES_CACHE = "getAllSeries.cser";
		
		public static final String GET_COMIC_GENRES_CACHE = "getComicGenres.cser";
		
		public static final String GET_FAVOURITES_COMICS_CACHE = "getFavourites.cser";
		
		public static final String GET_FREE_COMICS_CACHE = "getFreeComics.cser";
		
		public static final String GET_NEW_COMICS_CACHE = "getNewComics.cser";
		
		public static final String GET_PUBLISHERS_CACHE = "getPublishers.cser";
		
		public static final String GET_SERIES_FROM_GENRE_CACHE = "getSeriesFromGenre.cser";
		
		public static final String GET_SERIES_FROM_PUBLISHER_CACHE = "getSeriesFromPublisher.cser";
		
		public static final String GET_STATIC_COMICS_CACHE = "getStaticComics.cser";
		
		public static final String SEARCH_CACHE = "search.cser";
		
	}
	
	/**
	 * Zips & Comic folder root
	 *
	 */
	public static final class sdpaths {
		
		/**
		 * These are three relative paths with no leading slash. The two subfolders are built by
		 * concatenation, so they stay under APP_DATA_DIRECTORY if its value changes, and they
		 * remain compile-time constants.
		 */
		public static final String APP_DATA_DIRECTORY = "vsbs_dta",
				COMICS_APP_DATA_DIRECTORY = APP_DATA_DIRECTORY+"/comics",
				ZIPS_APP_DATA_DIRECTORY = APP_DATA_DIRECTORY+"/zips";
		
		/**
		 * This path is also built on APP_DATA_DIRECTORY and places the log file in a logs
		 * subfolder beside comics and zips.
		 */
		public static final String APP_LOG_FILE_FILEPATH = APP_DATA_DIRECTORY + "/logs/vb.log";
		
	}
	
	
	
	/**
	 * Contains Building options
	 * ie. build type ({@link BuildType}).
	 *
	 */
	public static final class build{
		
		/**
		 * Default is {@link BuildType#PRODUCTION}.
		 */
		public static BuildType buildType = BuildType.PRODUCTION;
	}
	
	
	/**
	 * Reference to Android Cloud Messaging Credentials
	 *
	 */
	
	public static class pushNotification{
		
		
		public static class gcm{
		
			public static final String SENDER_ID_PROJECT_NUMBER_ON_GOOGLE_CONSOLE = "YOUR_GCM_SENDER_ID"; 
		}
	}
	
	/**
	 * These are keys for intent extras. Every value equals its field name, so no two keys collide
	 * as long as the field names differ.
	 */
	public static final class intentKeys{
		
		public static final String USER_OBJECT = "USER_OBJECT";
		public static final String PUBLISHER_OBJECT = "PUBLISHER_OBJECT";
		public static final String COMIC_OBJECT = "COMIC_OBJECT";
		public static final String COMIC_GENRE_OBJECT = "COMIC_GENRE_OBJECT";
		public static final String COMIC_PREVIEW_OBJECT = "COMIC_PREVIEW_OBJECT";
		public static final String SEARCH_QUERY_STRING = "SEARCH_QUERY_STRING";
		public static final String ACCOUNTS_ERROR_MESSAGE = "ACCOUNTS_ERROR_MESSAGE";
		
		public static final String FAKE_GENRE_STRING_ID = "FAKE_GENRE_STRING_ID";
		
		public static final String ERROR_EXCEPTION_KEY = "ERROR_EXCEPTION_KEY";
		
		public static final String ERROR_MESSAGE_KEY = "ERROR_MESSAGE_KEY";
	}
	/**
	 * Contains key of data put to preferences of application.
	 *
	 */
	public static final class preferences{
		
		public static final String GCM_DEVICE_REGISTRATION_ID = "GCM_DEVICE_REGISTRATION_ID"; 

		public static final String APP_PACKAGE_LAST_MODIFIED_DATE_LONG = "APP_PACKAGE_LAST_MODIFIED_DATE_LONG";
		
		public static final String APP_INT_LAST_CODE_VERSION_INSTALLED = "APP_INT_LAST_CODE_VERSION_INSTALLED";
		
		public static final String APP_TO_BE_UPGRADED_BOOL = "APP_TO_BE_UPGRADED_BOOL";
		
		public static final String DEEPLINK_COMIC_ID = "DEEPLINK_COMIC_ID";
		
		/**
		 * Unlike the other preference keys, this value does not repeat its field name: the stored
		 * key is the short string account.
		 */
		public static final String ACCOUNT_IN_USE_KEY = "account";
	}
	
	/**
	 * Contains type of possible notifications,
	 * specifying how to handle those kind of notifications
	 *
	 */
	public static final class notificationtypes{
		
		/**
		 * As with the intent keys, each value equals its field name, so the three types stay
		 * distinct.
		 */
		public static final String COMIC_READY_TO_READ_NOTIFICATION = "COMIC_READY_TO_READ_NOTIFICATION";
		public static final String RELEASED_NEW_COMIC_NOTIFICATION_TAG = "RELEASED_NEW_COMIC_NOTIFICATION_TAG";
		public static final String GENERIC_HOME_NEWS_NOTIFICATION_TAG = "GENERIC_HOME_NEWS_NOTIFICATION_TAG";
	}
	
	
	/**
	 * These are event names for analytics. The string values, not the field names, are what gets
	 * passed when tracking, as StoreReaderActivity does with GENERIC_SHARE_CLICK, DOUBLE_TAP_EVENT
	 * and BACK_TO_HOME_STORE_CLICK.
	 */
	public static final class analitycs{
		
		public static final class actions{
			
			public static final String HIGHLIGHTS_ITEM_CLICK = "HighlightItemClick";
			
			public static final String PREVIEW_COMIC_CLICK = "PreviewComicClick";	
			
			public static final String SEE_ALL_NEW_COMICS_CLICK = "SeeAllNewComicsClick";	
			
			public static final String SEE_ALL_SERIES_CLICK = "SeeAllSeriesClick";	
			
			public static final String SEE_ALL_FREE_CLICK = "SeeAllFreeClick";
			
			public static final String DOWNLOAD_COMIC_CLICK = "DownloadComicClick";	
			
			public static final String READ_COMIC_CLICK = "ReadComicClick";
			
			public static final String DELETE_COMIC_CLICK = "DeleteComicClick";
			
			public static final String SINGLE_COMIC_PAGE_OPENED = "SinglePageOpened";	
			
			public static final String FREE_COMIC_BUY_CLICK = "FreeComicBuyClick";	
			
			public static final String NOT_FREE_COMIC_BUY_CLICK = "NotFreeComicBuyClick";
			
			public static final String NOT_FREE_COMIC_BUY_PURCHASED = "NOT_FREE_COMIC_BUY_PURCHASED";
			
			public static final String READ_ALL_TEXT_COMIC_DESCRIPTION_CLICK = "ReadAllTextComicDescriptionClick";
			
			public static final String READ_ALL_TEXT_SERIES_DESCRIPTION_CLICK = "ReadAllTextSeriesDescriptionClick";
			
			public static final String SET_AS_FAVOURITE_CLICK = "setAsFavouriteClick";
			
			public static final String DOUBLE_TAP_EVENT = "DoubleTapEvent";
			
			public static final String GENERIC_SHARE_CLICK = "GenericShareClick";
			
			public static final String SEARCH_REQUESTED = "SearchRequested";
			
			public static final String BACK_TO_HOME_STORE_CLICK = "BackToHomeStoreClick";
			
		}
	}
}
