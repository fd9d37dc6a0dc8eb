/*
 * Shows one tutorial page: an image loaded through Universal Image Loader from a drawable resource
 * id and an optional description in the Roboto Thin font. newInstance stores both values as
 * arguments, onCreate reads them back, and onCreateView builds the view from them.
 */
package com.lorrilio.gates.software.retouchnow.ui.tutorial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TutorialFragment extends Fragment {

    private int icon;
    private String description;
    /**
     * Shared by every page. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, the
     * EXACTLY scale type sizes the image to its target, and results are cached on disk.
     */
    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheOnDisk(true)
            .build();

    public static TutorialFragment newInstance(int icon, String description) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when no icon was stored.
        icon = getArguments().getInt("icon", 0);
        description = getArguments().getString("description");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        // A null description hides the text view; setText(null) below then only clears it.
        if (description == null) {
            descriptionView.setVisibility(View.GONE);
        }
        descriptionView.setText(description);

        ImageView img = (ImageView) view.findViewById(R.id.img);
        ImageLoader.getInstance().displayImage("drawable://" + icon, img, displayOptions);
        descriptionView.setTypeface(TypefaceUtils.load(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));

        return view;
    }
}
