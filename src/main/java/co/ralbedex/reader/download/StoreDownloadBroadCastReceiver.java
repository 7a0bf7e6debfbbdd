/*
 * Plugs the store's zip directory into the SDK download receiver. A finished download id is mapped
 * to the comic's zip location under ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY.
 */
package co.ralbedex.reader.download;

import android.net.Uri;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.sdk.download.DownloadBroadCastReceiver;
import co.ralbedex.sdk.download.models.ComicContent;

/**
 * {@link DownloadBroadCastReceiver} extension that resolves the local zip location
 * of a downloaded comic inside the store storage directory.
 */
public class StoreDownloadBroadCastReceiver extends DownloadBroadCastReceiver{
    
    @Override
    protected Uri getAbsoluteComicLocalUri(Long downloadedComicId) {
        return ComicContent.getZipComicLocalSdUri(downloadedComicId, ConstantsStore.sdpaths.ZIPS_APP_DATA_DIRECTORY); 
    }
}
