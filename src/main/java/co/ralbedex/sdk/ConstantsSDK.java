/*
 * Holds the app's fixed package names, cache and token constants, and the server URLs that the
 * urls class fills in at run time. A caller picks development or production with
 * setDevelopmentEnvironment or setProductionEnvironment. Each one copies that environment's
 * domains into the shared static fields, then calls setRemoteUrls, which derives the remaining
 * URLs from them and from the calling app's package name. Until one of those setters runs, every
 * URL field in urls stays null.
 */
package co.ralbedex.sdk;

public class ConstantsSDK {

	
	public final static String STORE_PACKAGE_NAME = "co.ralbedex.reader";
	public final static String EDITOR_PACKAGE_NAME = "co.ralbedex.editor";
	public final static String SDK_PACKAGE_NAME = "co.ralbedex.sdk";
	public final static String IVERSE_CLIENT_AUTHORIZED_PACKAGE_NAME = "com.iversecomics.comicsplus.android";

	/**
	 * The marker may appear anywhere in the name, so any package containing it counts; null gives
	 * false.
	 */
	public static boolean isSingleComicApp(String packageName) {
		return (packageName!=null && packageName.contains("co.ralbedex.singlecomic"));
	}
	
	public static final class cache {

		/**
		 * Given in minutes, unlike the millisecond values next to it.
		 */
		public static final int GLOBAL_CACHEJSONDAO_CACHE_EXPIRATION_MINUTES = 1;

		/** Expiration of the cached URL images in milliseconds. **/
		public static final long GLOBAL_URLIMAGE_IMAGES_CACHE_MILLISECS = 60 * 60 * 1000; 

		public static final boolean NO_CACHE_BOOL = false;

		/**
		 * 60 * 1000 = 60,000 ms, one minute.
		 */
		protected static final long MINUTE_MILLISECS = 60 * 1000;
	}

	public static final class ion {

		public static final boolean ENABLE_SMART_SIZE = false;
	}

	public static final class urls {

		/**
		 * Shared mutable fields, written only by the environment setters and setRemoteUrls;
		 * readers see whatever the latest call set.
		 */
		public static String RALBEDEX_DOMAIN ;
		
		public static String RALBEDEX_STATIC_CONTENTS_DOMAIN ;
			

		public static String RALBEDEX_HTTP_URL ;

		public static String RALBEDEX_ANDROID_HTTP_URL ;

		public static String IVERSE_GATEWAY_COMICS_DOWNLOAD_REPOSITORY_URL;
		
		public static String COMICS_DOWNLOAD_REPOSITORY_URL;


		public static String JSONRPC_WEBSERVICE_URL;
		
		/** The Fileserver.static url. **/
		public static String FILESERVER_STATICS_URL;

		public static String VERIFY_PURCHASE_URL;

		public static void setDevelopmentEnvironment(String appName){
			
			// The four base fields must be assigned before setRemoteUrls, which reads them to
			// build the rest.
			RALBEDEX_DOMAIN = development.DEVELOPMENT_RALBEDEX_DOMAIN;
			RALBEDEX_STATIC_CONTENTS_DOMAIN = development.DEVELOPMENT_RALBEDEX_STATIC_CONTENTS_DOMAIN;
			RALBEDEX_HTTP_URL = development.DEVELOPMENT_RALBEDEX_HTTP_URL;
			RALBEDEX_ANDROID_HTTP_URL = development.DEVELOPMENT_RALBEDEX_ANDROID_HTTP_URL;
			
			setRemoteUrls(appName);

		}

		public static void setProductionEnvironment(String appName){
			
			RALBEDEX_DOMAIN = production.PRODUCTION_RALBEDEX_DOMAIN;
			RALBEDEX_STATIC_CONTENTS_DOMAIN = production.PRODUCTION_RALBEDEX_STATIC_CONTENTS_DOMAIN;
			RALBEDEX_HTTP_URL = production.PRODUCTION_RALBEDEX_HTTP_URL;
			RALBEDEX_ANDROID_HTTP_URL = production.PRODUCTION_RALBEDEX_ANDROID_HTTP_URL;
			
			setRemoteUrls(appName);

		}

