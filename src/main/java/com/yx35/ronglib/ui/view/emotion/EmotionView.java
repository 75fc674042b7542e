/*
 * An emotion picker panel. It puts every page of every emotion set from EmotionManager into one
 * ViewPager, adds one tab per set, and shows a page indicator for the position within the current
 * set. Pages are numbered globally, and each set's getPageOffset gives the global index of its
 * first page. Swiping calls onPageSelected, which maps the global page back to its set to
 * highlight the tab and update the indicator. Tapping a tab scrolls the pager to that set's first
 * page. The indicator's maximum is the largest page count of any set.
 */
package com.yx35.ronglib.ui.view.emotion;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.views.imagehelper.ImageSource;
import com.yx35.core.widget.PageIndicator;
import com.yx35.ronglib.R;
import com.yx35.ronglib.ui.emotion.BaseEmotion;
import com.yx35.ronglib.ui.emotion.EmotionManager;

import java.util.ArrayList;
import java.util.List;

public class EmotionView extends LinearLayout {

    private ViewPager viewPager;
    private LinearLayout emotionTabContainer;
    /**
     * Starts at 0 to match initTabs, which highlights the first tab.
     */
    private int lastSelectedTabIndex = 0;
    private List<View> tabViews;
    private PageIndicator pageIndicator;
    private EmotionManager emotionManager;


    public EmotionView(EmotionManager emotionManager, Context context) {
        super(context);
        initView(emotionManager, context, null);
    }



    /**
     * Order matters. pageIndicator must be found before initTabs, because initTabs sets the
     * indicator for the first set. The listener is attached before the adapter.
     */
    private void initView(EmotionManager emotionManager, Context context, AttributeSet attributeSet) {

        this.emotionManager = emotionManager;

        List<View> pageViews = new ArrayList<>();
        // The total number of pager pages across all sets. Each page view is built up front by the
        // manager.
        int pageSize = emotionManager.getPageSize();

        for (int i=0; i<pageSize; i++) {
            View emotionView = emotionManager.getView(context, i);
            pageViews.add(emotionView);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_emotion, this, true);
        viewPager = (ViewPager) view.findViewById(R.id.emotion_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        emotionTabContainer = (LinearLayout) view.findViewById(R.id.emotion_tab_container);
        pageIndicator = (PageIndicator) view.findViewById(R.id.indicator);

        // Sized to the largest set, so the indicator never needs more dots than this. Switching
        // sets only changes the visible count.
        int maxPageCount = getMaxPageCount(emotionManager.getEmotions());
        pageIndicator.setMaxPageCount(maxPageCount);


        initTabs();
        EmotionPagerAdapter adapter = new EmotionPagerAdapter(viewPager, pageViews);
        viewPager.setAdapter(adapter);


    }
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Turns a global page into a page within its set. For example, if a set starts at offset 3
        // and has 2 pages, position 4 shows page 1 of 2 and highlights that set's tab.
        @Override
        public void onPageSelected(int position) {
            int index = emotionManager.getEmotionIndex(position);
            setCurrentSelectedTab(index);
            BaseEmotion emotion = emotionManager.getEmotion(position);
            pageIndicator.setPageCount(emotion.getPageCount());
            pageIndicator.setCurrentPage(position - emotion.getPageOffset());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Serves a fixed list of prebuilt page views instead of creating them. Setting the offscreen
     * limit to the page count keeps every page attached.
     */
    private class EmotionPagerAdapter extends PagerAdapter {

        private List<View> mViews;
        private ViewPager mViewPager;

        public EmotionPagerAdapter(ViewPager viewPager, List<View> views) {
            mViewPager = viewPager;
            mViews = views;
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
            // Reports each view's index, or POSITION_NONE for views no longer in the list.
            return (mViews.contains(object)) ? mViews.indexOf(object) : POSITION_NONE;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // Inserted at index 0 with this LinearLayout's default layout params.
            container.addView(view, 0, generateDefaultLayoutParams());
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
    /**
     * Returns 0 for an empty list.
     */
    private int getMaxPageCount(List<BaseEmotion> emotions) {
        int max = 0;
        for (int i=0; i<emotions.size(); i++) {
            int count = emotions.get(i).getPageCount();
            if (count > max) {
                max = count;
            }
        }

        return max;
    }

    private void initTabs() {
        tabViews = new ArrayList<>();

        List<BaseEmotion> emotions = emotionManager.getEmotions();
        for (int i=0; i<emotions.size(); i++) {

            final BaseEmotion emotion = emotions.get(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.emotion_tab_item, null);
            tabViews.add(view);

            // The first set starts selected. Its tab is highlighted and the indicator is set to
            // its page count at page 0, which agrees with lastSelectedTabIndex.
            if (i == 0) {
                view.setBackgroundResource(R.mipmap.emotion_tab_bg_focus);
                pageIndicator.setPageCount(emotion.getPageCount());
                pageIndicator.setCurrentPage(0);
            }

            SimpleDraweeView imageView = (SimpleDraweeView)view.findViewById(R.id.icon);

            emotionTabContainer.addView(view);

            // With no icon string, the icon is loaded from the set's resource id through a Fresco
            // controller. Otherwise ImageSource resolves the string to a Uri. If that fails, the
            // tab is left without an icon.
            if (emotion.getIcon() == null || emotion.getIcon().equals("")) {

                ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(emotion.getIconRes()).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(imageView.getController())
                        .build();
                imageView.setController(controller);
            }
            else {
                String icon = emotion.getIcon();

                Uri uri = null;
                try {
                    uri = new ImageSource(getContext(), icon).getUri();
                } catch (Exception e) {

                }

                if (uri != null) {
                    imageView.setImageURI(uri);
                }

            }
            // A final copy of the loop index for the click listener.
            final int finalI = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Jumps to the set's first page. onPageSelected then also selects this tab,
                    // and the second call does nothing because the index already matches.
                    pagerScrollToIndex(emotion.getPageOffset());

                    setCurrentSelectedTab(finalI);
                }
            });

        }

    }

    private void pagerScrollToIndex(int index) {
        viewPager.setCurrentItem(index, true);
    }
    /**
     * Does nothing if the tab is already selected. Otherwise it moves the focus background from
     * the previous tab to the new one.
     */
    private void setCurrentSelectedTab(int index) {
        if (lastSelectedTabIndex != index) {
            View last = tabViews.get(lastSelectedTabIndex);
            last.setBackgroundResource(R.mipmap.emotion_tab_bg);

            lastSelectedTabIndex = index;
            View current = tabViews.get(index);
            current.setBackgroundResource(R.mipmap.emotion_tab_bg_focus);

        }
    }

    /**
     * INVISIBLE keeps the panel's layout space, unlike GONE.
     */
    public void hide() {
        setVisibility(View.INVISIBLE);

    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
