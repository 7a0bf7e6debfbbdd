package co.ralbedex.reader.interfaces;

import android.support.annotation.Nullable;
import android.widget.TextView;

import co.ralbedex.sdk.store.models.Comic;

/**
 * Interface used to send item click events
 * to the Activity hosting the list
 */
public interface IAdapterOnClick {
	/**
	 * textViewFound is nullable, so implementations must accept a call without a view.
	 */
	void onItemClick(String action, Comic resource, @Nullable TextView textViewFound);
}
