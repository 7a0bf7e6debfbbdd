/*
 * Extends the SDK reader screen so that page turns, share clicks, double taps and back presses are
 * each reported through RalbedexApplication. Every override still calls the ReaderActivity
 * version.
 */
package co.ralbedex.reader;

import android.view.MotionEvent;
import android.view.View;

import co.ralbedex.sdk.player.ReaderActivity;

public class StoreReaderActivity extends ReaderActivity {


	@Override
	public void afterDrawOrTurnPage() {
		super.afterDrawOrTurnPage();
		// The title falls back from the comic's title to the activity title, and then to
		// UNKNOWN_TITLE when both are null. The current page index is sent along with it.
		RalbedexApplication.trackPageOpenedEvent(this, comic!=null?comic.getTitle():getTitle()!=null? (String)getTitle():"UNKNOWN_TITLE", this.getCurrentPageIndex());
	}

	@Override
	protected void onGenericShareIconClick(View v) {
		super.onGenericShareIconClick(v);
		RalbedexApplication.trackAnalitycsEvent(this, ConstantsStore.analitycs.actions.GENERIC_SHARE_CLICK);
	}
	
	@Override
	protected boolean onDoubleTapEvent(MotionEvent e) {
		RalbedexApplication.trackAnalitycsEvent(this, ConstantsStore.analitycs.actions.DOUBLE_TAP_EVENT);
		return super.onDoubleTapEvent(e);
	}


	@Override
	public void onBackPressed() {
		RalbedexApplication.trackAnalitycsEvent(this, ConstantsStore.analitycs.actions.BACK_TO_HOME_STORE_CLICK);
		super.onBackPressed();
	}


}
