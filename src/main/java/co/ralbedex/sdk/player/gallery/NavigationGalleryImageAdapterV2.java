/*
 * Adapts the comic's page list for an AdapterView: count, item and id come from the list and its
 * positions, and each getView call creates a new GalleryImageView for that page.
 */
package co.ralbedex.sdk.player.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.ralbedex.sdk.player.models.Comic;

/**
 * One thumbnail of the reader's navigation gallery per comic page.
 */
public class NavigationGalleryImageAdapterV2 extends BaseAdapter {

	private final Context context;
	private final String comicsAppDataDirectory;
	private final Comic comic;

	public NavigationGalleryImageAdapterV2(Context context, String comicsAppDataDirectory, Comic comic) {
		this.context = context;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
		this.comic = comic;
	}

	public static void cleanThumbnailCaches() {
		GalleryImageView.cleanThumbnailPreviewsCache();
	}

	@Override
	public int getCount() {
		return comic.getPages().size();
	}

	@Override
	public Object getItem(int position) {
		return comic.getPages().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids stay stable only while the page list does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new view.
		return new GalleryImageView(context, comicsAppDataDirectory, comic, comic.getPages().get(position), position);
	}
}
