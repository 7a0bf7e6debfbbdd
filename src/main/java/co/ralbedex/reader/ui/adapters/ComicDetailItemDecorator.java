package co.ralbedex.reader.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.ralbedex.reader.R;

/**
 * Vertical gap between the rows of a DetailComicAdapter list: every row but the last gets a bottom
 * offset.
 */
public class ComicDetailItemDecorator extends RecyclerView.ItemDecoration {

    private final int offset;

    public ComicDetailItemDecorator(Context context) {
        this.offset = context.getResources().getDimensionPixelOffset(R.dimen.detail_item_divider_decorator_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = offset;
        }
    }
}
