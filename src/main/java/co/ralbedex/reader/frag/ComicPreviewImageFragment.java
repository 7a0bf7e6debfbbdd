/*
 * Shows a comic preview image full screen. onCreate opens the wait dialog and reads the
 * ComicPreview from the arguments. onViewCreated resolves the image address against the file
 * server's static URL and loads it with Picasso, closing the dialog whether loading succeeds or
 * fails. The resolved address is also logged at debug level.
 */
package co.ralbedex.reader.frag;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.ComicPreview;

import com.cylenix.utils.StringTemplate;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Default {@link AbstractStoreFragment} extension that defines a fragment instance dedicated
 * to show a preview image information full screen over the main app layout.
 */
public class ComicPreviewImageFragment extends AbstractStoreFragment {
    
    /**
     * Tag identifier for this fragment.
     */
    protected static final String TAG = "PreviewImageFragment";
    
    /**
     * The passed {@link ComicPreview} argument that will be used in the fragment as
     * data source to retrieve the url of the image that will be presented.
     */
    private ComicPreview comicPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed only by the Picasso callbacks in onViewCreated.
        getStoreActivity().showWaitDialog();
        // pass the comicPreview via arguments or bundle
        if (getArguments() != null) {
            // The arguments must carry a ComicPreview under COMIC_PREVIEW_OBJECT; a bundle that
            // lacks it stops creation with an UnsupportedOperationException.
            this.comicPreview = (ComicPreview)getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_PREVIEW_OBJECT);
            if(comicPreview == null) {
                throw new UnsupportedOperationException("comicPreview argument is mandatory in the " + getClass().getSimpleName());
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comic_preview_image_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageViewWait = view.findViewById(R.id.comic_preview_imageview_wait);
        // The image address is built by getUrlVideo with FILESERVER_STATICS_URL as the base.
        String urlVideo = comicPreview.getUrlVideo(ConstantsSDK.urls.FILESERVER_STATICS_URL);
        // Both callbacks close the dialog, so a failed load leaves the image view empty but never
        // leaves the dialog open.
        Picasso
        .with(getActivity().getApplicationContext())
        .load(urlVideo)
        .into(imageViewWait, new Callback() {
            
            @Override
            public void onSuccess() {
                getStoreActivity().closeDialog();
            }
            
            @Override
            public void onError() {
              getStoreActivity().closeDialog();   
            }
        });
        // Debug trace of the resolved address.
        String message = StringTemplate.template("debugging preview image uri => {uri: %s}")
        .args(urlVideo).message();
        Log.d(TAG, message);
    }
}
