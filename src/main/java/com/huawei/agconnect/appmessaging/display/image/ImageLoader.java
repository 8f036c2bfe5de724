package com.huawei.agconnect.appmessaging.display.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.huawei.agconnect.appmessaging.model.MessageType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads a message's image into its view with Picasso, tagged by the activity class that shows it,
 * so that a pause of that activity cancels the load.
 */
public class ImageLoader {

    private static Picasso picasso;
    private static Context appContext;

    private static synchronized Picasso picasso(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new Picasso. cancel() then reaches only that
        // newest instance.
        if (picasso == null || app != appContext) {
            picasso = new Picasso.Builder(app).build();
            appContext = app;
        }
        return picasso;
    }

    /** A message without an image has nothing to load and succeeds at once. */
    public static void loadImage(MessageType messageType, String url, ImageView imageView, Class<?> tag, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            // The view is left untouched and the callback runs at once, on the calling thread.
            callback.onSuccess();
            return;
        }
        picasso(imageView.getContext()).load(url).tag(tag).into(imageView, callback);
    }

    /**
     * Before the first load there is no Picasso, so there is nothing to cancel.
     */
    public static synchronized void cancel(Class<?> tag) {
        if (picasso != null) {
            picasso.cancelTag(tag);
        }
    }
}
