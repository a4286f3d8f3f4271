/*
 * Shows one image full-screen in a TouchImageView, with the path taken from the arguments under
 * BUNDLE_IMAGE_PATH_KEY. The toolbar is darkened in onCreate and set back to the brand color in
 * onDestroyView. These two calls bracket the time this fragment is on screen.
 */
package com.talrora.rssfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.talrora.activity.R;
import com.talrora.customviews.TouchImageView;
import com.talrora.util.BaseFragment;

public class ZoomImage extends BaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes the activity's shared toolbar, which other fragments also use, so onDestroyView
        // must restore it.
        baseActivity.toolbar.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.image_zoom, container, false);
        initView();
        return view;
    }


    private void initView() {
        // An empty title leaves only the image under the dark toolbar.
        setToolbarTitle("");
        loadImage();
    }

    private void loadImage() {
        String imgPath = getArguments().getString(NewsFeedConstants.BUNDLE_IMAGE_PATH_KEY);

        // A null or empty path leaves the image view blank rather than starting a load.
        if (imgPath != null && !imgPath.equals("")) {
            AQuery aQuery = new AQuery(baseActivity);
            aQuery.id(getImageView()).image(imgPath, true, true, 0, 0, null, -1);
            getImageView().setContentDescription(imgPath);
        }
    }

    private TouchImageView getImageView() {
        return (TouchImageView) view.findViewById(R.id.popup_image);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        baseActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.brand_color));
    }
}
