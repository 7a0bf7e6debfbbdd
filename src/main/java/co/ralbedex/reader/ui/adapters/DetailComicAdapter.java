/*
 * Binds a list of Comic objects into a RecyclerView, optionally preceded by an expandable text
 * header at position 0. The constructor's type decides three things that must stay in step: the
 * layout inflated, the views shown and listeners wired once per holder, and the fields filled on
 * every bind. Both switches use case fall-through, so the button types include everything the
 * cloud type shows. Cloud and device membership lists, first taken from StoreActivity's in-memory
 * database and reloaded by refreshData, drive the price, read and download controls. Taps are
 * reported through IAdapterOnClick with an action string and the comic.
 */
package co.ralbedex.reader.ui.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.StoreActivity;
import co.ralbedex.reader.db.comics.JsonFilesystemComicsDatabase;
import co.ralbedex.reader.interfaces.IAdapterOnClick;
import co.ralbedex.sdk.ConstantsSDK;
import co.ralbedex.sdk.store.models.Comic;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailComicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Action names handed to IAdapterOnClick.onItemClick as its first argument; the download
     * control carries one of them in its view tag, set during binding, so its listener reports
     * whatever the latest bind chose.
     */
    public static final String
            ADD_TO_FAVORITE_ACTION = "ADD_TO_FAVORITE_ACTION",
            REMOVE_FROM_FAVORITE_ACTION = "REMOVE_FROM_FAVORITE_ACTION",
            DOWNLOAD_TO_DEVICE_ACTION = "DOWNLOAD_TO_DEVICE_ACTION",
            REMOVE_FROM_DOWNLOAD_ACTION = "REMOVE_FROM_DOWNLOAD_ACTION",
            BUY_ACTION = "BUY_ACTION",
            COVER_ACTION = "COVER_ACTION",
            READ_ACTION = "READ_ACTION",
            ITEM_ACTION = "ITEM_ACTION";

    /**
     * Adapter modes given to the constructor; they pick the layout, the visible controls and the
     * bound fields, and are compared only against the adapter's type field, never against view
     * types.
     */
    public static final int
            TYPE_WITH_BUTTONS = 0,
            TYPE_WITH_DESCRIPTION = 1,
            TYPE_WITH_BUTTONS_SMALL = 4,
            TYPE_WITH_NO_RATING_BAR = 6, // $ and download
            TYPE_ON_CLOUD = 7;// add, download, static/dinamic

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the full item layout for
     * any value that is neither the header nor the small type.
     */
    private static final int
            VIEW_TYPE_COMIC_ITEM = 3,
            VIEW_TYPE_COMIC_ITEM_SMALL = 5,
            VIEW_TYPE_HEADER = 2;

    /**
     * Null until setComics is called; with a header, comic i sits at adapter position i + 1.
     */
    private ArrayList<Comic> comics;
    private String header,
            titleHeader;
    private boolean
            hasHeader,
            isHeaderExpanded;
    private int type;
    private IAdapterOnClick callback;
    /**
     * Membership in these lists is tested with contains, so it depends on Comic equality;
     * refreshData replaces both lists wholesale.
     */
    private ArrayList<Comic> onMyDeviceComics, onCloudComics;

    /**
     * type is assigned only here, so the mode is fixed for the adapter's life; the header starts
     * collapsed and both lists are taken from the in-memory database at construction time.
     */
    public DetailComicAdapter(int type, final IAdapterOnClick callback)
    {
        this.type = type;
        this.callback = callback;
        isHeaderExpanded = false;

        onCloudComics = StoreActivity.inMemoryComicsDatabase.getInMemoryOnCloudComics();
        onMyDeviceComics = StoreActivity.inMemoryComicsDatabase.getInMemoryOnMyDeviceComics();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // The header gets its own layout; items use the small layout only in the small-buttons
        // mode.
        if(viewType == VIEW_TYPE_HEADER)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_series_header_layout, parent, false);
            holder = new HeaderViewHolder(v);
        }
        else
        {
            View v;
            if(viewType == VIEW_TYPE_COMIC_ITEM_SMALL)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_list_item_layout_small, parent, false);
            else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_list_item_layout, parent, false);
            holder = new DetailComicViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(hasHeader && position == 0)
        {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.titleTextView.setText(titleHeader);
            headerViewHolder.storyDescTextView.setText(header);

            // getLayout returns null before the TextView has been laid out, as on the first bind
            // of a fresh holder, so the ellipsis check is deferred to a layout listener.
            if(headerViewHolder.storyDescTextView.getLayout() != null)
            {
                if(headerViewHolder.storyDescTextView.getLayout().getEllipsisCount(headerViewHolder.storyDescTextView.getLineCount() - 1) > 0)
                {
                    headerViewHolder.showMore.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Layout is not ready yet; check for ellipsis once it has been laid out
                ViewTreeObserver viewTreeObserver = headerViewHolder.storyDescTextView.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout()
                    {
                        // By the time the global layout callback runs, the TextView has a layout,
                        // so getLayout is no longer null here.
                        if(headerViewHolder.storyDescTextView.getLayout().getEllipsisCount(headerViewHolder.storyDescTextView.getLineCount() - 1) > 0)
                        {
                            headerViewHolder.showMore.setVisibility(View.VISIBLE);
                        }
                        // The listener removes itself after its first call, so the check runs once
                        // per registration; removeOnGlobalLayoutListener exists from Jelly Bean
                        // onward, hence the TargetApi annotation.
                        headerViewHolder.storyDescTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }

            // When expanded, 1000 lines acts as no practical limit; when collapsed, 7 lines are
            // shown. The show-more click flips isHeaderExpanded and rebinds position 0, which
            // applies the new limit and label here.
            if(isHeaderExpanded)
            {
                headerViewHolder.storyDescTextView.setMaxLines(1000);
                headerViewHolder.showMore.setText(R.string.show_less);
            }
            else
            {
                headerViewHolder.storyDescTextView.setMaxLines(7);
                headerViewHolder.showMore.setText(R.string.show_more);
            }
        }
        else
        {
            // Item rows index comics through getRealPosition, so with a header, position 1 reads
            // comics.get(0).
            DetailComicViewHolder detailComicViewHolder = (DetailComicViewHolder) holder;

            Picasso.with(holder.itemView.getContext().getApplicationContext())
                    .load(comics.get(getRealPosition(position)).getBannerUrl(ConstantsSDK.urls.FILESERVER_STATICS_URL))
                    .placeholder(R.drawable.preview_cover)
                    .into(detailComicViewHolder.cover);

            detailComicViewHolder.title.setText(comics.get(getRealPosition(position)).getTitle());

            // The cases fall through on purpose. Both button modes set the rating and then run the
            // price and cloud parts; the no-rating mode starts at price; the cloud mode runs only
            // the cloud part. The constructor's switch reveals exactly the views these cases fill,
            // so the two must change together.
            switch (type)
            {
                case TYPE_WITH_BUTTONS_SMALL:
                case TYPE_WITH_BUTTONS:
                    detailComicViewHolder.ratingBar.setRating(comics.get(getRealPosition(position)).getRatingScore());
                case TYPE_WITH_NO_RATING_BAR:
                    // Comics already in the cloud list hide the price. Otherwise a free comic
                    // shows a download label with an icon, and a paid one shows its price with the
                    // icon cleared, so a recycled holder drops the old drawable.
                    if (this.onCloudComics.contains(comics.get(getRealPosition(position))))
                    {
                        detailComicViewHolder.price.setVisibility(View.GONE);
                    }
                    else
                    {
                        detailComicViewHolder.price.setVisibility(View.VISIBLE);
                        if(comics.get(getRealPosition(position)).isFree())
                        {
                            detailComicViewHolder.priceTextView.setText(R.string.download);
                            detailComicViewHolder.priceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_black_24dp, 0, 0, 0);
                        }
                        else
                        {
                            // The format puts two spaces between the dollar sign and the price
                            // text.
                            detailComicViewHolder.priceTextView.setText(String.format("$  %s", String.valueOf(comics.get(getRealPosition(position)).getPrice())));
                            detailComicViewHolder.priceTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        }
                    }

                // No break comes before this case, so the price branch continues into the cloud
                // part; inserting one would leave read, age, pages and download unbound for the
                // button modes.
                case TYPE_ON_CLOUD:
                    // Read is enabled only for comics in the device list; the dimmed icon marks it
                    // unavailable otherwise.
                    if(this.onMyDeviceComics.contains(comics.get(getRealPosition(position))))
                    {
                        detailComicViewHolder.read.setEnabled(true);
                        detailComicViewHolder.readTextView.setEnabled(true);
                        detailComicViewHolder.readTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read, 0, 0, 0);
                    }
                    else
                    {
                        detailComicViewHolder.read.setEnabled(false);
                        detailComicViewHolder.readTextView.setEnabled(false);
                        detailComicViewHolder.readTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_read_op, 0, 0, 0);
                    }

                    detailComicViewHolder.age.setText(comics.get(getRealPosition(position)).getRatingAge());
                    // A comic with 48 pages shows "48 Pages".
                    detailComicViewHolder.pages.setText(String.format("%s Pages", String.valueOf(comics.get(getRealPosition(position)).getPagesNumber())));

                    if(comics.get(getRealPosition(position)).isFavourite())
                    {
                        detailComicViewHolder.addTextView.setText(R.string.remove);
                        detailComicViewHolder.addTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorites_remove, 0, 0, 0);
                    }
                    else
                    {
                        detailComicViewHolder.addTextView.setText(R.string.add);
                        detailComicViewHolder.addTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorites, 0, 0, 0);
                    }

                    // The static or dynamic label is set only when StoreActivity.staticComic
                    // exists; when it is null, the label is left as it was.
                    if(StoreActivity.staticComic != null)
                    {
                        if(StoreActivity.staticComic.contains(comics.get(getRealPosition(position))))
                        {
                            detailComicViewHolder.dynamicOrStatic.setText(R.string.static_);
                        }
                        else
                            detailComicViewHolder.dynamicOrStatic.setText(R.string.dinamic);
                    }

                    // Three download states: on the device shows the cloud label with the remove
                    // action; cloud-only shows the device label with the download action; neither
                    // hides the control and clears its tag and text. The device check comes first,
                    // so a comic in both lists gets the remove action.
                    if(this.onMyDeviceComics.contains(comics.get(getRealPosition(position))))
                    {
                        detailComicViewHolder.download.setVisibility(View.VISIBLE);
                        detailComicViewHolder.download.setTag(REMOVE_FROM_DOWNLOAD_ACTION);
                        detailComicViewHolder.downloadTextView.setText(R.string.on_cloud);
                        detailComicViewHolder.downloadTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cloud_upload_black_24dp, 0, 0, 0);
                    }
                    else
                    {
                        if(this.onCloudComics.contains(comics.get(getRealPosition(position))))
                        {
                            detailComicViewHolder.download.setVisibility(View.VISIBLE);
                            detailComicViewHolder.download.setTag(DOWNLOAD_TO_DEVICE_ACTION);
                            detailComicViewHolder.downloadTextView.setText(R.string.device);
                            detailComicViewHolder.downloadTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_system_update_black_24dp, 0, 0, 0);
                        }
                        else
                        {
                            detailComicViewHolder.download.setVisibility(View.GONE);
                            detailComicViewHolder.download.setTag(null);
                            detailComicViewHolder.downloadTextView.setText("");
                            detailComicViewHolder.downloadTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        }
                    }
                    break;
                // Description mode binds only the issue count and story text; the price, read and
                // download fields are not touched.
                case TYPE_WITH_DESCRIPTION:
                    // For example, 12 renders as "12 Issues".
                    detailComicViewHolder.issues.setText(String.format("%d Issues", comics.get(getRealPosition(position)).getNumberOfIssues()));
                    detailComicViewHolder.description.setText(comics.get(getRealPosition(position)).getStoryDescription());
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // With a header in small-buttons mode, position 0 gives the header type and position 1
        // gives the small item type.
        return hasHeader && position == 0
                ? VIEW_TYPE_HEADER
                : (type == TYPE_WITH_BUTTONS_SMALL
                    ? VIEW_TYPE_COMIC_ITEM_SMALL
                    : VIEW_TYPE_COMIC_ITEM);
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so a header with no comics yields 1, and a header with 3
        // comics yields 4.
        if(this.hasHeader)
        {
            return (this.comics != null ? this.comics.size(): 0) + 1 ;
        }
        else
            return (this.comics != null ? this.comics.size(): 0);
    }

    /**
     * Converts an adapter position to a comics index; binding and every item click listener go
     * through it.
     */
    private int getRealPosition(int position)
    {
        return this.hasHeader ? position - 1 : position;
    }

    /**
     * None of these setters notifies the RecyclerView, so the caller must trigger a notify after
     * changing them; toggling the header shifts every item position by one.
     */
    public  void setHasHeader(boolean hasHeader)
    {
        this.hasHeader = hasHeader;
    }

    public void setComics(ArrayList<Comic> comics)
    {
        this.comics = comics;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public void setTitleHeader(String titleHeader)
    {
        this.titleHeader = titleHeader;
    }

    /**
     * Reloads both membership lists from the JSON files through a new
     * JsonFilesystemComicsDatabase, replacing the in-memory snapshot, then rebinds every row so
     * price, read and download reflect the files.
     */
    public void refreshData(Context context)
    {
        JsonFilesystemComicsDatabase jsonFilesystemComicsDatabase = new JsonFilesystemComicsDatabase(context);
        this.onMyDeviceComics = jsonFilesystemComicsDatabase.loadOnMyDeviceComicList();
        this.onCloudComics = jsonFilesystemComicsDatabase.loadOnCloudComicList();
        this.notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so its click listener can flip the adapter's isHeaderExpanded
     * field directly.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        final TextView titleTextView, storyDescTextView, showMore;

        HeaderViewHolder(View itemView)
        {
            super(itemView);

            this.titleTextView = itemView.findViewById(R.id.comic_detail_title);
            this.storyDescTextView = itemView.findViewById(R.id.comic_detail_storydescr_view);
            this.showMore = itemView.findViewById(R.id.comic_detail_show_more);

            this.showMore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isHeaderExpanded = !isHeaderExpanded;
                    // Rebinding position 0 makes onBindViewHolder apply the new line limit and
                    // label.
                    DetailComicAdapter.this.notifyItemChanged(0);
                }
            });
        }
    }

    /**
     * Views are looked up once per holder; type-dependent visibility and listeners are set in the
     * constructor, while per-comic state is applied on each bind.
     */
    private class DetailComicViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView cover;
        final TextView title;
        final View space;
        final TextView dynamicOrStatic;
        final TextView issues;
        final View agesAndPages;
        final TextView age;
        final TextView pages;
        final View buttonContainer;
        final View price;
        final TextView priceTextView;
        final View add;
        final TextView addTextView;

        final View download;
        final TextView downloadTextView;
        final View read;
        final TextView readTextView;
        final TextView description;
        final View ratingBarContainer;
        final RatingBar ratingBar;

        DetailComicViewHolder(final View itemView)
        {
            super(itemView);

            this.cover = itemView.findViewById(R.id.detail_comic_cover);
            this.title = itemView.findViewById(R.id.detail_comic_title);
            this.space = itemView.findViewById(R.id.spacer);
            this.dynamicOrStatic = itemView.findViewById(R.id.detail_comic_static_or_dynamic);
            this.issues = itemView.findViewById(R.id.detail_comic_nr_issues);
            this.agesAndPages = itemView.findViewById(R.id.detail_comic_age_and_pages);
            this.age = itemView.findViewById(R.id.detail_comic_age);
            this.pages = itemView.findViewById(R.id.detail_comic_pages);
            this.buttonContainer = itemView.findViewById(R.id.detail_comic_button_container);
            this.price = itemView.findViewById(R.id.detail_comic_price_container);
            this.priceTextView = itemView.findViewById(R.id.detail_comic_price);
            this.add = itemView.findViewById(R.id.detail_comic_add_container);
            this.addTextView = itemView.findViewById(R.id.detail_comic_add);
            this.download = itemView.findViewById(R.id.detail_comic_download_container);
            this.downloadTextView = itemView.findViewById(R.id.detail_comic_download);
            this.read = itemView.findViewById(R.id.detail_comic_read_container);
            this.readTextView = itemView.findViewById(R.id.detail_comic_read);
            this.description = itemView.findViewById(R.id.detail_comic_description);
            this.ratingBarContainer = itemView.findViewById(R.id.detail_comic_ratingBar_container);
            this.ratingBar = itemView.findViewById(R.id.ratingBar);

            // Same fall-through as in onBindViewHolder, keyed on the adapter's type; views not
            // named for a mode keep the visibility set in the layout.
            switch (type)
            {
                case TYPE_WITH_BUTTONS_SMALL:
                case TYPE_WITH_BUTTONS:
                    this.ratingBarContainer.setVisibility(View.VISIBLE);
                case TYPE_WITH_NO_RATING_BAR:
                    this.price.setVisibility(View.VISIBLE);

                    this.price.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // NO_POSITION means the holder is being removed or awaits layout;
                            // indexing with it would hand -1 to getRealPosition.
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // priceTextView is passed along so the callback can change the price
                            // label.
                            callback.onItemClick(BUY_ACTION, comics.get(getRealPosition(getAdapterPosition())), priceTextView);
                        }
                    });
                case TYPE_ON_CLOUD:
                    this.space.setVisibility(View.VISIBLE);
                    this.dynamicOrStatic.setVisibility(View.VISIBLE);
                    this.agesAndPages.setVisibility(View.VISIBLE);
                    this.download.setVisibility(View.VISIBLE);
                    // This initial tag is overwritten on every bind by the download state of the
                    // bound comic.
                    this.download.setTag(DetailComicAdapter.DOWNLOAD_TO_DEVICE_ACTION);
                    
                    this.read.setVisibility(View.VISIBLE);

                    this.cover.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            callback.onItemClick(COVER_ACTION, comics.get(getRealPosition(getAdapterPosition())), null);
                        }
                    });

                    this.download.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            // The action is read from the view's tag at click time, so it always
                            // matches the last bind.
                            callback.onItemClick((String) v.getTag(), comics.get(getRealPosition(getAdapterPosition())), downloadTextView);
                        }
                    });
                    // Read clicks are always handled; binding enables read only for comics on the
                    // device, so a comic downloaded later reads from the same holder.
                    this.read.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            callback.onItemClick(READ_ACTION, comics.get(getRealPosition(getAdapterPosition())), null);
                        }
                    });
                    break;
                case TYPE_WITH_DESCRIPTION:
                    this.description.setVisibility(View.VISIBLE);
                    this.issues.setVisibility(View.VISIBLE);

                    // In description mode the whole row is clickable and reports ITEM_ACTION; no
                    // other listeners are wired.
                    itemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            callback.onItemClick(ITEM_ACTION, comics.get(getRealPosition(getAdapterPosition())), null);
                        }
                    });
                    break;
            }
        }
    }
}
