/*
 * Carries the comic, the id of the comic to read and the comics data directory together to the
 * render engines. All three values are set once in the constructor and only read afterwards, since
 * there are no setters. Nulls are not checked here; the factory rejects a null context or comic.
 */
package co.ralbedex.sdk.player.render.cpage;

import co.ralbedex.sdk.player.models.Comic;

import java.io.Serializable;

/**
 * POJO / wrap to hold comic resources and work directories
 * */
public class ComicRenderContext implements Serializable {

	private Comic comic;
	private long comicToReadId;
	private String comicsAppDataDirectory;

	public ComicRenderContext(Comic comic, long comicToReadId,
			String comicsAppDataDirectory) {
		this.comic = comic;
		this.comicToReadId = comicToReadId;
		this.comicsAppDataDirectory = comicsAppDataDirectory;
	}

	/**
	 * Static shorthand that does the same as calling the constructor with the same three
	 * arguments.
	 */
	public static ComicRenderContext with(Comic comic, long comicToReadId,
			String comicsAppDataDirectory) {
		return new ComicRenderContext(comic, comicToReadId,
				comicsAppDataDirectory);
	}

	public Comic getComic() {
		return comic;
	}

	public long getComicToReadId() {
		return comicToReadId;
	}

	public String getComicsAppDataDirectory() {
		return comicsAppDataDirectory;
	}

}
