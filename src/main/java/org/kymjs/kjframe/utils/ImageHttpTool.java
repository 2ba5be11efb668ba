/*
 * Loads images into views in two ways. One is a lazily created, shared KJBitmap for callers that
 * use that loader. The others are Picasso display overloads that differ in where the Context comes
 * from, the placeholder, and the sizing. The overloads without a Context argument use
 * CustomApplication.context, so it has to be set before they are called.
 */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.jalrator.lib.R;
import com.jalrator.lib.core.custom.CustomApplication;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapConfig;
import org.kymjs.kjframe.bitmap.BitmapDownloader;

/**
 * 图片加载工具类
 */
public class ImageHttpTool {

    /**
     * Shared by all callers; created on the first httpBitmapHelper call and reused afterwards.
     */
    static KJBitmap kjb;

    public static KJBitmap httpBitmapHelper() {

        if (kjb == null) {
            BitmapConfig bitmapConfig = new BitmapConfig();
            // CACHEPATH and the prefix are static, so they apply to the whole process and are set
            // before the downloader and KJBitmap are built from this config.
            BitmapConfig.CACHEPATH = "yingyou/";// 图片缓存地址
            BitmapConfig.CACHE_FILENAME_PREFIX = "yingyou_";// 图片文件名前缀
            bitmapConfig.downloader = new BitmapDownloader(bitmapConfig);
            kjb = KJBitmap.create(bitmapConfig);
        }
        return kjb;
    }

    public static void display(Context context, int placeHolder,
            ImageView imageView, String url) {
        // Only a placeholder is set here, unlike the next overload, which also shows holder when
        // loading fails.
        Picasso.with(context).load(url).placeholder(placeHolder)
                .into(imageView);
    }

    public static void display(Context context, ImageView imageView,
            String url, final int holder) {
        Picasso.with(context).load(url).placeholder(holder).error(holder)
                .into(imageView);
    }

    public static void display(ImageView imageView, String url) {
        // fit() sizes the image to the view's measured bounds, and centerCrop fills them;
        // default_icon shows while loading and on error.
        Picasso.with(CustomApplication.context).load(url).centerCrop()
                .placeholder(R.mipmap.default_icon).fit()
                .error(R.mipmap.default_icon).into(imageView);
    }


    public static void display(ImageView imageView, String url, String size) {
        // Resizes to the square dimension resource wenwen_tupian before cropping, with the
        // launcher icon as placeholder and error image.
        Picasso.with(CustomApplication.context).load(url).
                resizeDimen(R.dimen.wenwen_tupian, R.dimen.wenwen_tupian)
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .into(imageView);
    }

    public static void display(ImageView imageView, String url, int size) {
        // Same as the String overload but uses the wenwen_tupian_hot dimension; the type of the
        // third argument picks the overload.
        Picasso.with(CustomApplication.context).load(url).
                resizeDimen(R.dimen.wenwen_tupian_hot, R.dimen.wenwen_tupian_hot)
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                .into(imageView);
    }
}
