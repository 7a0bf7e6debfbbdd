package co.ralbedex.sdk.player.render.cpage.impl.anim.pages;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

import java.io.File;

/**
 * Clase para mostrar la imagen de preview de una página del cómic.
 */
@Deprecated
public class ComicPreviewImageView extends ImageView {
	
	
	
	/**
	 * Keeps the value passed to setImageURI, so getImagePreviewUri returns exactly what is shown.
	 */
	private String imagePreviewUri;
	
	/**
	 * La página para la que se va a renderizar el preview.
	 */
	private Page page;
	
	public ComicPreviewImageView(Context context,
			ComicPageContainerLayout comicPageContainerLayout,
			String comicsAppDataDirectory, String comicToReadId, Page comicPage) {
		super(context);
		this.page = comicPage;
		setupView(context, comicPageContainerLayout, comicsAppDataDirectory, comicToReadId);
		
	}

	/**
	 * Obtiene la uri del preview de la página y la establece como imagen de esta vista.
	 */
	private void setupView(Context context, ComicPageContainerLayout comicPageContainerLayout, String comicsAppDataDirectory, String comicToReadId) {
		// getContext() is the same context passed to the constructor through super(context).
		this.imagePreviewUri = page.getPreviewUri(getContext(), comicsAppDataDirectory, comicToReadId);
		// Here the layout params are set before the image, unlike in the background view.
		setLayoutParams(comicPageContainerLayout.getChildsLayoutParams());
		setImageURI(Uri.parse(this.imagePreviewUri));
	}
	
	/**
	 * Devuelve la uri del preview de la página actual.
	 */
	public String getImagePreviewUri() {
		return this.imagePreviewUri;
	}
	
	/**
	 * Determina si el archivo de imagen de preview asociado a esta página existe.
	 */
	public boolean existsPreviewImageFile() {
		// The preview value is checked as a plain file path, not parsed as a URI.
		File previewImage = new File(imagePreviewUri);
		if(previewImage.exists()) {
			return true;
		}
		return false;
	}
}
