/*
 * Base fragment for the store screens. It keeps a typed reference to its StoreActivity host and,
 * when created, reports the concrete fragment's class name as the analytics screen name.
 * Subclasses reach the host through getStoreActivity, which stays null before onCreate runs or
 * when the host is any other activity.
 */
package co.ralbedex.reader.frag;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import co.ralbedex.reader.StoreActivity;

import com.google.android.gms.analytics.Tracker;

/**
 * Abstract {@link Fragment} implementation to support shared Fragment functionalities.
 */
public abstract class AbstractStoreFragment extends Fragment {
    
    /**
     * Reference to the current {@link StoreActivity} object that is being used as
     * fragment container in the application.
     */
    private StoreActivity storeActivity;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = this.getActivity();
        // The instanceof test also rejects a null activity, so no StoreActivity is stored and no
        // screen name is reported in that case.
        if(activity != null && activity instanceof StoreActivity) {
            this.storeActivity = (StoreActivity) activity;
            if(getStoreActivity() != null) {
                Tracker tracker = getStoreActivity().getTracker();
                if(tracker != null) {
                    // The subclass's simple name, for example "AllSeriesFragment", becomes the
                    // tracked screen name.
                    tracker.setScreenName(this.getClass().getSimpleName());
                }                    
            }
            
        }
        
    }

    /**
     * Retrieves the StoreActivity Object in scope in Fragment extension classes.
     * @return {@link StoreActivity} object.
     */
    protected StoreActivity getStoreActivity() {
        return storeActivity;
    }
}
