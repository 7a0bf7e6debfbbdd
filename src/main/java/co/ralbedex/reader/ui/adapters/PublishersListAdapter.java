/*
 * Shows publisher banners in a grid list, each banner half the screen width, cropped by Picasso to
 * that size, with taps passed to the publisher callback. setMetrics must be called before the
 * first view holder is created. The holder constructor reads the metrics to size its banner and
 * records that size in fields shared by the whole adapter.
 */
package co.ralbedex.reader.ui.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.interfaces.IPublishersListAdapterOnClick;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.Publisher;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PublishersListAdapter extends RecyclerView.Adapter<PublishersListAdapter.BannerItemViewHolder> {

    private ArrayList<Publisher> publishers;
    private IPublishersListAdapterOnClick callback;
    /**
     * Target size for Picasso's resize, written by each new view holder and read in every bind.
     */
    private int width, height;
    private DisplayMetrics metrics;

    public PublishersListAdapter(ArrayList<Publisher> publishers, IPublishersListAdapterOnClick adapterOnClick) {
        this.publishers = publishers;
        callback = adapterOnClick;
    }

    @Override
    public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_list_item_layout, parent, false);
        return new BannerItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BannerItemViewHolder holder, int position) {
        Picasso.with(holder.itemView.getContext().getApplicationContext()).
                load(publishers.get(position).getUrlBanner(ConstantsSDK.urls.FILESERVER_STATICS_URL)).
                placeholder(R.drawable.preview_genres).
                resize(width, height).
                centerCrop().
                into(holder.banner);
    }

    @Override
    public int getItemCount() {
        return publishers != null ? publishers.size() : 0;
    }

    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    class BannerItemViewHolder extends RecyclerView.ViewHolder {

        final ImageView banner;

        BannerItemViewHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_item);
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) banner.getLayoutParams();
            // Half the screen width, so 1080 pixels gives 540; the height stays as the layout
            // defines it.
            layoutParams.width = metrics.widthPixels/2;
            width = layoutParams.width;
            height = layoutParams.height;
            banner.setLayoutParams(layoutParams);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(publishers.get(getAdapterPosition()));
                }
            });

        }
    }
}
