/*
 * Shows plugin buttons as a paged grid: the items are split into pages of eight, and each page is
 * a GridView inside a ViewPager. A page indicator appears only when there is more than one page
 * and follows the selected page. A cell at position p on page k maps back to the shared
 * pluginItems list at index k*8+p, both when drawing and when reporting a click to the Delegate.
 * Page count and the number of items on each page are fixed when the view is constructed.
 */
package com.yx35.ronglib.ui.view.plugin;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.views.imagehelper.ImageSource;
import com.yx35.core.widget.PageIndicator;
import com.yx35.ronglib.R;
import com.yx35.ronglib.ui.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;

public class PluginView extends LinearLayout {
    /**
     * Page capacity used for both splitting and index mapping; for example, 19 items give pages of
     * 8, 8 and 3.
     */
    private final int PAGE_ITEM_COUNT = 8;

    private PageIndicator pageIndicator;
    /**
     * Stays null until setDelegate is called, and while it is null, clicks are ignored.
     */
    private Delegate delegate;
    private List<PluginItem> pluginItems;

    public interface Delegate {
        void onClickPluginItem(PluginItem pluginItem);
    }

    public PluginView(List<PluginItem> pluginItems, Context context) {
        super(context);
        initView(pluginItems, context, null);
    }

    private void initView(List<PluginItem> pluginItems, final Context context, AttributeSet attrs) {
        // This must be stored before pages are built, because getPageView and the grid adapters
        // read the field rather than the parameter.
        this.pluginItems = pluginItems;
        LayoutInflater inflater = LayoutInflater.from(context);

        List<View> pageViews = new ArrayList<>();
        // This is ceiling division; for example, 16 items give 2 pages and 17 give 3, while an
        // empty list gives 0 pages and an empty pager.
        int pageSize = (int) Math.ceil(pluginItems.size() / ((double) PAGE_ITEM_COUNT));
        for (int i = 0; i < pageSize; i++) {
            pageViews.add(getPageView(inflater, i, pageSize));
        }

        // With attachToRoot set to true, the layout is inflated into this LinearLayout, and the
        // returned view is this view itself.
        View view = inflater.inflate(R.layout.view_plugin, this, true);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.plugin_viewpager);
        PluginPagerAdapter adapter = new PluginPagerAdapter(viewPager, pageViews);
        viewPager.setAdapter(adapter);
        // Field initializers run before the constructor body continues, so pageChangeListener is
        // already set here.
        viewPager.addOnPageChangeListener(pageChangeListener);

        pageIndicator = (PageIndicator) view.findViewById(R.id.indicator);
        // With one page or none, the indicator is hidden instead of showing a single dot.
        if (pageSize > 1) {
            pageIndicator.setMaxPageCount(pageSize);
            pageIndicator.setPageCount(pageSize);
            pageIndicator.setCurrentPage(0);
        } else {
            pageIndicator.setVisibility(GONE);
        }
    }

    private View getPageView(LayoutInflater inflater, final int pageIndex, int pageSize) {
        View view = inflater.inflate(R.layout.plugin_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.plugin_gridview);
        int itemCount;
        // Every page except the last is full, and the last holds the remainder; for example, with
        // 19 items, page 2 gets 19 - 2*8 = 3 cells.
        if (pageIndex < pageSize - 1) {
            itemCount = PAGE_ITEM_COUNT;
        } else {
            itemCount = pluginItems.size() - pageIndex * PAGE_ITEM_COUNT;
        }
        gridView.setAdapter(new GridAdapter(getContext(), itemCount, pageIndex));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (delegate != null) {
                    // position counts from the start of this page, so pageIndex*8 is added to
                    // reach the item in the full list; for example, page 1, position 2 maps to
                    // item 10.
                    PluginItem pluginItem = pluginItems.get(pageIndex * PAGE_ITEM_COUNT + position);
                    delegate.onClickPluginItem(pluginItem);
                }
            }
        });
        return view;
    }

    public void hide() {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        this.setVisibility(INVISIBLE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only page selection matters here; it moves the indicator to the newly shown page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            pageIndicator.setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private class PluginPagerAdapter extends PagerAdapter {

        private List<View> mViews;
        private ViewPager mViewPager;

        public PluginPagerAdapter(ViewPager viewPager, List<View> views) {
            mViewPager = viewPager;
            mViews = views;
            // An offscreen limit equal to the page count keeps every page attached, so pages are
            // not torn down and re-added while swiping.
            mViewPager.setOffscreenPageLimit(mViews.size());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Views not in the list report POSITION_NONE, so the pager removes them on
            // notifyDataSetChanged.
            return mViews.contains(object) ? mViews.indexOf(object) : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // The layout params come from the enclosing PluginView's generateDefaultLayoutParams,
            // since PagerAdapter has no such method.
            container.addView(view, 0, generateDefaultLayoutParams());
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return view == object;
        }
    }


    private class GridAdapter extends BaseAdapter {
        private Context context;
        private int itemCount;
        private int pageIndex;

        public GridAdapter(Context context, int itemCount, int pageIndex) {
            this.context = context;
            this.itemCount = itemCount;
            this.pageIndex = pageIndex;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return pluginItems.get(pageIndex * PAGE_ITEM_COUNT + position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; items are located by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated cells are reused, and their child views are cached in a ViewHolder tag so
            // findViewById runs only once per cell.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.plugin_item, null);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PluginItem item = pluginItems.get(pageIndex * PAGE_ITEM_COUNT + position);

            String icon = item.getIcon();
            Uri uri = null;
            // ImageSource resolves the icon string to a URI; if it throws, uri stays null and the
            // image is not set for this cell.
            try {
                uri = new ImageSource(getContext(), icon).getUri();
            } catch (Exception ex) {
                uri = null;
            }
            if (uri != null) {
                holder.imageView.setImageURI(uri);
            }

            holder.textView.setText(item.getName());

            return convertView;
        }

        class ViewHolder {
            public SimpleDraweeView imageView;
            public TextView textView;
        }
    }
}
