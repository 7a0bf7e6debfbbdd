/*
 * Shows comic genres as a grid of banner images and reports the tapped genre through
 * IGenresListAdapterOnClick. Sizing depends on call order. setMetrics must run before the
 * RecyclerView creates any holder, because each holder's constructor sets its banner to half the
 * screen width and copies that width and the layout height into the adapter's shared fields.
 * onBindViewHolder then hands those fields to Picasso's resize.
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
import co.ralbedex.reader.interfaces.IGenresListAdapterOnClick;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.ComicGenre;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GenresListAdapter extends RecyclerView.Adapter<GenresListAdapter.BannerItemViewHolder>
{
    /**Display metrics used to set the width of each item`s ImageView programmatically to half of the
     * screen width*/
    private DisplayMetrics metrics;
    /**The width and height of the ImageView (item of RecyclerView)<br>Used in Picasso when resizing remote
     * object*/
    private int width, height;

    /**
     * Held by reference; a null list gives an item count of zero.
     */
    private ArrayList<ComicGenre> comicGenres;
    private IGenresListAdapterOnClick callback;

    public GenresListAdapter(final ArrayList<ComicGenre> comicGenres,
                             final IGenresListAdapterOnClick adapterOnClick)
    {
        super();
        this.comicGenres = comicGenres;
        this.callback = adapterOnClick;
    }

    @Override
    public BannerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_list_item_layout, parent, false);
        return new BannerItemViewHolder(v);
    }

    /**
     * Binding always follows holder creation, so width and height have already been set by a
     * holder constructor; centerCrop fills that box without distortion.
     */
    @Override
    public void onBindViewHolder(BannerItemViewHolder holder, int position)
    {
        // the call for picasso to load the remote image of genre and put it to holder ImageView
        Picasso.with(holder.itemView.getContext().getApplicationContext())
                .load(comicGenres.get(position).getGenreBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL))
                .placeholder(R.drawable.preview_genres)
                .resize(this.width, this.height)
                .centerCrop()
                .into(holder.banner);
    }

    @Override
    public int getItemCount()
    {
        return this.comicGenres != null ? this.comicGenres.size() : 0;
    }

    /**
     * Must be called before the first holder is created, since the holder constructor reads
     * widthPixels.
     */
    public void setMetrics(final DisplayMetrics metrics)
    {
        this.metrics = metrics;
    }



    class BannerItemViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView banner;

        BannerItemViewHolder(final View itemView)
        {
            super(itemView);

            this.banner = itemView.findViewById(R.id.banner_item);

            // The cast requires the banner's layout params to be GridLayoutManager.LayoutParams.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) this.banner.getLayoutParams();
            // Integer division floors the result: 1080 pixels gives 540, and 1081 also gives 540.
            layoutParams.width = metrics.widthPixels/2;
            width = layoutParams.width;
            // Height keeps the layout's own value; only the width is computed.
            height = layoutParams.height;
            this.banner.setLayoutParams(layoutParams);

            this.banner.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The genre is looked up by the holder's adapter position at tap time, not the
                    // position it was first bound at.
                    callback.onClick(comicGenres.get(BannerItemViewHolder.this.getAdapterPosition()));
                }
            });
        }
    }
}
