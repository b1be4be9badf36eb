package cn.welmefen.control.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import cn.welmefen.common.util.Logger;
import cn.welmefen.control.util.ThreadManager;

/**
 * Fetches an image on a worker and shows it on the UI thread of the view (a dialog may have its own).
 */
public class ImageLoader {

    public static void load(Context context, final String url, final ImageView imageView) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Logger.log("image " + url + " " + e);
                }
            }
        });
    }
}
