/*
 * Image getter for Html.fromHtml. Each img source gets an empty URLDrawable at once while
 * ImageLoader fetches the bitmap in the background. When loading completes, the bitmap is placed
 * inside that drawable, sized to the TextView's content width, and the text is set again so the
 * view lays out with the image.
 */
package com.teltador.xingdyg.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teltador.xingdyg.utils.ScreenUtils;

/**
 * Html 中的 <img>：先返回空白占位，ImageLoader 加载完后按 TextView 宽度缩放并刷新文字
 */
public class URLImageParser implements Html.ImageGetter {
    private TextView textView;
    private Context context;

    public URLImageParser(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The content width excludes padding. Before the first layout it can be 0 or less,
                // so the screen width is used instead.
                int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (width <= 0) {
                    width = ScreenUtils.getScreenWidth(context);
                }
                // Keeps the aspect ratio, multiplying before dividing. For example, a 400x300
                // bitmap in a 1000px view becomes 1000x750.
                int height = loadedImage.getHeight() * width / loadedImage.getWidth();
                urlDrawable.drawable = new BitmapDrawable(context.getResources(), loadedImage);
                urlDrawable.drawable.setBounds(0, 0, width, height);
                // The outer bounds are set too, since the text layout reserves space from the
                // outer drawable's bounds, which start empty.
                urlDrawable.setBounds(0, 0, width, height);
                // Setting the same text again forces a new layout, so the new bounds take effect.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /**
     * Wrapper whose inner drawable is filled in later; until then draw paints nothing.
     */
    static class URLDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
