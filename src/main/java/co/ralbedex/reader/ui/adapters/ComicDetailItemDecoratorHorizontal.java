package co.ralbedex.reader.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.ralbedex.reader.R;

/**
 * Horizontal gap between the items of a horizontal list: every item after the first gets a left
 * offset. It holds no per-list state, so one instance can decorate several lists.
 */
public class ComicDetailItemDecoratorHorizontal extends RecyclerView.ItemDecoration {

    private final int offset;

    public ComicDetailItemDecoratorHorizontal(Context context) {
        this(context.getResources().getDimensionPixelOffset(R.dimen.home_item_divider_decorator_horizontal_offset));
    }

    public ComicDetailItemDecoratorHorizontal(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = offset;
        }
    }
}
