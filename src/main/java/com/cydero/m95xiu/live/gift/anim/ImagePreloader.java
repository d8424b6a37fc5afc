/*
 * Preloads a list of images one at a time, in list order, and only while Wi-Fi is connected.
 * preloadImages submits the head of the list to a new single-thread executor. Each
 * PreloadListener, on completion, removes the finished head and submits the next item with the
 * same executor and list, then shuts the executor down once the list is empty. The caller's
 * LinkedList is used as the queue, so a full run leaves it empty.
 */
package com.cydero.m95xiu.live.gift.anim;

import android.graphics.Bitmap;
import android.view.View;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片的预加载类
 */
public class ImagePreloader {
    public interface ImageSource {
        public String getUrl();
    }
    /**
     * 按列表顺序依次预加载一组图片
     * @param sources 待加载的图片
     */
    public static void preloadImages(LinkedList<ImageSource> sources) {
        if (!AndroidUtils.isWifiConnected(LokApp.getInstance())) {
            return;
        }
        if (sources == null || sources.isEmpty()) {
            return;
        }
        if (sources == null || sources.isEmpty()) {
            return;
        }
        // Only the head starts here; the rest are chained from onLoadingComplete.
        ImageSource source = sources.getFirst();
        if (source != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new PreloadTask(source.getUrl(), new PreloadListener(executor, sources)));
        }
    }
    private static class PreloadListener extends ImageLoader.ImageLoadListener {
        private ExecutorService executor;
        private LinkedList<ImageSource> pendingSources;

        public PreloadListener(ExecutorService executor, LinkedList<ImageSource> sources) {
            this.executor = executor;
            this.pendingSources = sources;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Handles a list already emptied elsewhere by shutting the executor down.
            if (pendingSources == null || pendingSources.isEmpty()) {
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                return;
            }
            pendingSources.removeFirst();
            if (!pendingSources.isEmpty()) {
                ImageSource source = pendingSources.getFirst();
                if (source != null) {
                    if (executor != null) {
                        executor.submit(new PreloadTask(source.getUrl(), new PreloadListener(executor, pendingSources)));
                    }
                }
            } else {
                pendingSources.clear();
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
            }
        }
    }

    private static class PreloadTask implements Runnable {
        private PreloadListener listener;
        private String url;

        public PreloadTask(String url, PreloadListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The task only starts the load; the next item is submitted from the listener's
            // completion callback.
            ImageLoader.loadBitmap(LokApp.getInstance(), url, listener, false);
        }
    }
}
