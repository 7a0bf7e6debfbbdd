/*
 * Holds the SDK's process-wide state in static fields: the build type, a log4j logger and the
 * default Ion instance. setBuildType has to be called before init, because init reads buildType
 * once to choose development or production URLs in ConstantsSDK.urls. init runs its steps in a
 * fixed order: installation monitor, SD folders, log file, server URLs, then Ion. If any step
 * throws, the later ones are not done, and getLogger and getIonInstance keep returning null.
 */
package co.ralbedex.sdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import co.ralbedex.sdk.download.sd.SDContentManager;

import com.cylenix.apps.installation.InstallationAppDirStatusMonitor;
import com.cylenix.io.SDFileManager;
import com.koushikdutta.ion.Ion;

/**
 * The SDK's runtime, set up once by the application at start.
 */
public class VbApplication {

	/**
	 * Stays PRODUCTION when setBuildType is never called.
	 */
	private static BuildType buildType = BuildType.PRODUCTION;

	private static Logger logger;

	private static Ion ionInstance;

	/**
	 * Runs the installation monitor (first install or wiped data, package update), creates the
	 * SD data folders, starts the log file under the SD root, and points ConstantsSDK.urls at the
	 * servers of the build type for the app's package.
	 */
	public static void init(Context appContext, String appDataDirectory, String zipsAppDataDirectory,
			String comicsAppDataDirectory, String logFilePath,
			InstallationAppDirStatusMonitor.OnFirstInstallationOrPrivateDataCancellationEventHandler firstInstallationHandler,
			InstallationAppDirStatusMonitor.OnApplicationPackageUpdateEventHandler packageUpdateHandler,
			String prefsFileName, String lastModifiedDatePrefKey, String lastInstalledVersionCodePrefKey) throws Exception {

		InstallationAppDirStatusMonitor.monitor(appContext, prefsFileName, lastModifiedDatePrefKey,
				lastInstalledVersionCodePrefKey, firstInstallationHandler, packageUpdateHandler);

		SDContentManager.createSDDataDirectories(appDataDirectory, zipsAppDataDirectory, comicsAppDataDirectory);

		// logFilePath is relative to SDFileManager's SD root, the same root under which
		// SDContentManager creates the data folders.
		logger = createFileLogger(new File(SDFileManager.getSDAbsolutePath(), logFilePath));

		if (buildType == BuildType.DEVELOPMENT) {
			ConstantsSDK.urls.setDevelopmentEnvironment(appContext.getPackageName());
		} else {
			ConstantsSDK.urls.setProductionEnvironment(appContext.getPackageName());
		}

		ionInstance = Ion.getDefault(appContext);
		logger.info("VbApplication initialized for " + appContext.getPackageName() + " (" + buildType + ")");
	}

	/** Every log4j logger of the app writes to the file. */
	private static Logger createFileLogger(File logFile) throws IOException {
		// Creates any missing parent folders of the log file; the result is not checked, so an
		// unusable path shows up as the FileAppender's IOException.
		logFile.getParentFile().mkdirs();
		Logger rootLogger = Logger.getRootLogger();
		// Removing all appenders first means a second init replaces the file appender rather than
		// adding another one, so lines are not written twice.
		rootLogger.removeAllAppenders();
		// The true flag opens the file in append mode, so lines from earlier runs are kept.
		rootLogger.addAppender(new FileAppender(new PatternLayout("%d %-5p [%t] %c{1} - %m%n"), logFile.getAbsolutePath(), true));
		return Logger.getLogger(VbApplication.class);
	}

	public static void setBuildType(BuildType type) {
		buildType = type;
	}

	public static BuildType getBuildType() {
		return buildType;
	}

	/** Null until init has run. */
	public static Logger getLogger() {
		return logger;
	}

	/** Null until init has run. */
	public static Ion getIonInstance() {
		return ionInstance;
	}
}
