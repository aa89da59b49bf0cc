/*
 * Lets the user choose a gallery image or take a camera photo, crops it to a square and shows the
 * result. Both routes share tmpFile. A picked image is copied into it, or the camera writes into
 * it through a FileProvider URI. Its path then goes to the crop screen, and the finished image is
 * loaded from it. Results chain by request code: TAKE_PHOTO or PICK_PHOTO lead to cropImage, which
 * returns as CROP_PHOTO. The source dialog opens on every onCreate, including after recreation.
 */
package com.garravio.profile.coffeeshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoffeeShotActivity extends Activity{
    /**
     * Shared by the pick, camera and crop steps; it must be created before any of those requests
     * is started.
     */
    private File tmpFile;
    /**
     * Request codes that onActivityResult switches on to decide the next step.
     */
    public static final int TAKE_PHOTO = 0;
    public static final int PICK_PHOTO = 1;
    public static final int CROP_PHOTO = 2;
    public ImageView imvCoffeeShot;
    /**
     * True only after a crop result came back with a non-null path.
     */
    public boolean if_take_picture = false;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coffeeshot);
        imvCoffeeShot = (ImageView) findViewById(R.id.activity_coffeeshot_up_image);
        // The temp file outlives a recreation while the camera, gallery or crop screen is in front.
        if (savedInstanceState != null)
            tmpFile = (File) savedInstanceState.getSerializable("tmpFile");
        showPhotoResourceDialog();
        setupActionBar();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the file reference survives while another screen
        // is in front.
        outState.putSerializable("tmpFile", tmpFile);
    }
    private void setupActionBar() {
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.string_coffee_shot));
    }
    public void showPhotoResourceDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.choose_photo_resource));
        dialog.setContentView(R.layout.alert_photo_resource);
        final ImageView album = (ImageView)dialog.findViewById(R.id.icon_choose_album);
        final ImageView camera = (ImageView)dialog.findViewById(R.id.icon_choose_camera);
        final RelativeLayout rl_album = (RelativeLayout)dialog.findViewById(R.id.rl_choose_album);
        final RelativeLayout rl_camera = (RelativeLayout)dialog.findViewById(R.id.rl_choose_camera);
        // Greys the row on press and clears it on move. Returning false lets the click listener
        // still fire.
        album.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        rl_album.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        rl_album.setBackground(null);
                        break;
                    }
                }
                return false;
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temp file is made before the picker opens so the PICK_PHOTO result has a
                // target to copy into.
                createTmpFile();
                Intent intent_album = new Intent(Intent.ACTION_PICK);
                intent_album.setType("image/*");
                startActivityForResult(intent_album,PICK_PHOTO);
                dialog.dismiss();
            }
        });

        camera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        rl_camera.setBackground(null);
                        break;
                    }
                }
                return false;
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                takePhoto();
                dialog.dismiss();
            }
        });

        dialog.show();

    }
    private void createTmpFile() {
        // Each call makes a new timestamped ".jpg" file and replaces the previous reference.
        tmpFile = PictureHelper.createImageFile(this, ApplicationUtils.getTimeStamp(), ".jpg");
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Cancelled or failed results are ignored, so no crop starts and the image view is
        // unchanged.
        if (resultCode != RESULT_OK)
            return;
        String path;
        switch (requestCode) {

            case CROP_PHOTO: {
                // The crop screen returns an "image-path" extra, the same key cropImage sends.
                // Only its null check matters; the displayed image is read from tmpFile.
                path = data.getStringExtra("image-path");
                if (path == null) {
                    if_take_picture = false;
                    return;
                }
                if_take_picture = true;
                if (tmpFile.exists()) {

                    // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the
                    // decoded bitmap's memory.
                    Picasso.with(this).load(tmpFile).config(Bitmap.Config.RGB_565).into(imvCoffeeShot);
                }
            }
            break;
            case PICK_PHOTO: {
                try {
                    // copy the picked image into the temp file so it can be cropped; both streams
                    // are closed even when the copy fails
                    try (InputStream input = getContentResolver().openInputStream(data.getData());
                         FileOutputStream output = new FileOutputStream(tmpFile)) {
                        copyStream(input, output);
                    }

                    cropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    ApplicationUtils.toaster(this, R.string.lodaing_data_failed);
                }
            }
            break;
            case TAKE_PHOTO:
                // The camera was given tmpFile's URI as EXTRA_OUTPUT, so the photo is already
                // there for cropping.
                cropImage();
                break;
        }
    }
    private void cropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tmpFile.getPath());
        // Scaling is off, and aspectX and aspectY of 1 fix the crop frame to a square.
        intent.putExtra("scale", false);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, CROP_PHOTO);
    }

    private void takePhoto() {
        createTmpFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app handles image capture; nothing starts then, though
        // the dialog is still dismissed by the caller.
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (tmpFile != null) {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared with that authority, or getUriForFile throws.
                Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tmpFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, TAKE_PHOTO);
            }
        }
    }

    public void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
        // A 2500-byte image goes as 1024, 1024, then 452. The streams are left open for the caller
        // to close.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }

    }

}
