package com.melnotia.maimai.view.richtext;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnotia.maimai.common.util.ResourceUtils;
import com.melnotia.maimai.view.bitmap.BitmapLoader;
import com.melnotia.maimai.view.html.ImageUrlPrefixes;

public class ImageGetter implements ImageUrlPrefixes {

    private TextView textView;
    private Resources resources;
    private String packageName;

    /**
     * Resources and the package name are read once from the view for the loaders below.
     */
    public ImageGetter(TextView textView) {
        this.textView=textView;
        this.resources=textView.getResources();
        this.packageName=textView.getContext().getPackageName();
    }

    @Override
    public Drawable getDrawable(String url) {

        if (TextUtils.isEmpty(url) ) {
            return null;
        }

        Bitmap bitmap=null;
        if(url.startsWith("assets://"))
        {
            String path=url.substring(9);
            bitmap= BitmapLoader.loadAssetBitmap(resources,path);

        }
        else if(url.startsWith("file://"))
        {
            int index=url.indexOf("file://");
            bitmap= BitmapFactory.decodeFile(url.substring(index+7));
        }
        else if(url.startsWith("drawable://"))
        {
            String path=url.substring(11);
            bitmap= BitmapLoader.loadDrawableBitmap(resources,path,packageName);

        }
        else if(url.startsWith("http://")||url.startsWith("https://"))
        {
            return loadNetworkDrawable(url);
        }

       if(bitmap!=null)
       {
           BitmapOverlayDrawable drawable=new BitmapOverlayDrawable(resources,bitmap);
           drawable.setBounds(0,0,bitmap.getWidth(),bitmap.getHeight());
           return drawable;

       }

        return null;
    }

    /**
     * Returns an empty LevelListDrawable at once; with no bounds set, it draws nothing until the
     * download completes.
     */
    private Drawable loadNetworkDrawable(String url)
    {
        final int sizePx = ResourceUtils.dpToPx(16.0F);

        final LevelListDrawable levelListDrawable=new LevelListDrawable();

        Glide.with(textView).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                BitmapDrawable d=new BitmapDrawable(resources, bitmap);//将图片转化为Drawable对象
                levelListDrawable.addLevel(1, 1, d);
                // Network images are shown as a fixed 16 dp square whatever their pixel size;
                // invalidate makes the TextView redraw with the new level.
                levelListDrawable.setBounds(0,0,sizePx,sizePx);
                levelListDrawable.setLevel(1);
                textView.invalidate();
            }
        });



       return levelListDrawable;
    }
}
