/*
 * Drives a three-column photo picker grid whose first tile launches the camera; the other tiles
 * show photos, each with a selection mark. Each tile is sized from the screen width, and the
 * adapter listens for taps on both the image and the selection mark. A camera tap writes the
 * capture to cameraOutputPath and starts the camera with request code 100. A tap on a mark passes
 * the photo's path to the PhotoSelectListener. The selection lives in selectedPaths, which the
 * adapter only reads.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.img.SelectPhotoActivity;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LocalImageAdapter extends BaseAdapter implements View.OnClickListener{

    private Activity activity;
    private List<String> photoPaths;
    /**
     * Only read here: entries are compared by string equality against photoPaths to draw the marks
     * and to apply the limit of three.
     */
    private List<String> selectedPaths;
    private int itemSize;
    private ImageHolder holder;
    private PhotoSelectListener photoSelectListener;
    /**
     * Target file for the camera; the camera tile does nothing until this is set to a non-empty
     * path.
     */
    private String cameraOutputPath;

    public LocalImageAdapter(Activity activity, List<String> photoPaths, List<String> selectedPaths) {
        this.activity = activity;
        this.photoPaths = photoPaths;
        this.selectedPaths = selectedPaths;
        // Three equal columns after two 3dp gaps. If 3dp converts to 9px on a screen 1080px wide,
        // each side is (1080 - 18) / 3 = 354px.
        this.itemSize = (AndroidUtils.getDisplayWidth(activity) - AndroidUtils.dpToPx(3.0F) * 2) / 3;
    }

    public void setOnPhotoSelectedListener(PhotoSelectListener photoSelectListener) {
        this.photoSelectListener = photoSelectListener;
    }

    public void setCameraOutputPath(String cameraOutputPath) {
        this.cameraOutputPath = cameraOutputPath;
    }

    @Override
    public int getCount() {
        // One extra item for the camera tile at position 0.
        return photoPaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_local_imge, null);
            holder = new ImageHolder();
            holder.disView = (ImageView) convertView.findViewById(R.id.iv_dis);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            // The photo and its cover overlay share the same square params; this is set only when
            // a view is first inflated, since a recycled view keeps its size.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.disView.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            holder.disView.setLayoutParams(params);
            holder.coverView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Listeners are set on every bind; onClick tells the tiles apart by view id and tag.
        holder.disView.setOnClickListener(this);
        holder.selectedView.setOnClickListener(this);

        // position 0 is the camera tile, the photos follow it
        if (position != 0) {
            // A recycled camera tile still has the take_photo tag, 30dp padding and a hidden mark,
            // so each of these is reset here.
            holder.disView.setTag(null);
            holder.disView.setPadding(0,0,0,0);
            holder.selectedView.setVisibility(View.VISIBLE);
            if (activity instanceof SelectPhotoActivity) {
                ImageLoader.loadImage(activity, "file://" + photoPaths.get(position - 1),
                        holder.disView, R.drawable.img_default);
            } else {
                ImageLoader.loadImage(activity, photoPaths.get(position - 1),
                        holder.disView, R.drawable.img_default);
            }
            AppLog.info("loadimage","---要加载的地址"+photoPaths.get(position - 1));
            // Once three photos are selected, only the marks of photos already selected stay
            // clickable, so the user can deselect but not add a fourth. Below three, every mark is
            // clickable.
            if (selectedPaths.size() >= 3) {
                if (selectedPaths.contains(photoPaths.get(position - 1))) {
                    holder.selectedView.setClickable(true);
                } else {
                    holder.selectedView.setClickable(false);
                }
            } else {
                holder.selectedView.setClickable(true);
            }

            // The mark's tag carries the path that onClick passes to the listener.
            holder.selectedView.setTag(photoPaths.get(position - 1));
            if (selectedPaths.contains(photoPaths.get(position - 1))) {
                holder.selectedView.setImageResource(R.drawable.img_selected);
                holder.coverView.setBackgroundResource(R.drawable.live_bg_pressed);
            } else {
                holder.selectedView.setImageResource(R.drawable.img_no_selected);
                holder.coverView.setBackgroundResource(com.cj.xinhai.show.pay.R.drawable.bg_main_normal);
            }
        } else {
            holder.selectedView.setTag(null);
            // onClick recognises the camera tile by this tag.
            holder.disView.setTag("take_photo");
            int padding = AndroidUtils.dpToPx(30.0F);
            holder.coverView.setBackgroundResource(com.cj.xinhai.show.pay.R.drawable.bg_main_normal);
            holder.disView.setPadding(padding, padding, padding, padding);
            holder.selectedView.setVisibility(View.GONE);
            holder.disView.setImageResource(R.drawable.camera_selector);
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dis:
                String tag = (String) v.getTag();
                if (tag != null && tag.equals("take_photo")) {
                    // The camera is launched only when external storage is mounted; otherwise a
                    // toast is shown.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // With no output path set, the tap is ignored.
                        if(cameraOutputPath == null || cameraOutputPath.equals(""))return;
                        File file = new File(cameraOutputPath);
                        // The output file is created if it is missing; an IOException is only
                        // printed, and the camera still starts with the same URI.
                        if(!file.exists())
                        {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Uri imageUri = Uri.fromFile(file);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                imageUri);
                        // The host Activity's onActivityResult must handle request code 100 to
                        // pick up the photo saved at cameraOutputPath.
                        activity.startActivityForResult(openCameraIntent, 100);
                    } else {
                        AndroidUtils.showToast(activity, "找不到SD卡");
                    }

                }
                break;
            case R.id.iv_selected:
                // The tag is null on the camera tile, but that tile's mark is hidden and cannot be
                // tapped.
                if (photoSelectListener != null) {
                    photoSelectListener.onPhotoSelected((String) v.getTag());
                }
                break;
        }
    }

    private class ImageHolder {
        public ImageView disView;
        public ImageView selectedView;
        public ImageView coverView;
    }

    public interface PhotoSelectListener {
        void onPhotoSelected(String path);
    }
}
