/*
 * Shows a goods image with three tap targets. The photo and video targets open the review-writing
 * screen, passing an upload type and the goods id. The detail target passes the goods id to
 * BroadcastSender. onCreate reads the id and image URL from intent extras, and onClick acts only
 * when the id is present. Every action that runs also finishes this activity.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.constants.UploadType;
import com.valvato.app.rosegal.util.BroadcastSender;
import com.valvato.app.rosegal.view.activity.product.WriteReviewActivity;
import com.lib.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lib.nostra13.universalimageloader.core.ImageLoader;

public class EditGoodsForPointsActivity extends Activity implements View.OnClickListener {
    /**
     * Read from the "GOODS_ID" extra. If it is missing, this stays null and all three taps do
     * nothing.
     */
    String goodsId;
    String goodsImageUrl;
    ImageView backgroundImageView;
    ImageView photoImageView;
    ImageView videoImageView;
    ImageView detailImageView;
    DisplayImageOptions displayOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_goods_for_points);
        // Any exception from the view lookups or the image load is printed, and onCreate then
        // returns normally with whatever was set up before the failure.
        try {
            backgroundImageView = (ImageView) findViewById(R.id.goods_background_imageview);
            photoImageView = (ImageView) findViewById(R.id.photo_imageview);
            photoImageView.setOnClickListener(this);
            videoImageView = (ImageView) findViewById(R.id.video_imageview);
            videoImageView.setOnClickListener(this);
            detailImageView = (ImageView) findViewById(R.id.goods_detail_imageview);
            detailImageView.setOnClickListener(this);
            Intent intent = getIntent();
            if(intent!=null){
                goodsId = intent.getStringExtra("GOODS_ID");
                // The key "Goods_IMAGE" uses a different case from "GOODS_ID", and callers must
                // match it exactly.
                goodsImageUrl = intent.getStringExtra("Goods_IMAGE");
            }
            // With no URL, the background keeps whatever the layout gives it.
            if(goodsImageUrl!=null) {
                // Shows a placeholder while loading, caches the image in memory and on disk, and
                // applies EXIF orientation.
                displayOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_rosegal_big)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
                ImageLoader.getInstance().displayImage(goodsImageUrl, backgroundImageView, displayOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_imageview:
                if(goodsId!=null) {
                    Intent intent = new Intent(EditGoodsForPointsActivity.this, WriteReviewActivity.class);
                    // The UPLOAD_TYPE extra tells the review screen whether to upload a photo or a
                    // video; the video case below differs only in this value.
                    intent.putExtra("UPLOAD_TYPE", UploadType.UPLOAD_PHOTO);
                    intent.putExtra("GOODS_ID", goodsId);
                    startActivity(intent);
                    // Finishing removes this screen, so back from the review screen skips it.
                    finish();
                }
                break;
            case R.id.video_imageview:
                if(goodsId!=null) {
                    Intent intent = new Intent(EditGoodsForPointsActivity.this, WriteReviewActivity.class);
                    intent.putExtra("UPLOAD_TYPE", UploadType.UPLOAD_VIDEO);
                    intent.putExtra("GOODS_ID", goodsId);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.goods_detail_imageview:
                if(goodsId!=null) {
                    // Only the goods id is passed on here; the request itself is handled by
                    // BroadcastSender.
                    BroadcastSender.getInstance().sendGetMultipleGoodsInfo(EditGoodsForPointsActivity.this, goodsId);
                    finish();
                }
                break;
        }
    }
}
