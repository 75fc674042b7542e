/*
 * Shows an emotion package as pages of eight items in a four-column grid, loading each item's
 * thumb through React Native's ImageSource into a Fresco SimpleDraweeView. Page p, cell c is
 * items[p * 8 + c], and the same formula serves drawing and clicks. A tap posts the whole
 * PackageEmotionItem on the default EventBus, so the receiver gets its link, mime and size as well
 * as the thumb.
 */
package com.yx35.ronglib.ui.emotion;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.imagehelper.ImageSource;
import com.yx35.ronglib.ui.event.PackageEmotionClickEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * An emotion package from JavaScript: pages of eight thumbs; a tap posts PackageEmotionClickEvent
 * with the item.
 */
public class PackageEmotion extends BaseEmotion {
    private static final int PAGE_ITEM_COUNT = 8;

    private final String icon;
    private final List<PackageEmotionItem> items;

    public PackageEmotion(String icon, List<PackageEmotionItem> items) {
        this.icon = icon;
        this.items = items;
    }

    @Override
    public int getPageCount() {
        // Ceiling division: 17 items give (17 + 7) / 8 = 3 pages.
        return (items.size() + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    protected int getColumns() {
        return 4;
    }

    @Override
    protected int getCellCount(int pageIndex) {
        // Only the last page can be short: with 17 items page 2 has min(8, 17 - 16) = 1 cell, so
        // the grid never asks for an item past the end.
        return Math.min(PAGE_ITEM_COUNT, items.size() - pageIndex * PAGE_ITEM_COUNT);
    }

    @Override
    protected View getCellView(Context context, int pageIndex, int position) {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        int size = (int) PixelUtil.toPixelFromDIP(60);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        Uri uri = null;
        // If resolving the thumb to a Uri throws, the cell is left without an image rather than
        // failing the page.
        try {
            uri = new ImageSource(context, items.get(pageIndex * PAGE_ITEM_COUNT + position).getThumb()).getUri();
        } catch (Exception e) {
            uri = null;
        }
        if (uri != null) {
            imageView.setImageURI(uri);
        }
        return imageView;
    }

    @Override
    protected void onCellClick(int pageIndex, int position) {
        EventBus.getDefault().post(new PackageEmotionClickEvent(items.get(pageIndex * PAGE_ITEM_COUNT + position)));
    }
}
