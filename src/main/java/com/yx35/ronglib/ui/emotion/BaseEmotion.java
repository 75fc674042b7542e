package com.yx35.ronglib.ui.emotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * One set of emotions shown as pages of a grid. Its pages follow the pages of the sets before it in
 * the shared pager, starting at the page offset. The tab shows icon, or iconRes when icon is empty.
 */
public abstract class BaseEmotion {
    private int pageOffset;

    public abstract int getPageCount();

    public abstract String getIcon();

    public abstract int getIconRes();

    protected abstract int getColumns();

    /** The number of cells on a page. */
    protected abstract int getCellCount(int pageIndex);

    protected abstract View getCellView(Context context, int pageIndex, int position);

    protected abstract void onCellClick(int pageIndex, int position);

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public View getPageView(final Context context, final int pageIndex) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(getColumns());
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return getCellCount(pageIndex);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getCellView(context, pageIndex, position);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(pageIndex, position);
            }
        });
        return gridView;
    }
}