		/**
		 * Chooses the controller path segment from the package name. An unknown name throws
		 * IllegalStateException before any field below is changed, so the earlier values stay in
		 * place.
		 */
		protected static void setRemoteUrls(String appName) {
			
			if(ConstantsSDK.IVERSE_CLIENT_AUTHORIZED_PACKAGE_NAME.equals(appName)){
				JSONRPC_WEBSERVICE_URL = RALBEDEX_ANDROID_HTTP_URL + "comicsapp/" + urls.iverse_gateway.WEB_SERVICE_CONTROLLER_FILE+"/ws/%1$s/%2$s/%3$s/jsonrpc2";
			}else if(ConstantsSDK.STORE_PACKAGE_NAME.equals(appName)){
				// The result keeps three positional placeholders for String.format; for the store
				// package the Android base URL is followed by
				// comicsapp/app/ws/%1$s/%2$s/%3$s/jsonrpc2.
				JSONRPC_WEBSERVICE_URL = RALBEDEX_ANDROID_HTTP_URL + "comicsapp/" + urls.store.WEB_SERVICE_CONTROLLER_FILE+"/ws/%1$s/%2$s/%3$s/jsonrpc2";
			}else if(ConstantsSDK.EDITOR_PACKAGE_NAME.equals(appName)){
				JSONRPC_WEBSERVICE_URL = RALBEDEX_ANDROID_HTTP_URL + "comicsapp/" + urls.editor.WEB_SERVICE_URL_FILE+"/ws/%1$s/%2$s/%3$s/jsonrpc2";
			}else if(ConstantsSDK.isSingleComicApp(appName)){
				JSONRPC_WEBSERVICE_URL = RALBEDEX_ANDROID_HTTP_URL + "comicsapp/" + urls.singlecomic.WEB_SERVICE_URL_FILE+"/ws/%1$s/%2$s/%3$s/jsonrpc2";
			}
			else {
				throw new IllegalStateException("UnAuthorized client!");
			}
			
			FILESERVER_STATICS_URL  = RALBEDEX_STATIC_CONTENTS_DOMAIN;

			// Ends with "?" so callers append the query string directly.
			VERIFY_PURCHASE_URL = "https://" + RALBEDEX_DOMAIN + "/verify_google_purchase.php?";

			// Always built with the store controller, whichever app called, and the iverse
			// download URL is then set to the same value.
			COMICS_DOWNLOAD_REPOSITORY_URL = RALBEDEX_ANDROID_HTTP_URL + "comicsapp/" + urls.store.WEB_SERVICE_CONTROLLER_FILE+"/getDinamicComicFile";

			IVERSE_GATEWAY_COMICS_DOWNLOAD_REPOSITORY_URL = COMICS_DOWNLOAD_REPOSITORY_URL;
			
		}

		public static final class development {
			public final static String DEVELOPMENT_RALBEDEX_DOMAIN = "dev.comicsapp.example";
			public final static String DEVELOPMENT_RALBEDEX_STATIC_CONTENTS_DOMAIN = "https://dev.comicsapp.example";
			public final static String DEVELOPMENT_RALBEDEX_HTTP_URL = "https://" + DEVELOPMENT_RALBEDEX_DOMAIN +"/";
			public final static String DEVELOPMENT_RALBEDEX_ANDROID_HTTP_URL = "https://dev-android.comicsapp.example/";
		}

		public static final class production {
			public final static String PRODUCTION_RALBEDEX_DOMAIN = "comicsapp.example";
			public final static String PRODUCTION_RALBEDEX_STATIC_CONTENTS_DOMAIN = "https://comicsapp.example";
			/* built from the domain current when this class is first loaded */
			public final static String PRODUCTION_RALBEDEX_HTTP_URL = "https://" + urls.RALBEDEX_DOMAIN + ":443/";
			public final static String PRODUCTION_RALBEDEX_ANDROID_HTTP_URL = "https://android." + urls.RALBEDEX_DOMAIN + ":443/";
		}

		public static final class editor {
			public final static String WEB_SERVICE_URL_FILE = "editor";
		}

		public static final class singlecomic {
			public final static String WEB_SERVICE_URL_FILE = "singlecomic";
		}

		public static final class store {
			public final static String WEB_SERVICE_CONTROLLER_FILE = "app";
		}

		public static final class iverse_gateway {
			public final static String WEB_SERVICE_CONTROLLER_FILE = "iverse_gateway";
		}

	}

	public static final class jsonrpc {

		public static final class tokens {

			public final static String ANONYMOUS_USER_TOKEN_FOR_PUBLIC_URLS = "anonymous_user";

			public final static String ANDROID_CLIENT_WEB_SERVICE_TOKEN = "androidclient";
		}
	}
}
