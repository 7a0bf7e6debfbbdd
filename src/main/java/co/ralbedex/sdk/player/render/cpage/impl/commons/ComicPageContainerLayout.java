/*
 * A RelativeLayout that holds one comic page on screen, bound to its Page and to the
 * ScreenComicDimensions it was built with. The constructor rejects a null page and derives the
 * view id as the numeric page id plus 100000, so the container can be found by id. It takes its
 * layout params from ComicPagesContainerLayout and its left and top padding from the dimensions.
 * getChildsLayoutParams sizes children to the comic's actual width and height, and
 * TurnPageAnimationListener receives these containers for the current and the next page.
 */
package co.ralbedex.sdk.player.render.cpage.impl.commons;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;

import com.cylenix.utils.StringTemplate;

/**
 * Layout contenedor de una página del cómic en la pantalla.
 */
public class ComicPageContainerLayout extends RelativeLayout {
	
	
	/**
	 * Valor sumado al id de la página para generar los id de estas vistas.
	 */
	protected final static int PAGE_CONTAINER_FIXED_SUM = 100000;
	
	/**
	 * Assigned only in the constructor; both getScreenComicDimensions and getChildsLayoutParams
	 * read it.
	 */
	private ScreenComicDimensions screenComicDimensions;
	
	/**
	 * La página para la que se ha instanciado el ComicPageContainerLayout. Los ids de estos viewGroup's están
	 * basados en el id de la página, y este es el objeto del que se puede obtener el id, al cual se habrá que
	 * aplicarle el offset.
	 */
	private Page comicPage;
	
	/**
	 * Crea un nuevo ComicPageContainerLayout que será el contenedor layout de una página en
	 * la pantalla, con un id generado desde el id de la página.
	 * @param context
	 * @param screenComicDimensions
	 * @param comicPage
	 */
	public ComicPageContainerLayout(Context context,
			ScreenComicDimensions screenComicDimensions, Page comicPage) {
		super(context);
		// Checked first because the view id is derived from the page id.
		if(comicPage == null) {
			throw new IllegalArgumentException("comicPage cannot be null in " + ComicPageContainerLayout.class.getSimpleName() + " contructor");
		}
		
		this.screenComicDimensions = screenComicDimensions;
		this.comicPage = comicPage;
		/**
		 * Para poder saber cuál es la página a la que le corresponde el contenido de
		 * esta vista se le establece un id en base al id de la misma.
		 */
		int calculatedViewId = 0;
		// A non-numeric id falls back to 0, so all such pages share view id 100000 and cannot be
		// told apart by id.
		try {
			// Integer.parseInt accepts a sign, so a page id of "-5" gives view id 99995. A null id
			// also throws NumberFormatException and so takes the 0 fallback.
			calculatedViewId = Integer.parseInt(comicPage.getId());
		} catch (NumberFormatException nfe) {
		    Log.w(ComicPageContainerLayout.class.getSimpleName(), "comicPage is cannot be parsed into int value" );
		}
		
		// Example: page id "7" gives view id 100007. Ids above Integer.MAX_VALUE - 100000 overflow
		// to negative values.
		calculatedViewId = calculatedViewId + PAGE_CONTAINER_FIXED_SUM;
		// With this id, a parent can find the container through findViewById(pageId + 100000), and
		// toString reports the same id.
		setId(calculatedViewId);
		
		
		// The container fills its parent; the padding then shifts the comic area from the
		// top-left, while the right and bottom padding stay 0.
		RelativeLayout.LayoutParams comicPagesContainerLayoutParam = ComicPagesContainerLayout.getChildsLayoutParams();
		setLayoutParams(comicPagesContainerLayoutParam);
		// screenComicDimensions is used without a null check, so a null value throws
		// NullPointerException here, after the page check has passed.
		int paddingTop = screenComicDimensions.getPaddingTop();
		int paddingLeft = screenComicDimensions.getPaddingLeft();
		setPadding(paddingLeft, paddingTop, 0, 0);
	}
	
	
	/**
	 * Devuelve las dimensiones de pantalla del cómic usadas por este componente.
	 * @return
	 */
	public ScreenComicDimensions getScreenComicDimensions() {
		return this.screenComicDimensions;
	}
	
	
	/**
	 * Devuelve las dimensiones a utilizarse en el Layoout params de
	 * una página del cómic.
	 * Ancho y alto reales de las dimensiones de pantalla del cómic
	 * @return
	 */
	public RelativeLayout.LayoutParams getChildsLayoutParams() {
		// A new instance per call, sized to the comic's actual width and height, so changes made
		// by one child do not reach another.
		return new RelativeLayout.LayoutParams(screenComicDimensions.getActualWidth(), screenComicDimensions.getActualHeight());
	}
	
	/**
	 * Devuelve el comic page asociado a este view group container
	 * @return
	 */
	public Page getComicPage() {
		return this.comicPage;
	}
	
	@Override
	public String toString() {
		// Reports the view id, page, number of child views and identity hash, which is enough to
		// tell containers apart in logs.
		return StringTemplate.template("{viewId: %s, comicPage: %s, children: %s, hashCode: %s}").args(getId(), comicPage, getChildCount(), hashCode()).message();
	}
}
