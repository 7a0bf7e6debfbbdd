/*
 * Shows the static no-connection layout and keeps a reference to the root view it inflates.
 */
package co.ralbedex.reader.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.ralbedex.reader.R;

public class NoConnectionFragment extends AbstractStoreFragment {
    /**
     * Holds the view that onCreateView returns.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.error_no_connection_layout, container, false);

        return rootView;
    }
}
