/*
 * Decodes an image from an asset path or a raw resource id and sets the bitmap on an ImageView,
 * closing the stream once decoding ends.
 */
package com.briteto.roamtool.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageManager {
    public static void loadAssetsImage(Context context, ImageView imageView, String url) {
        try (InputStream inputStream = context.getAssets().open(url)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        } catch (IOException e) {
            // A missing asset only prints the trace, so the view keeps whatever image it showed
            // before.
            e.printStackTrace();
        }
    }

    public static void loadRawImage(Context context, ImageView imageView, int imageId) {

        InputStream inputStream = context.getResources().openRawResource(imageId);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try{
            inputStream.close();
        }catch (IOException e) {
            e.printStackTrace();
        }

        // The bitmap is set even when closing the stream failed.
        imageView.setImageBitmap(bitmap);
    }
}
