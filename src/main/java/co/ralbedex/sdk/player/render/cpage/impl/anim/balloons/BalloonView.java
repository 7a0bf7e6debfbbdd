/*
 * Builds one image view for a comic balloon and switches it between a normal and a zoomed
 * placement. setupView, called from the constructor, reads the balloon image's pixel size from its
 * file, scales it by the screen ratios from ScreenComicDimensions and a fixed dwindle factor, and
 * decodes a subsampled drawable. It then prepares two sets of RelativeLayout params: a normal one
 * at the balloon's x/y and a zoom one at its zoom position, grown by its zoom growth ratio. A
 * click runs the balloon's custom delegate if it has one; otherwise it toggles zoom, which swaps
 * the params and the zoomed flag together.
 */
package co.ralbedex.sdk.player.render.cpage.impl.anim.balloons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.ralbedex.sdk.R;
import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Balloon;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ComicPageRenderEngine;
import co.ralbedex.sdk.player.render.cpage.ScreenComicDimensions;
import co.ralbedex.sdk.player.render.cpage.impl.anim.AnimatedComicPageRender;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

import com.cylenix.graphics.BitmapUtils;
import com.cylenix.io.FileManager;
import com.cylenix.utils.StringTemplate;
import com.cylenix.view.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BalloonView extends ImageView {
    /**
     * Added to the balloon's index to form the view id, e.g. index 2 gives id 300002;
     * BalloonViewsDrawer looks this id up to skip a balloon that is already in the page container.
     */
    protected static final int BALLOON_VIEW_UNIQUE_ADDED_VALUE = 300000;
    public static final float RATIO_ONE = 1f;
    private static final String TAG = "BalloonView";
    private final ScreenComicDimensions screenComicDimensions;

    private String comicId;
    private String comicsAppDataDirectory;
    private Balloon balloon;
    private Context context;
    private boolean zoomed;
    /**
     * Shared by every BalloonView; here it is used only to read a balloon file's bytes.
     */
    private static FileManager fileManager = new FileManager();

    /**
     * Normal and zoomed placements, both built once in setupView; zoom and unZoom only swap
     * between them.
     */
    private RelativeLayout.LayoutParams balloonLayoutParams;
    private RelativeLayout.LayoutParams paramsZoom;

    private int index;

    /**
     * Multipliers on the screen-scaled size, and the apply methods reject zero. Nothing in this
     * class changes them from 1, which leaves the size as it is.
     */
    private float widthResizedFactor = RATIO_ONE;
    private float heightResizedFactor = RATIO_ONE;

    /**
     * Needs comic id, data directory, balloon, index and screen dimensions already set, as the
     * constructor does before calling it. Sizing is worked out before decoding so the full image
     * never has to be loaded: first the file's own size, then the screen target, then a sample
     * size derived from both.
     */
    public void setupView(Context context) throws IOException {
        String balloonFileName = this.balloon.getSrc(); // get the ballon image src
        // The directory from Balloon is joined to the src by plain concatenation, with no
        // separator added here.
        String balloonAbsolutePath = Balloon.getBalloonsDirUri(context, comicsAppDataDirectory, comicId) + balloonFileName;

        // get the size of the image
        BitmapFactory.Options optionsJustBounds = new BitmapFactory.Options();
        optionsJustBounds.inJustDecodeBounds = true; // do not allocate memory when creating the Drawable
        BitmapFactory.decodeFile(balloonAbsolutePath, optionsJustBounds); // get the image size Options
        int balloonBitmapFileHeight = optionsJustBounds.outHeight; // the image file real Height
        int balloonBitmapFileWidth = optionsJustBounds.outWidth; // the image file real Width

        // Height uses the height ratio and width uses the width ratio, so a balloon can stretch
        // unevenly when the two ratios differ.
        int balloonBitmapResizedFinalHeight = calculateBalloonBitmapResizedScreenHeight(this.screenComicDimensions, balloonBitmapFileHeight);
        int balloonBitmapResizedFinalWidth = calculateBalloonBitmapResizedScreenWidth(this.screenComicDimensions, balloonBitmapFileWidth);

        // apply the resize factors
        balloonBitmapResizedFinalHeight = applyHeightResizeFactor(balloonBitmapResizedFinalHeight, this.heightResizedFactor);
        balloonBitmapResizedFinalWidth = applyWidthResizeFactor(balloonBitmapResizedFinalWidth, this.widthResizedFactor);

        // prepare the options to resize the Drawable
        BitmapFactory.Options optionsWithInSampleSize = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel and has no alpha channel, half the memory of
        // ARGB_8888.
        optionsWithInSampleSize.inPreferredConfig = Bitmap.Config.RGB_565;

        // get the optimal inSampleSize
        int inSampleSize = BitmapUtils.calculateInSampleSize(balloonBitmapFileHeight, balloonBitmapFileWidth,
                balloonBitmapResizedFinalWidth, balloonBitmapResizedFinalHeight);
        // The sample size is an integer divisor of the file size, so the decoded bitmap need not
        // match the target exactly; the FIT_XY scale type set at the end stretches it to the
        // params.
        optionsWithInSampleSize.inSampleSize = inSampleSize; // resize the ballon on the fly

        File balloonFileHandler = new File(balloonAbsolutePath);
        FileInputStream balloonFileInputStream = new FileInputStream(balloonFileHandler);
        // Reads the whole file into memory; the decode below works from these bytes with the
        // sample size applied.
        byte[] buff = fileManager.getBytes(balloonFileInputStream); // get the bytes of the file

        // create a Drawable from the resized image
        Drawable balloonDrawable = BitmapUtils.getDrawableFromBytes(context, optionsWithInSampleSize, buff);

        String debugBalloonBitmapCreation = "{balloonBitmapFileHeight:%1$s; balloonBitmapFileWidth:%2$s; balloonBitmapResizedFinalHeight:%3$s; balloonBitmapResizedFinalWidth:%4$s; inSampleSize:%5$s}";
        Log.d(Balloon.class.getSimpleName() + "BitmapCreation", String.format(debugBalloonBitmapCreation,
                balloonBitmapFileHeight, balloonBitmapFileWidth, balloonBitmapResizedFinalHeight, balloonBitmapResizedFinalWidth, inSampleSize));

        // Set before the view is added, so the drawer's findViewById can find this id.
        setId(this.index + BALLOON_VIEW_UNIQUE_ADDED_VALUE);
        setImageDrawable(balloonDrawable);

        // getDrawingLayoutParams throws if either resized size came out as zero, for example a
        // target under one pixel after the int cast.
        this.balloonLayoutParams = getDrawingLayoutParams(context, balloonBitmapResizedFinalWidth, balloonBitmapResizedFinalHeight);
        setLayoutParams(this.balloonLayoutParams);
        bringToFront();

        // The zoom size grows the normal size and truncates, e.g. 120 × 1.25 = 150, while 121 ×
        // 1.25 = 151.25 becomes 151.
        int wz = (int) (balloonBitmapResizedFinalWidth * balloon.getZoomGrowthRatio());
        int hz = (int) (balloonBitmapResizedFinalHeight * balloon.getZoomGrowthRatio());
        this.paramsZoom = getZoomParams(context, wz, hz);

        // A custom delegate on the balloon takes over the click entirely; the tap toggles zoom
        // only when there is no delegate.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((BalloonView.this.balloon.getCustomOnClickDelegate() != null))
                    BalloonView.this.balloon.getCustomOnClickDelegate().executeCustomActionOnClick();
                else
                    BalloonView.this.defaultBalloonOnClickZoom();
            }
        });

        setScaleType(ImageView.ScaleType.FIT_XY); // force the fit of the ballon bitmap on the view
    }

    /**
     * The whole image load runs inside the constructor, and an IOException is rethrown as a
     * RuntimeException, so construction either yields a ready view or fails.
     */
    public BalloonView(Context context, ScreenComicDimensions screenComicDimensions, String comicsAppDataDirectory,
                       String comicId, Page page, Balloon balloon, int index) {
        super(context);
        this.context = context;
        this.balloon = balloon;
        this.index = index;
        this.comicId = comicId;
        this.comicsAppDataDirectory = comicsAppDataDirectory;
        this.screenComicDimensions = screenComicDimensions;

        try {
            setupView(context);
        } catch (IOException e) {
            Log.e(BalloonView.class.getSimpleName(), e.toString());
            throw new RuntimeException(e); // destroy app if cannot load a balloon
        }
    }


    /**
     * Decides on the zoomed flag, which zoom and unZoom keep in step with the params they apply.
     */
    private void defaultBalloonOnClickZoom() {
        if (this.isZoomed()) {
            unZoom();
        } else {
            zoom();
        }
    }


    /**
     * Marks this balloon zoomed and applies its zoom params. Other balloons are reset first only
     * when the context is a ReaderActivity, its engine is an AnimatedComicPageRender and the
     * current page view is a ComicPageContainerLayout.
     */
    public void zoom() {
        if (context instanceof ReaderActivity) {
            ReaderActivity _readerActivity = (ReaderActivity) context;
            ComicPageRenderEngine comicPageRenderEngine = _readerActivity.getComicPageRenderEngine();
            if (comicPageRenderEngine instanceof AnimatedComicPageRender) {
                AnimatedComicPageRender animatedComicPageRender = (AnimatedComicPageRender) comicPageRenderEngine;

                ViewGroup currentComicPageView = _readerActivity.getCurrentComicPageView();
                List<BalloonView> allBalloonViewsFromContainer = getAllBalloonViewsFromContainer(currentComicPageView);
                Log.d(TAG, "allBalloonViewsFromContainer >> " + allBalloonViewsFromContainer);

                // The reset runs before this balloon sets its own flag and params, so whatever it
                // does to this view, the zoom applied below wins.
                if (currentComicPageView instanceof ComicPageContainerLayout) {
                    animatedComicPageRender.unZoomAllBalloons(_readerActivity.getCurrentComicPageView());
                    Log.d(TAG, "currentComicPageView unZoomAllBalloons");
                }
            }
        }

        // Runs in every case, so without a ReaderActivity the balloon still zooms but the other
        // balloons keep their state.
        this.setZoomed(true);
        setLayoutParams(this.paramsZoom);
        bringToFront();
    }

    /**
     * Keeps only the BalloonView children returned by ViewUtils.getAllChildren, skipping nulls;
     * the result is empty if there are none.
     */
    private static List<BalloonView> getAllBalloonViewsFromContainer(ViewGroup currentComicPageView) {
        ArrayList<View> allChildren = ViewUtils.getAllChildren(currentComicPageView);
        List<BalloonView> allBalloonViews = new ArrayList<BalloonView>();
        for (View child : allChildren) {
            if ((child == null) || !(child instanceof BalloonView)) continue;
            allBalloonViews.add((BalloonView) child);
        }
        return allBalloonViews;
    }

    /**
     * Restores the placement built in setupView; on a balloon that is not zoomed it just reapplies
     * the same params.
     */
    public void unZoom() {
        this.setZoomed(false);
        setLayoutParams(this.balloonLayoutParams);
        bringToFront();
    }


    /**
     * Multiplies, then truncates toward zero, e.g. 150 × 0.5 = 75; a zero factor throws here.
     */
    private static int applyWidthResizeFactor(int balloonBitmapResizedFinalWidth, float widthResizedFactor) {
        if (widthResizedFactor == 0) throw new IllegalArgumentException("widthResizedFactor cannot be zero!");
        return (int) (balloonBitmapResizedFinalWidth * widthResizedFactor);
    }

    private static int applyHeightResizeFactor(int balloonBitmapResizedFinalHeight, float heightResizedFactor) {
        if (heightResizedFactor == 0) throw new IllegalArgumentException("heightResizedFactor cannot be zero!");
        return (int) (balloonBitmapResizedFinalHeight * heightResizedFactor);
    }

    /**
     * Places the zoomed balloon at its zoom coordinates scaled by the screen ratios, with the same
     * fixed rightward translation as the normal x position; wz and hz arrive already grown from
     * setupView.
     */
    private RelativeLayout.LayoutParams getZoomParams(Context context,int wz, int hz){
        float fixed_adjustment_pixels_right_translation_px = context.getResources().getDimension(R.dimen.fixed_adjustment_pixels_right_translation_dp);

        RelativeLayout.LayoutParams paramsZoom = new RelativeLayout.LayoutParams(wz, hz);
        paramsZoom.leftMargin = (int) ((balloon.getxZoom() * this.screenComicDimensions.mp4WidthScreenRatio()) + fixed_adjustment_pixels_right_translation_px);
        paramsZoom.topMargin = (int) (balloon.getyZoom() * this.screenComicDimensions.mp4HeightScreenRatio());

        float zoomGrowthRatio = balloon.getZoomGrowthRatio();
        String debugZoomLayoutParams = "Balloon " + balloon.getSrc() + " ZoomParams: {wz:%s; hz:%s; left:%s; top:%s} balloon: {xzoom:%s; yzoom:%s; zoomGrowthRatio:%s}";
        Log.d(BalloonView.class.getSimpleName(), String.format(debugZoomLayoutParams, wz, hz, paramsZoom.leftMargin, paramsZoom.topMargin, balloon.getxZoom(), balloon.getyZoom(), zoomGrowthRatio));

        return paramsZoom;
    }

    /**
     * A zero width or height throws before any params are built; the margins come from the
     * balloon's x and y, scaled by the same screen ratios as the size.
     */
    private RelativeLayout.LayoutParams getDrawingLayoutParams(Context context, int balloonBitmapResizedFinalWidth, int balloonBitmapResizedFinalHeight) {
        if ((balloonBitmapResizedFinalWidth == 0) || (balloonBitmapResizedFinalHeight == 0))
            throw new IllegalArgumentException("balloonBitmapResizedFinalHeight or balloonBitmapResizedFinalWidth == zero! Do you request a decodeFile with the option inJustDecodeBounds?");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(balloonBitmapResizedFinalWidth, balloonBitmapResizedFinalHeight);
        params.leftMargin = calculateDinamicXPosition(context, this.screenComicDimensions, balloon);
        params.topMargin = calculateDinamicYPosition(this.screenComicDimensions, balloon);

        String debugLayoutParams = "Balloon " + balloon.getSrc() + " params: {w:%s; h:%s; left:%s; top:%s}";
        Log.d(BalloonView.class.getSimpleName(), String.format(debugLayoutParams, balloonBitmapResizedFinalWidth, balloonBitmapResizedFinalHeight, params.leftMargin, params.topMargin));

        return params;
    }

    /**
     * Multiplies file width, dwindle factor and width ratio, then truncates toward zero.
     */
    public static int calculateBalloonBitmapResizedScreenWidth(ScreenComicDimensions screenComicDimensions, int balloonBitmapFileWidth) {
        float mp4WidthScreenRatio = screenComicDimensions.mp4WidthScreenRatio();
        return (int) (balloonBitmapFileWidth * Balloon.FIXED_DWINDLE_FACTOR * mp4WidthScreenRatio);
    }

    /**
     * The height counterpart, using the height ratio.
     */
    public static int calculateBalloonBitmapResizedScreenHeight(ScreenComicDimensions screenComicDimensions, int balloonBitmapFileHeight) {
        float mp4HeightScreenRatio = screenComicDimensions.mp4HeightScreenRatio();
        return (int) (balloonBitmapFileHeight * Balloon.FIXED_DWINDLE_FACTOR * mp4HeightScreenRatio);
    }

    /**
     * getDimension returns the dp resource converted to pixels; e.g. x 100, a width ratio of 0.5
     * and a translation of 8 px give 50 + 8 = 58.
     */
    public static int calculateDinamicXPosition(Context context, ScreenComicDimensions screenComicDimensions, Balloon balloon) {
        float fixed_adjustment_pixels_right_translation_px = context.getResources().getDimension(R.dimen.fixed_adjustment_pixels_right_translation_dp);
        return (int) ((balloon.getX() * screenComicDimensions.mp4WidthScreenRatio()) + fixed_adjustment_pixels_right_translation_px);
    }

    /**
     * No translation is added vertically, unlike the x position.
     */
    public static int calculateDinamicYPosition(ScreenComicDimensions screenComicDimensions, Balloon balloon) {
        return (int) (balloon.getY() * screenComicDimensions.mp4HeightScreenRatio());
    }

    public boolean isZoomed() {
        return this.zoomed;
    }

    public void setZoomed(boolean zoomed) {
        this.zoomed = zoomed;
    }

    public Balloon getBalloon() {
        return this.balloon;
    }

    /**
     * Used in the drawer's debug log when it adds a balloon.
     */
    @Override
    public String toString() {
        return StringTemplate.template("{viewId: %s, hashCode: %s, index: %s, balloon: %s, isZoomed: %s}")
                .args(getId(), this.hashCode(), this.index, balloon, this.isZoomed()).message();
    }

}
