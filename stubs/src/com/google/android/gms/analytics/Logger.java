/*
 * Stand-in for Google Analytics v4's Logger: messages at or above the set level go to the Android
 * log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    public enum LogLevel {
        INFO, WARNING, ERROR
    }

    private LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    void log(LogLevel level, String message) {
        if (level.compareTo(logLevel) >= 0) {
            Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, "GAv4", message);
        }
    }
}
