/*
 * Empty class marked deprecated, with no fields or methods.
 */
package co.ralbedex.reader.push.gcm;

@Deprecated
public class VbGcmBroadcastReceiver
{
}
