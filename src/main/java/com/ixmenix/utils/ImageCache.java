/*
 * Wraps the shared Universal Image Loader instance. init sets up its thread pool and caches, and
 * the load methods then reuse that same instance with one of two option sets. getOptions decodes
 * at ARGB_8888, 4 bytes per pixel, while getOptions_565 uses RGB_565 at 2 bytes per pixel,
 * downsamples and clears the view before loading. ImageViews are filled asynchronously, an
 * ImageSwitcher is filled through MyImageSwitcherListener, and getBitmap loads synchronously.
 */
package com.ixmenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ImageCache {

    /**
     * A resource id of 0 means no placeholder, so the loading, empty-URI and failed states show no
     * default image.
     */
    private static DisplayImageOptions getOptions(int defaultImageResId) {
        DisplayImageOptions options ;
        if(defaultImageResId != 0) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImageResId) 	// resource or drawable 加载前显示的默认图像
                    .showImageForEmptyUri(defaultImageResId) // resource or drawable内容为空时显示的默认图像
                    .showImageOnFail(defaultImageResId)		// resource or drawable加载失败时的默认图像
                    .cacheInMemory(true)		// 启用内存缓存
                    .cacheOnDisk(true)			// 启用磁盘缓存
                    .considerExifParams(true)	//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.ARGB_8888 )	//设置图像的解码类型。这个参数重要，影响显示效果。 ARGB_4444 RGB_565(黑线)
                    .build();
        }else{
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)		// 启用内存缓存
                    .cacheOnDisk(true)			// 启用磁盘缓存
                    .considerExifParams(true)	//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.ARGB_8888 )	//设置图像的解码类型。这个参数重要，影响显示效果。 ARGB_4444 RGB_565(黑线)
                    .build();
        }
        return options;
    }


    /**
     * Uses the same placeholder rule as getOptions. IN_SAMPLE_INT lets the decoder shrink the
     * image by a whole-number factor, and resetViewBeforeLoading blanks a reused view so it does
     * not show its previous image while loading.
     */
    private static DisplayImageOptions getOptions_565(int defaultImageResId) {
        DisplayImageOptions options ;
        if(defaultImageResId != 0) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImageResId) 	// resource or drawable 加载前显示的默认图像
                    .showImageForEmptyUri(defaultImageResId) // resource or drawable内容为空时显示的默认图像
                    .showImageOnFail(defaultImageResId)		// resource or drawable加载失败时的默认图像
                    .cacheInMemory(true)		// 启用内存缓存
                    .cacheOnDisk(true)			// 启用磁盘缓存
                    .considerExifParams(true)	//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565 )	//设置图像的解码类型。这个参数重要，影响显示效果。 ARGB_4444 RGB_565(黑线)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .resetViewBeforeLoading()
                    .build();
        }else{
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)		// 启用内存缓存
                    .cacheOnDisk(true)			// 启用磁盘缓存
                    .considerExifParams(true)	//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565 )	//设置图像的解码类型。这个参数重要，影响显示效果。 ARGB_4444 RGB_565(黑线)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .resetViewBeforeLoading()
                    .build();
        }
        return options;
    }

    /**
     * Must run before the other methods here, since each of them uses the singleton configured by
     * this method. NORM_PRIORITY - 2 is 3, below normal priority. The weak memory cache lets the
     * garbage collector reclaim bitmaps, and denying multiple sizes keeps one size per URI in
     * memory.
     */
    public static void init(Context context){
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)				   // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())	// 你可以通过自己的内存缓存实现
                .diskCacheSize(50 * 1024 * 1024) //50MB	// 缓存到文件的最大空间 50M
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())	//设置缓存文件的名字
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void loadImage(String url, ImageView img, int defaultImageResId) {
        ImageLoader.getInstance().displayImage(url, img, getOptions(defaultImageResId));
    }

    public static void loadImage_565(String url, ImageView img, int defaultImageResId) {
        ImageLoader.getInstance().displayImage(url, img, getOptions_565(defaultImageResId));
    }

    /**
     * ImageSwitcher is not an ImageView, so the bitmap is loaded without a target view and the
     * listener pushes it into the switcher.
     */
    public static void loadImage(String url, ImageSwitcher imageSwitcher, int defaultImageResId) {
        ImageLoader.getInstance().loadImage(url, getOptions(defaultImageResId), new MyImageSwitcherListener(imageSwitcher, defaultImageResId));

    }

    /**
     * Blocks the calling thread until the image loads or fails, using the ARGB_8888 options with
     * no placeholder.
     */
    public static Bitmap getBitmap(String uri) {
        return ImageLoader.getInstance().loadImageSync(uri, ImageCache.getOptions(0));
    }

    /**
     * On success the listener wraps the bitmap in a drawable, so the switcher moves to it with its
     * animations; on failure it shows the fallback resource.
     */
    public static class MyImageSwitcherListener extends SimpleImageLoadingListener{
        private ImageSwitcher imageSwitcher;
        private int defaultImageResId;
        public MyImageSwitcherListener(ImageSwitcher imageSwitcher, int defaultImageResId){
            this.imageSwitcher=imageSwitcher;
            this.defaultImageResId=defaultImageResId;
        }
        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            imageSwitcher.setImageResource(defaultImageResId);
            super.onLoadingFailed(imageUri, view, failReason);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            imageSwitcher.setImageDrawable(new BitmapDrawable(loadedImage));
            super.onLoadingComplete(imageUri, view, loadedImage);
        }
    }

    public static void clear(){
        // Both caches are cleared only when SdcardUtils.isMount() returns true; otherwise even the
        // memory cache is left alone.
        if(SdcardUtils.isMount()){
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
