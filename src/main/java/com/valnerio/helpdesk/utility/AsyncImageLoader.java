/*
 * Shows images in ImageViews. It serves them from an in-memory soft-reference cache, or else loads
 * them on an AsyncTask from a file path or as a video thumbnail. On a miss the view gets the
 * default image and is tagged with the URL, and the finished task sets its bitmap only if the tag
 * still equals that URL. A static map shared by all instances marks URLs being loaded, so a second
 * task for the same URL returns early.
 */
package com.valnerio.helpdesk.utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片异步加载
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    /**
     * Soft references let the runtime reclaim bitmaps under memory pressure, so a key that is
     * present can still yield a null bitmap.
     */
    private Map<String, SoftReference<Bitmap>> caches;// 缓存图片
    /**
     * Static, so in-progress markers are shared by every loader instance, and onDestroy on any
     * instance clears them for all.
     */
    private volatile static Map<String, String> cacheUrlMap = Collections.synchronizedMap(new HashMap<String, String>());


    public AsyncImageLoader() {
        if (caches == null) {
            caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        }
    }

    public void onDestroy() {
        if (caches != null)
            caches.clear();
        if (cacheUrlMap != null)
            cacheUrlMap.clear();
    }

    /**
     * 查询缓存、异步下载
     *
     * @param imageView
     * @param url
     * @param defaultImg
     */
    public void showImageAsync(ImageView imageView, String url, int defaultImg, boolean isShowVideoThumbnail) {
        // Width and height of 0 make the full overload build the task from the view's own measured
        // size.
        showImageAsync(imageView, url, defaultImg, isShowVideoThumbnail, 0, 0);
    }

    public void showImageAsync(ImageView imageView, String url, int defaultImg, int width, int height) {
        showImageAsync(imageView, url, defaultImg, false, width, height);
    }

    /**
     * 查询缓存、异步下载
     * 显示视频缩略图
     *
     * @param imageView
     * @param url
     * @param defaultImg
     */
    public void showImageAsync(ImageView imageView, String url, int defaultImg, boolean isShowVideoThumbnail, int width, int height) {
        //判断imageView是否合法
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(defaultImg);
        //判断缓存中是否存在此图片
        Bitmap bitmap = null;
        // A hit whose bitmap was reclaimed is removed and treated as a miss.
        if (caches.containsKey(url)) {
            //如果缓存中存在此图片 则从缓存中去
            bitmap = caches.get(url).get();
            //判断此对象是否被回收
            if (bitmap == null) {
                //对象已经被回收从缓存中移除
                caches.remove(url);
            }
        }
        //如果bitmap为空 则从本地文件或者网络获取
        if (bitmap == null) {
            // The tag ties the view to this URL so onPostExecute can drop a result once the view
            // has been reused for another URL.
            imageView.setTag(url);
            //如果图片没有缓存则开启异步线程加载图片
            if (width != 0 && height != 0)
                new ImageDownloadTask(imageView, isShowVideoThumbnail, width, height).execute(url);
            else
                new ImageDownloadTask(imageView, isShowVideoThumbnail).execute(url);
        } else {
            if (cacheUrlMap.containsKey(url)) {
                cacheUrlMap.remove(url);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 下载图片的异步任务类
     */
    class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
        String url;
        private ImageView imageView;
        private boolean isthumb = false;//标记是否显示缩略图
        private int width;
        private int height;

        public ImageDownloadTask(ImageView imageView, boolean isShowVideoThumbnail) {
            this.imageView = imageView;
            this.isthumb = isShowVideoThumbnail;
            // These are the measured sizes at construction time, which are 0 if the view has not
            // been laid out yet.
            width = imageView.getWidth();
            height = imageView.getHeight();
        }

        public ImageDownloadTask(ImageView imageView, boolean isShowVideoThumbnail, int width, int height) {
            this.imageView = imageView;
            this.isthumb = isShowVideoThumbnail;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            // Another task is already loading this URL. Returning null makes onPostExecute do
            // nothing, so this view keeps the default image.
            if (cacheUrlMap.containsKey(url)) {
                return null;
            } else {
                cacheUrlMap.put(url, url);
            }
            Bitmap bitmap = null;
            if (isthumb) {
                // Video thumbnails are always requested at a fixed 180 by 120, whatever width and
                // height hold.
                bitmap = PicUtil.getVideoThumbnail(url, 180, 120);
            } else {
                bitmap = PicUtil.getBitmapToFile(url, width, height);
            }
            if (bitmap != null) {
                // Only non-null results are cached. The in-progress marker is removed either way,
                // so a failed load can be tried again.
                caches.put(url, new SoftReference<Bitmap>(bitmap));
            }
            if (cacheUrlMap.containsKey(url)) {
                cacheUrlMap.remove(url);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // Skips the result when the view's tag no longer equals this task's URL.
                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
