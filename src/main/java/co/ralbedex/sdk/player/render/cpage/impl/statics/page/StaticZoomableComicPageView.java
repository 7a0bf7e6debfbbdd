/*
 * Shows one comic page as a zoomable image, decoding its background file at a size the current
 * heap can hold. The constructor either sets a bundled help drawable or calls getCorrectBitmap.
 * That method reads the image's dimensions, estimates its pixel memory and picks a full-size or a
 * downsampled decode. The decoded bitmap is kept in a field so onDetachedFromWindow can recycle it
 * when the view leaves the screen.
 */
package co.ralbedex.sdk.player.render.cpage.impl.statics.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import co.ralbedex.sdk.R;
import co.ralbedex.sdk.player.ReaderActivity;
import co.ralbedex.sdk.player.models.Page;
import co.ralbedex.sdk.player.render.cpage.ComicRenderContext;
import co.ralbedex.sdk.player.render.cpage.PageBackgroundNotFoundException;
import co.ralbedex.sdk.player.render.cpage.impl.commons.ComicPageContainerLayout;

import com.cylenix.graphics.BitmapUtils;
import com.cylenix.utils.StringTemplate;
import com.cylenix.utils.jvm.JVM;

public class StaticZoomableComicPageView extends TouchImageView {
	private static final String TAG = "StaticPageView";
	/**
	 * Stays null for the help page, whose image comes from resources, so only bitmaps decoded from
	 * files are recycled on detach.
	 */
	private Bitmap imageBitmap;

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "onDetachedFromWindow");
		if(imageBitmap!=null && ! imageBitmap.isRecycled()) {
			imageBitmap.recycle();
			// Clearing the field makes a later detach skip the recycle.
			imageBitmap = null;
			System.gc();
		}
	}

	public StaticZoomableComicPageView(ReaderActivity readerActivity, ComicPageContainerLayout comicPageContainerLayout, ComicRenderContext comicRenderContext, Page comicPage) throws PageBackgroundNotFoundException {
		super(readerActivity);
		// The page id must be a decimal integer; Integer.parseInt throws NumberFormatException
		// otherwise.
		this.setId(Integer.parseInt(comicPage.getId()));
		long comicToReadId = comicRenderContext.getComicToReadId();
		String comicsAppDataDirectory = comicRenderContext.getComicsAppDataDirectory();
		if(comicPage.isFirstHelpPage()) {
			this.setImageResource(R.drawable.reader_info_static);
		}else {	
			String pageBackgroundUriString = comicPage.getBackgroundStaticImageUri(readerActivity, comicsAppDataDirectory,""+comicToReadId);
			imageBitmap = getCorrectBitmap(pageBackgroundUriString);
			this.setImageBitmap(imageBitmap);
		}
		this.setLayoutParams(comicPageContainerLayout.getChildsLayoutParams());
	}
	
	private Bitmap getCorrectBitmap(String filePathOriginal) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// estimate costs no bitmap memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathOriginal, opts);
		int originalBitmapWidth = opts.outWidth;
		int originalBitmapHeight = opts.outHeight;
		long futureBitmapAllocationMemory = BitmapUtils.AllocationUtils.getFutureBitmapAllocationMemory(originalBitmapWidth, originalBitmapHeight);
		long freeBytes = JVM.HeapMemory.getFreeBytes();
		
		long expectedMemoryAfterAllocation = freeBytes - futureBitmapAllocationMemory;
		
		long minHeapMemoryToHave = getMinHeapMemoryToHave();
		long heapBytes = JVM.HeapMemory.getHeapBytes();
		Log.d(TAG,StringTemplate.template("debugging JVM memory => {heapBytes: %s, freeBytes: %s, futureBitmapAllocationMemory: %s}")
						.args(heapBytes, freeBytes, futureBitmapAllocationMemory)
						.message());
		
		Bitmap resultBitmap;
		// Example: with a 70 MB heap the floor is 20 MB. With 30 MB free, a 16 MB bitmap would
		// leave 14 MB, which is below the floor, so the image is downsampled.
		if(expectedMemoryAfterAllocation < minHeapMemoryToHave) {			
			Log.d(TAG,StringTemplate.template("expectedMemoryAfterAllocation < minHeapMemoryToHave => {futureBitmapAllocationMemory: %s, freeBytes: %s, expectedMemoryAfterAllocation: %s, minHeapMemoryToHave: %s}")
					.args(futureBitmapAllocationMemory, freeBytes, expectedMemoryAfterAllocation, minHeapMemoryToHave)
					.message());
			resultBitmap = loadResizedBitmap(filePathOriginal, futureBitmapAllocationMemory, freeBytes);
		}else {			
			Log.d(TAG,StringTemplate.template("expectedMemoryAfterAllocation > minHeapMemoryToHave, the filter will not handle the image")
					.args(futureBitmapAllocationMemory, freeBytes, expectedMemoryAfterAllocation, minHeapMemoryToHave)
					.message());
			resultBitmap = loadNormalBitmap(filePathOriginal);
		}
		return resultBitmap;
	}
	
	/**
	 * Decodes at full size; BitmapFactory.decodeFile returns null when the file is missing or
	 * cannot be decoded.
	 */
	private Bitmap loadNormalBitmap(String filePathOriginal) {
		return BitmapFactory.decodeFile(filePathOriginal);
	}
	
	private Bitmap loadResizedBitmap(String filePathOriginal, long futureBitmapAllocationMemory, long freeBytes) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePathOriginal, opts);
		
		// Example: 16 MB / 30 MB ≈ 0.53, which rounds to 1, so inSampleSize is 2. That halves each
		// side and uses about a quarter of the memory. A base that rounds to 0 counts as 1, so
		// this path always shrinks the image.
		int inSampleSizeBase = Math.round(((float)futureBitmapAllocationMemory)/freeBytes);
		// The decoder rounds a sample size down to a power of two, so a base of 3 asks for 6 but
		// decodes at 4.
		opts.inSampleSize = Math.max(inSampleSizeBase, 1)*2;
		// Turned back off so the second decode allocates pixels instead of only reading bounds.
		opts.inJustDecodeBounds = false;
		
		String message = StringTemplate.template(
				"Trying decodeFile bitmap => {futureBitmapAllocationMemory: %s, freeBytes: %s, filePathOriginal: %s, inSampleSizeBase: %s, inSampleSize: %s}")
				.args(futureBitmapAllocationMemory, freeBytes, filePathOriginal, inSampleSizeBase, opts.inSampleSize)
				.message();
		Log.d(TAG,message);
		
		Bitmap resizedAvoidOutOfMemoryBitmap = BitmapFactory.decodeFile(filePathOriginal, opts);
		
		// A missing or undecodable file gives null, as the normal path does.
		if (resizedAvoidOutOfMemoryBitmap != null) {
			Log.d(TAG,StringTemplate.template("dwindleImage memory tracking[resizedAvoidOutOfMemoryBitmap] => {freeMemory: %s, bitmapMemory: %s, loadedBitmapW: %s, loadedBitmapH: %s}")
					.args(	JVM.HeapMemory.getFreeBytes(),
							BitmapUtils.byteSizeOf(resizedAvoidOutOfMemoryBitmap),
							resizedAvoidOutOfMemoryBitmap.getWidth(),
							resizedAvoidOutOfMemoryBitmap.getHeight()
					).message());
		}
		return resizedAvoidOutOfMemoryBitmap;
	}
	/**
	 * Free heap that must remain after the decode: the total heap divided by 3.5, for example 20
	 * MB of a 70 MB heap.
	 */
	private long getMinHeapMemoryToHave() {
		return (long) (JVM.HeapMemory.getHeapBytes()/3.5);
	}

	/**
	 * Only logs when the collector finalizes the view; no resources are released here.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(TAG,"finalize called");
	}
	
}
