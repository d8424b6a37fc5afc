/*
 * Shows one image full size as a single page of an image pager. newInstance stores the URL in the
 * fragment arguments, onCreate reads it back, and onActivityCreated binds the views and starts the
 * first load. loadImage hides the image and shows the progress bar, and its listener then shows
 * either the loaded bitmap or the reload text. A tap on the reload text runs the same load again.
 */
package com.cydero.m95xiu.img;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.fragment.BaseFragment;

public class BigImgFragment extends BaseFragment implements View.OnClickListener {

    private ScaleImageView imageView;
    /**
     * Keeps the last bitmap the loader delivered; it is only written here.
     */
    private Bitmap bitmap;
    private String imageUrl;
    private ProgressBar progressBar;
    private TextView reloadText;

    /**
     * Arguments are kept by the framework when it recreates the fragment, so the URL survives
     * that; the key must match the one onCreate reads.
     */
    public static BigImgFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("imgurl", url);
        BigImgFragment fragment = new BigImgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // title is set before super.onCreate so the base fragment sees this value.
        title = "查看大图frg";
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is made with the no-argument constructor
        // instead of newInstance, and this line would then throw.
        imageUrl = getArguments().getString("imgurl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout_ attributes on the layout's root are not
        // applied against the container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.item_browser_big_img, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because rootView is set in onCreateView, which the framework
        // runs before this callback.
        imageView = (ScaleImageView) rootView.findViewById(R.id.iv_big);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_img);
        reloadText = (TextView) rootView.findViewById(R.id.tv_reload);
        reloadText.setVisibility(View.GONE);
        reloadText.setOnClickListener(this);
        // imageUrl was set in onCreate, which always runs before this callback.
        loadImage(imageUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload:
                // loadImage also hides the image and shows the progress bar; this branch
                // additionally hides the reload text before the retry.
                reloadText.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadImage(imageUrl);
                break;
            default:
                break;
        }
    }
    
    private void loadImage(String url) {
        imageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (url != null) {
            ImageLoader.loadImageWithListener(this, url, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A null bitmap means the load failed: the progress bar is hidden and the
                    // reload text becomes the way to retry.
                    if (loadedImage != null) {
                        bitmap = loadedImage;
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        reloadText.setVisibility(View.GONE);
                    } else {
                        reloadText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } 
    }
}
