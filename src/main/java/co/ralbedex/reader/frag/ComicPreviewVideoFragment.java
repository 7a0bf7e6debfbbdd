/*
 * Plays a comic preview video full screen, looping, with no visible playback controls.
 * onCreateView inflates the layout, reads the ComicPreview from the arguments and starts playback
 * through prepareAndStartVideoView, which finally opens the wait dialog. The prepared listener
 * closes that dialog and turns looping on, while the error listener closes it and shows an error
 * page. An exception thrown while setting up playback is caught in onCreateView and leads to the
 * same error page with the video_preview_error message.
 */
package co.ralbedex.reader.frag;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import co.ralbedex.reader.ConstantsStore;
import co.ralbedex.reader.R;
import co.ralbedex.reader.ui.utils.StoreTemplateUtils;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.ComicPreview;

/**
 * Default {@link AbstractStoreFragment} extension that defines a fragment instance dedicated
 * to show a preview video information full screen over the main app layout.
 */
public class ComicPreviewVideoFragment extends AbstractStoreFragment {

    /**
     * Protected tag identifier of this fragment.
     */
    protected static final String TAG = "tag_comic_preview_video_fragment";

    /**
     * The passed {@link ComicPreview} argument that will be used in the fragment as
     * data source to play the video identified by the ComicPreview video url.
     */
    private ComicPreview comicPreview;

    /**
     * View root object reference for the preview video fragment.
     */
    private View rootView;

    /**
     * Empty public constructor, needed because the framework recreates fragments by reflection.
     */
    public ComicPreviewVideoFragment() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comic_preview_video_layout, container, false);
        // The title is reset to the app name every time the view is created.
        getActivity().setTitle(R.string.app_name);
        // pass the comicPreview via arguments or bundle
        if (getArguments() != null) {
            // The arguments must carry a ComicPreview under COMIC_PREVIEW_OBJECT; a bundle that
            // lacks it throws before any playback is attempted.
            this.comicPreview = (ComicPreview)getArguments().getSerializable(ConstantsStore.intentKeys.COMIC_PREVIEW_OBJECT);
            if(comicPreview == null) {
                throw new UnsupportedOperationException("comicPreview argument is mandatory in the " + getClass().getSimpleName());
            }
        }
        try {
            // Called only after rootView is assigned, because prepareAndStartVideoView looks up
            // the VideoView through it.
            prepareAndStartVideoView();
        } catch(Exception exception) {
            // Show a custom internal error page defined in the compound UI module editions and 
            // as a customizable dialog fragment object.
            StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, exception, getString(R.string.video_preview_error));
            getStoreActivity().closeDialog();
        }
        return rootView;
    }

    /**
     * Prepares a {@link VideoView} object and initializes it before be rendered
     * in the app view hierarchy. This procedure will be made every time the application 
     * renders this fragment in the device.
     * 
     * @throws Exception
     *             In this method may be thrown an exception related to the play 
     *             of a video content.
     */
    private void prepareAndStartVideoView() throws Exception {
        VideoView videoView = rootView.findViewById(R.id.comic_preview_videoview);
        // Playback is set up only when the VideoView exists and is visible; the wait dialog at the
        // end of the method opens either way.
        if(videoView != null && videoView.getVisibility() == View.VISIBLE) {
            Uri previewVideoUri = Uri.parse(comicPreview.getUrlVideo(ConstantsSDK.urls.FILESERVER_STATICS_URL));
            videoView.setVideoURI(previewVideoUri);
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setVisibility(View.GONE); // we remove the play buttons from the foreground
            videoView.setMediaController(mediaController);
            // start comes before the listeners are registered. This works because the video is
            // prepared asynchronously and the callbacks run after this method has returned on the
            // main thread.
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {


                @Override
                public void onPrepared(MediaPlayer mp) {
                    getStoreActivity().closeDialog();
                    // Looping is set on the prepared MediaPlayer, so the preview restarts whenever
                    // it reaches its end.
                    mp.setLooping(true); // we enable auto-loop of the video
                }
            });
            // A video that can't be played closes the wait dialog and shows the error page instead.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    getStoreActivity().closeDialog();
                    StoreTemplateUtils.showGeneralErrorPage(getActivity(), TAG, null, getString(R.string.video_preview_error));
                    // Returning true marks the error as handled, so VideoView shows no default
                    // error dialog of its own.
                    return true;
                }
            });
        }
        // Opened after playback has been started; the prepared or error listener closes it.
        getStoreActivity().showWaitDialog();
    }
}
