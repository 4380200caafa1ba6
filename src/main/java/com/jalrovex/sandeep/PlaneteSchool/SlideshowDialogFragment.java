/*
 * Shows a list of images as a swipeable full-size pager inside a dialog, starting at a chosen
 * position. A title and date line follows the current page. The list and start position come from
 * fragment arguments, and both the pager adapter and the caption updates read the images field
 * filled in onCreateView.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class SlideshowDialogFragment extends DialogFragment {
    private ArrayList<Image> images;
    private TextView lblTitle, lblDate;

    /**
     * Sets no arguments, so the caller must supply a bundle with a serializable images list and an
     * int position before the fragment is shown.
     */
    static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        lblTitle = (TextView) v.findViewById(R.id.title);
        lblDate = (TextView) v.findViewById(R.id.date);

        images = (ArrayList<Image>) getArguments().getSerializable("images");
        int selectedPosition = getArguments().getInt("position");

        viewPager.setAdapter(new MyViewPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                displayMetaInfo(position);
            }
        });
        viewPager.setCurrentItem(selectedPosition, false);
        // The caption for the starting page is set directly here rather than left to the page
        // listener.
        displayMetaInfo(selectedPosition);
        return v;
    }

    /**
     * Looks up the image at the pager position, so the position must fall within the list passed
     * in.
     */
    private void displayMetaInfo(int position) {
        Image image = images.get(position);
        lblTitle.setText(image.getName());
        lblDate.setText(image.getTimestamp());
    }

    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new ImageView for each page. Glide first shows a half-size thumbnail, then
            // cross-fades to the large image and keeps both source and resized results in its disk
            // cache.
            ImageView imageViewPreview = new ImageView(getActivity());
            Glide.with(getActivity()).load(images.get(position).getLarge())
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewPreview);
            container.addView(imageViewPreview);
            return imageViewPreview;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the view itself, so an identity check matches a page to its
            // view.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added when the pager drops that page.
            container.removeView((View) object);
        }
    }
}
