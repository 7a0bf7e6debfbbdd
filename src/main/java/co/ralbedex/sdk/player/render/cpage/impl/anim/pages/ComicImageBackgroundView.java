package co.ralbedex.sdk.player.render.cpage.impl.anim.pages;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import co.ralbedex.sdk.R;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.PageBackgroundNotFoundException;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

import java.io.File;

/**
 * Clase para mostrar la imagen estática de fondo que puede tener cada página del cómic.
 */
public class ComicImageBackgroundView extends ImageView {
	
	/**
	 * Set only on the non-help path when the lookup succeeds, so existsImageBackgroundFile must be
	 * called only after a successful background lookup.
	 */
	private String imageBackgroundUri;
	
	/**
	 * La página para la que se va a renderizar el fondo.
	 */
	private Page page;
	
	public ComicImageBackgroundView(Context context,
			ComicPageContainerLayout comicPageContainerLayout,
			String comicsAppDataDirectory, String comicToReadId, Page comicPage) {
		super(context);
		this.page = comicPage;
		setupView(context, comicPageContainerLayout, comicsAppDataDirectory, comicToReadId);
		
	}

	/**
	 * Establece la imagen de fondo de la página: la imagen de ayuda si es la
	 * primera página de ayuda, o la imagen estática de fondo en otro caso.
	 */
	private void setupView(Context context, ComicPageContainerLayout comicPageContainerLayout, String comicsAppDataDirectory, String comicToReadId) {
		try {
			if(page.isFirstHelpPage()) {
				setImageResource(R.drawable.airmid_help_firstpage);
			} else {
				imageBackgroundUri = page.getBackgroundStaticImageUri(context, comicsAppDataDirectory, comicToReadId);
				setImageURI(Uri.parse(imageBackgroundUri));
			}
			setLayoutParams(comicPageContainerLayout.getChildsLayoutParams());
		} catch(PageBackgroundNotFoundException findBackgroundException) {
			Log.e(ComicImageBackgroundView.class.getSimpleName(), "setupView Error", findBackgroundException);
		}
	}
	
	/**
	 * Maps the background file name to a drawable name, e.g. "page-01.png" becomes "page_01";
	 * returns 0 when no drawable of that name exists.
	 */
	public int getAlternativeBackgroundResourceId() {
		String resourceName = page.getBackground().replace(".png", "").replace("-", "_");
		Log.d(ComicImageBackgroundView.class.getSimpleName(), "AlternativeBackgroundUri  resourceName=" + resourceName);
		int resourceId = getContext().getResources().getIdentifier(resourceName, "drawable", getContext().getPackageName());
		Log.d(ComicImageBackgroundView.class.getSimpleName(), "AlternativeBackgroundUri  resourceId=" + resourceId);
		return resourceId;
	}
	
	
	/**
	 * Determina si el archivo de imagen de background asociado a esta página existe.
	 */
	public boolean existsImageBackgroundFile() {
		// The stored value is checked as a plain file path, not parsed as a URI.
		File backgroundImageToCheck = new File(imageBackgroundUri);
		if(backgroundImageToCheck.exists()) {
			return true;
		}
		return false;
	}
}
