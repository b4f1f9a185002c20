// Stand-in for Picasso (an AAR whose dependencies are not served here): fetches with OkHttp, decodes and sets the image.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Picasso {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ImageView, Call> requests = new WeakHashMap<>();

    /**
     * The context is ignored, so this stub keeps no memory cache, unlike Picasso, which sizes its
     * cache from the context.
     */
    Picasso(Context context) {
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    public void cancelRequest(ImageView view) {
        Call call;
        synchronized (requests) {
            call = requests.remove(view);
        }
        if (call != null) call.cancel();
    }

    void into(Uri uri, ImageView view) {
        cancelRequest(view);
        Call call = client.newCall(new Request.Builder().url(uri.toString()).build());
        synchronized (requests) {
            requests.put(view, call);
        }
        // Each request starts its own thread here, where Picasso runs requests on a thread pool.
        new Thread(() -> {
            try (Response response = call.execute()) {
                if (!response.isSuccessful() || response.body() == null) return;
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) main.post(() -> {
                    synchronized (requests) {
                        if (requests.get(view) != call) return;
                        requests.remove(view);
                    }
                    view.setImageBitmap(bitmap);
                });
            } catch (Exception ignored) {
                // A failed or cancelled load leaves the view as it is
            }
        }, "Picasso").start();
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Picasso build() {
            return new Picasso(context);
        }
    }

    public static class RequestCreator {
        private final Picasso picasso;
        private final Uri uri;

        RequestCreator(Picasso picasso, Uri uri) {
            this.picasso = picasso;
            this.uri = uri;
        }

        public void into(ImageView view) {
            picasso.into(uri, view);
        }
    }
}
