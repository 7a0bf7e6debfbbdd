/*
 * Binds a list of comics to RecyclerView rows inflated from a cover layout, loads each banner with
 * Picasso and passes the tapped Comic to the callback.
 */
package co.ralbedex.reader.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.interfaces.IAdapterItemOnClick;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.Comic;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.HomeItemViewHolder> {

    private ArrayList<Comic> comics;
    private IAdapterItemOnClick callback;

    public HomeRecyclerViewAdapter(ArrayList<Comic> comics, IAdapterItemOnClick iAdapterItemOnClick) {
        this.comics = comics;
        this.callback = iAdapterItemOnClick;
    }

    @Override
    public HomeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_homestore_cover_item_layout, parent, false);
        return new HomeItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HomeItemViewHolder holder, int position) {
        // Rebinding a recycled holder starts a new load into the same ImageView, and the
        // placeholder shows until the banner arrives.
        Picasso.with(holder.itemView.getContext().getApplicationContext()).
                load(comics.get(position).getBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL)).
                placeholder(R.drawable.preview_cover).
                into(holder.cover);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return comics != null ? comics.size() : 0;
    }

    class HomeItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        HomeItemViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.store_homestore_cover_image_view);
            // The listener is attached once per holder and reads the position at tap time, so it
            // follows whichever row the holder is bound to now.
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(comics.get(getAdapterPosition()));
                }
            });
        }
    }
}
