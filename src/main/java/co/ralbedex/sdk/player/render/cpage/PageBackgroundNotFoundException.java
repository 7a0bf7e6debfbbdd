package co.ralbedex.sdk.player.render.cpage;

import co.ralbedex.sdk.player.models.Page;

import java.io.IOException;

/**
 * Exception thrown when the static background image of a page
 * cannot be found
 */
public class PageBackgroundNotFoundException extends IOException {

	private static final long serialVersionUID = -5082217740133711213L;

	private Page page;

	public PageBackgroundNotFoundException(Page page) {
		super();
		this.page = page;
	}

	/**
	 * The message is built only here and not passed to super(), so getMessage() returns null. Page
	 * must be non-null for this to work.
	 */
	@Override
	public String toString() {
		return "The comic page static image background " + page.getBackground() + " cannot be found.";
	}

}
