/*
 * Shows an error page from its arguments: an optional message goes into the main text view, with
 * the general error string used when none is given, and an optional exception's message goes into
 * the description view.
 */
package co.ralbedex.reader.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;

/**
 * Generic error Fragment
 */
public class ErrorFragment extends AbstractStoreFragment {
	
	/**
	 * Both are set only from the arguments in onCreateView and stay null when there are no
	 * arguments.
	 */
	private String errorMessage;
	private Exception exception;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (getArguments() != null) {
			exception = (Exception) getArguments().getSerializable(ConstantsStore.intentKeys.ERROR_EXCEPTION_KEY);
			errorMessage = getArguments().getString(ConstantsStore.intentKeys.ERROR_MESSAGE_KEY);
		}
		
		View rootView = inflater.inflate(R.layout.error_global_layout, container, false);
		TextView textviewErrorMessage = rootView.findViewById(R.id.global_error_textview);
		TextView textviewErrorDescription = rootView.findViewById(R.id.global_error_description);
		
		// Only a null message falls back to the general error string. Any given string, including
		// an empty one, is shown as it is.
		if (errorMessage != null) { //if error message is supplied
			textviewErrorMessage.setText(errorMessage);
		} else {
			String errorGeneralMessage = getResources().getString(R.string.general_error_message);
			textviewErrorMessage.setText(errorGeneralMessage);
		}
		
		// Without an exception, the description view keeps the text the layout gives it.
		if (exception != null ) {
			textviewErrorDescription.setText(exception.getMessage());
		}
		
		return rootView;
	}
}
