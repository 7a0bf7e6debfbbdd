/*
 * Manages the BalloonViews of a page container: it creates one per balloon of the container's page
 * and adds it, removes them, raises them above other children, resets their zoom, and hides or
 * shows them. The comic directory and id given at construction, and the reader activity as
 * context, go to every BalloonView it creates; the activity as context is what lets
 * BalloonView.zoom reach the render engine. Each method picks balloons out of the container's
 * children by type, so other children are left alone.
 */
package co.ralbedex.sdk.player.render.cpage.impl.anim.balloons;

import android.util.Log;
import android.view.View;

import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Balloon;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

import com.cylenix.utils.StringTemplate;
import com.cylenix.view.ViewUtils;

import java.util.ArrayList;

public class BalloonViewsDrawer {
    private static final String TAG = "BalloonViewsDrawer";
    private String comicsAppDataDirectory;
    private String comicId;
    private ReaderActivity readerActivity;

    public BalloonViewsDrawer(ReaderActivity readerActivity, String comicsAppDir, String comicId){
        this.comicsAppDataDirectory = comicsAppDir;
        this.readerActivity = readerActivity;
        this.comicId = comicId;
    }

    /**
     * A null container is ignored.
     */
    public void clearBalloonsOnPage(ComicPageContainerLayout pageContainer){
        if (pageContainer != null){
            int childCount = pageContainer.getChildCount();
            // iterate backwards so removals do not shift the children still to visit
            for (int i = childCount - 1; i >= 0; i--) {
                View currentChildView = pageContainer.getChildAt(i);
                // Only BalloonView children are removed; page content and other views stay.
                if (currentChildView != null && currentChildView instanceof BalloonView){
                    BalloonView balloonView = (BalloonView) currentChildView;
                    balloonView.setVisibility(View.GONE);
                    pageContainer.removeView(balloonView);
                }
            }
        }
    }

    /**
     * Unlike the other methods, it has no null check on the container, so the container must not
     * be null; a null page or balloon list just draws nothing.
     */
    public void drawBalloonViewsOnPage(ComicPageContainerLayout pageContainer){
        Page page = pageContainer.getComicPage();
        ScreenComicDimensions screenComicDimensions = pageContainer.getScreenComicDimensions();
        if (page == null || page.getBalloons() == null) return;

        for (int i=0; i < page.getBalloons().size() ; i++) {
            StringTemplate.TemplateMessage debugComicPageLoading = StringTemplate.template("debugging comicPage manifest ballons on page => {page: %s, balloons: %s}");
            Log.d(TAG, debugComicPageLoading.args(page, page.getBalloons()).message());

            Balloon balloon = page.getBalloons().get(i);
            // The list index becomes the id offset, so balloon i gets id 300000 + i; the view is
            // built, and its image loaded, before the id check.
            BalloonView balloonView = new BalloonView(this.readerActivity, screenComicDimensions, this.comicsAppDataDirectory, comicId, page, balloon, i);

            // A balloon whose id is already in the container is not added again, so a second call
            // on the same page adds nothing.
            View viewInPageContainer = pageContainer.findViewById(balloonView.getId());
            if (viewInPageContainer == null) {
                Log.d(TAG, "adding ballonView("+balloonView+") to pageContainer ");

                balloonView.setVisibility(View.VISIBLE);
                pageContainer.addView(balloonView);
            }
        }
    }

    public void bringToFrontBalloons(ComicPageContainerLayout pageContainer){
        if (pageContainer != null) {
            int childCount = pageContainer.getChildCount();
            // Example with children [page, b0, b1]: b0 moves, giving [page, b1, b0], i stays 1 and
            // childCount drops to 2; b1 then moves, giving [page, b0, b1], and the loop ends, so
            // the balloons end on top in their original order.
            for (int i = 0; i < childCount; i++) {
                View currentChildView = pageContainer.getChildAt(i);
                if (currentChildView != null && currentChildView instanceof BalloonView) {
                    BalloonView balloonView = (BalloonView) currentChildView;
                    balloonView.bringToFront();
                    // bringToFront moved it to the end: the next child now stands at this index,
                    // and the moved balloons lie past the children still to visit.
                    i--;
                    childCount--;
                }
            }
        }
    }

    /**
     * Puts every BalloonView found by ViewUtils.getAllChildren back to its normal params and
     * clears its zoomed flag.
     */
    public void unZoomAllBalloons(ComicPageContainerLayout pageContainer){
        if (pageContainer != null){
            ArrayList<View> allChildren = ViewUtils.getAllChildren(pageContainer);
            for (View currentChildView : allChildren) {
                if (currentChildView != null && currentChildView instanceof BalloonView) {
                    BalloonView balloonView = (BalloonView) currentChildView;
                    balloonView.unZoom();
                    Log.d(TAG, "unZooming "+balloonView);
                }
            }
        }
    }

    /**
     * GONE takes the balloons out of layout without removing them, so their views and zoom state
     * remain; showAllBalloons makes them visible again.
     */
    public void hideAllBalloons(ComicPageContainerLayout pageContainer) {
        if (pageContainer != null) {
            int childCount = pageContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View currentChildView = pageContainer.getChildAt(i);
                if (currentChildView != null && currentChildView instanceof BalloonView) {
                    ((BalloonView)currentChildView).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Makes every BalloonView child visible, zoomed ones included, in whatever placement each one
     * currently has.
     */
    public void showAllBalloons(ComicPageContainerLayout pageContainer) {
        if (pageContainer != null){
            int childCount = pageContainer.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View currentChildView = pageContainer.getChildAt(i);
                if (currentChildView != null && currentChildView instanceof BalloonView) {
                    ((BalloonView)currentChildView).setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
