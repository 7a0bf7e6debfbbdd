/*
 * VbApplication.init reads the chosen value once to select the server URLs.
 */
package co.ralbedex.sdk;

/**
 * The server environment a build talks to.
 */
public enum BuildType {
	PRODUCTION, DEVELOPMENT
}
