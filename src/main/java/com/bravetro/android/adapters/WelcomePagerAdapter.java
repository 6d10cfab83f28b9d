/*
 * Builds onboarding pages for a ViewPager from three parallel arrays of resource IDs, where index
 * i gives page i's image, title and description. The page count comes from the image array, so the
 * title and description arrays must be at least as long.
 */
package com.bravetro.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.bravetro.android.R;

public class WelcomePagerAdapter extends PagerAdapter {

    private final int[] titleResIds;
    private final int[] descriptionResIds;
    private int[] imageResIds;

    private Context context;

    public WelcomePagerAdapter(Context context, int[] imageResIds, int[] titleResIds, int[] descriptionResIds) {

        this.context = context;
        this.imageResIds = imageResIds;
        this.titleResIds = titleResIds;
        this.descriptionResIds = descriptionResIds;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view is itself the key object that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public View createPage(ViewGroup container, int position) {
        // Inflated without attaching, then added to the container below, as PagerAdapter requires
        // of instantiateItem.
        ViewGroup pageView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_onboarding, container, false);
        ImageView imageView = pageView.findViewById(R.id.welcomeImageView);
        AppCompatTextView titleTextView = pageView.findViewById(R.id.welcomeTitleTextView);
        AppCompatTextView descTextView = pageView.findViewById(R.id.welcomeDescTextView);

        imageView.setImageResource(imageResIds[position]);
        titleTextView.setText(titleResIds[position]);
        descTextView.setText(descriptionResIds[position]);

        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added.
        container.removeView((View) object);
    }


}
