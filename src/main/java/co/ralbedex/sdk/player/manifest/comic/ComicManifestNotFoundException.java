package co.ralbedex.sdk.player.manifest.comic;

import java.io.File;
import java.io.IOException;

/**
 * Reports that the manifest file of a {@link Comic} cannot be found.
 */
public class ComicManifestNotFoundException extends IOException {
	
	private static final long serialVersionUID = -3809061998256336060L;
	
	/**
	 * The id of the comic.
	 */
	private String comicId;
	
	/**
	 * The file which the {@link Comic} manifest was expected to be.
	 */
	private File file;
	
	/**
	 * Constructor.
	 * @param comicId the id of the comic.
	 * @param file the file which the {@link Comic} manifest was expected to be.
	 */
	public ComicManifestNotFoundException (String comicId, File file) {
		// No message is passed to the superclass; getMessage builds one from these fields.
		this.comicId = comicId;
		this.file = file;
	}
	
	@Override
	public String getMessage()
	{
		// file must be non-null, or getMessage itself throws.
		return "The file manifest cannot be found for comic with id " + this.comicId + " in the path " + this.file.getAbsolutePath();
	}
}
