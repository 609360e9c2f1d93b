/*
 * Loads an image into an ImageView with Glide while a circular progress bar follows the download.
 * display picks a request manager, resets the ring to 0, and wraps http(s) URLs in a ProgressUrl
 * model; registerLoader has already taught Glide to fetch such models with ProgressUrlFetcher.
 * That fetcher's counting stream posts percentages to the main thread, and they reach the
 * displayer through a weak reference. A request listener hides the ring on success or failure. The
 * static registeredOn records which Glide instance already has the loader.
 */
package com.torritra.application;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.torritra.helper.TwoLevelCircularProgressBar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image into an ImageView with Glide while its ring shows how much of the download has
 * arrived. The ring is hidden once the image is shown or the load fails (the request options'
 * error drawable then shows).
 */
public class ImageDisplayer {
    /**
     * Used for both the connect and the read timeout of ProgressUrlFetcher, so each waits up to 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Compared by identity in registerLoader, so a Glide instance built anew gets the loader added
     * again; only read and written inside that synchronized method.
     */
    private static Glide registeredOn;

    private final ImageView imageView;
    private final TwoLevelCircularProgressBar progressBar;

    public ImageDisplayer(ImageView imageView, TwoLevelCircularProgressBar progressBar) {
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    /**
     * Shows url in the image view. Glide is bound to activity while it is alive, otherwise to the
     * application context. Only http(s) URLs report their progress; other sources (files, content
     * URIs) load as usual with the ring shown until they are done.
     */
    public void display(String url, RequestOptions requestOptions, Activity activity, Context context) {
        // With no image view nothing happens, and the ring is left as it was.
        if (imageView == null) {
            return;
        }
        // The application context is used for the Glide registry and as the fallback binding; with
        // no context given it comes from the image view.
        Context appContext = context != null ? context.getApplicationContext() : imageView.getContext().getApplicationContext();
        RequestManager requestManager;
        // Glide.with on a destroyed activity throws, so a finishing or destroyed activity falls
        // back to the application context.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            requestManager = Glide.with(activity);
        } else {
            requestManager = Glide.with(appContext);
        }
        // Every load, including non-http ones, starts with the ring visible at 0.
        showProgress(0);

        Object model = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            registerLoader(appContext);
            // The listener holds this displayer weakly, so a download still in progress does not
            // keep the displayer and its views alive.
            model = new ProgressUrl(url, weakProgressListener(this));
        }
        RequestBuilder<Drawable> request = requestManager.load(model);
        if (requestOptions != null) {
            request = request.apply(requestOptions);
        }
        // Both callbacks return false so Glide still sets the loaded drawable, or the error
        // drawable, on the view itself.
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                hideProgress();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                hideProgress();
                return false;
            }
        }).into(imageView);
    }

    private void showProgress(int percent) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressValue(percent);
    }

    private void hideProgress() {
        if (progressBar == null) {
            return;
        }
        // Set to 100 before hiding; the next display resets it to 0.
        progressBar.setProgressValue(100);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Static so the anonymous listener captures only the weak reference; one created in an
     * instance method would hold this displayer strongly.
     */
    private static ProgressListener weakProgressListener(ImageDisplayer displayer) {
        final WeakReference<ImageDisplayer> ref = new WeakReference<>(displayer);
        return new ProgressListener() {
            @Override
            public void onProgress(int percent) {
                ImageDisplayer target = ref.get();
                if (target != null) {
                    target.showProgress(percent);
                }
            }
        };
    }

    /**
     * Teaches the current Glide instance to fetch ProgressUrl models. Done again when Glide was
     * torn down and built anew.
     */
    private static synchronized void registerLoader(Context context) {
        Glide glide = Glide.get(context);
        if (registeredOn == glide) {
            return;
        }
        // Prepended so this factory is consulted first for ProgressUrl to InputStream loads.
        glide.getRegistry().prepend(ProgressUrl.class, InputStream.class, new ProgressUrlLoaderFactory());
        registeredOn = glide;
    }

    interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * Glide model for a remote image whose download is watched. Two of them for the same URL are
     * equal, so Glide's caches treat them as one image.
     */
    static final class ProgressUrl {
        final String url;
        final ProgressListener listener;

        ProgressUrl(String url, ProgressListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            // The listener is left out of equality, so two displays of one URL share Glide's
            // in-memory cache entry even though each has its own listener.
            return o instanceof ProgressUrl && ((ProgressUrl) o).url.equals(url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public String toString() {
            return url;
        }
    }

    static final class ProgressUrlLoaderFactory implements ModelLoaderFactory<ProgressUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<ProgressUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoader<ProgressUrl, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull ProgressUrl model, int width, int height, @NonNull Options options) {
                    // The disk cache key is the plain URL string, so cached data is reused across
                    // ProgressUrl instances for the same address.
                    return new LoadData<>(new ObjectKey(model.url), new ProgressUrlFetcher(model));
                }

                @Override
                public boolean handles(@NonNull ProgressUrl model) {
                    // Accepts every ProgressUrl; display only builds them for http and https URLs.
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Opens the URL and hands Glide a stream that reports, on the main thread, the share of the
     * body read so far. Without a Content-Length no share is known and nothing is reported.
     */
    static final class ProgressUrlFetcher implements DataFetcher<InputStream> {
        private final ProgressUrl model;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private HttpURLConnection connection;
        private InputStream stream;
        /**
         * Volatile because cancel and loadData can run on different threads, and loadData must see
         * the flag set by cancel.
         */
        private volatile boolean cancelled;

        ProgressUrlFetcher(ProgressUrl model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                connection = (HttpURLConnection) new URL(model.url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                connection.setUseCaches(false);
                connection.connect();
                // Cancellation is looked at only here, after connecting and before the status is
                // read.
                if (cancelled) {
                    callback.onLoadFailed(new IOException("Cancelled: " + model.url));
                    return;
                }
                int status = connection.getResponseCode();
                // Any status outside 200 to 299 fails the load; for example 404 gives 4, which is
                // not 2. Redirects are followed first, so a 3xx only arrives here when
                // HttpURLConnection declines to follow it, such as a switch between http and
                // https.
                if (status / 100 != 2) {
                    callback.onLoadFailed(new HttpException(connection.getResponseMessage(), status));
                    return;
                }
                // getContentLength returns -1 when the length is unknown or too large for an int;
                // count then reports nothing.
                final long total = connection.getContentLength();
                stream = new FilterInputStream(connection.getInputStream()) {
                    // Per-stream counters, touched only by the thread that reads the stream.
                    private long read = 0;
                    private int lastPercent = -1;

                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        if (b != -1) {
                            count(1);
                        }
                        return b;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int length) throws IOException {
                        int n = super.read(buffer, offset, length);
                        // A return of -1 marks the end and 0 reads nothing, so only positive
                        // counts are added.
                        if (n > 0) {
                            count(n);
                        }
                        return n;
                    }

                    private void count(int n) {
                        read += n;
                        if (total <= 0 || model.listener == null) {
                            return;
                        }
                        // For example, 50000 of 200000 bytes gives 25. Math.min keeps the value at
                        // 100 if more bytes arrive than the stated length, and lastPercent
                        // starting at -1 lets the first count post even 0.
                        final int percent = (int) Math.min(100, read * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // A post is made only when the whole percent changes, so one download
                            // posts at most 101 times, each on the main thread where the ring can
                            // be touched.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This is the weak wrapper, so nothing happens once the
                                    // displayer has been collected.
                                    model.listener.onProgress(percent);
                                }
                            });
                        }
                    }
                };
                // Glide decodes from this stream; cleanup closes it afterwards.
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // A failure while closing is ignored so that the connection is still disconnected.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void cancel() {
            // Only sets the flag; loadData checks it once after connecting.
            cancelled = true;
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Marks the data as fetched over the network, which Glide uses when deciding what to
            // keep in its disk cache.
            return DataSource.REMOTE;
        }
    }
}
