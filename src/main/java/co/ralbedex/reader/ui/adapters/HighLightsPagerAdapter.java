/*
 * Shows comic banners as pages of a swipeable pager. Each page is a bare ImageView sized from the
 * width given at construction, filled by Picasso, and it passes taps to the click callback. The
 * Comic itself is the page key and is also stored as the view's tag, so instantiateItem,
 * isViewFromObject and destroyItem all find a page through that tag.
 */
package co.ralbedex.reader.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.interfaces.IAdapterItemOnClick;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.Comic;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HighLightsPagerAdapter extends PagerAdapter {

    private ArrayList<Comic> highlightsArrayList;
    private IAdapterItemOnClick iAdapterItemOnClick;
    private int width;

    public HighLightsPagerAdapter(ArrayList<Comic> highlightsArrayList, int width, IAdapterItemOnClick iAdapterItemOnClick) {
        this.highlightsArrayList  = highlightsArrayList;
        this.iAdapterItemOnClick = iAdapterItemOnClick;
        this.width = width;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {

        //set the banner image into the fragment pager view
        final Comic comic = highlightsArrayList.get(position);
        final ImageView imageView = new ImageView(container.getContext());

        // Height is a fixed ratio of the width, truncated by the int cast; a width of 1000 gives
        // 528.
        double height = width*0.528;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, (int)height);
        imageView.setLayoutParams(layoutParams);
        // The tag ties this view to the key returned below; isViewFromObject compares by
        // reference, and destroyItem looks the view up by this tag.
        imageView.setTag(highlightsArrayList.get(position));
        // The page joins the container at once and shows the placeholder until its banner loads.
        container.addView(imageView);
        Picasso.with(container.getContext().getApplicationContext()).
                load(comic.getBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL)).
                placeholder(R.drawable.preview_highlight).
                into(imageView);

        //set the on click listener
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iAdapterItemOnClick.onClick(comic);
            }
        });
        return comic;
    }

    @Override
    public int getCount() {
        return highlightsArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Reference comparison matches because the tag and the returned key are the same list
        // element.
        return view.getTag() == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = container.findViewWithTag(object);
        if (v != null) {
            container.removeView(v);
        }
    }
}
