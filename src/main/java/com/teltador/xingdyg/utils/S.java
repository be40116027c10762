package com.teltador.xingdyg.utils;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 公用常量
 */
public class S {
    // 保存图片的文件夹
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/xingdyg/";

    // ImageLoader 显示参数(调用处再设置占位图后 build)
    public static DisplayImageOptions.Builder imageladerOptionsBuilder = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true);

    // 圆形图片
    public static DisplayImageOptions.Builder imageladerCircleOptionsBuilder = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer());
}
