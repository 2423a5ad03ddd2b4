/*
 * Supplies pages to a ViewPager: each page is inflated from the tips layout, given the image and
 * tip at its position, added to the container and returned as its own key. That is why
 * isViewFromObject compares identity and destroyItem removes the same view. The lists and inflater
 * must be set before use, and both lists must stay the same length.
 */
package com.pelravik.realsketch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the tips pager: page i shows images[i] above tips[i].
 */
public class TipsAdaptor extends PagerAdapter {

    public ArrayList<Integer> images;
    public ArrayList<String> tips;
    public Context context;
    public LayoutInflater mLayoutInflater;

    /**
     * Adds a page at the end and tells the pager.
     */
    public void addRecord(String tip, int image) {
        tips.add(tip);
        images.add(image);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows images, so a shorter tips list makes tips.get throw for the extra
        // pages.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The inflated view is not attached here because it is added just below.
        View page = mLayoutInflater.inflate(R.layout.tips_page, container, false);
        ((ImageView) page.findViewById(R.id.imageTip)).setImageResource(images.get(position));
        ((TextView) page.findViewById(R.id.textTip)).setText(tips.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
