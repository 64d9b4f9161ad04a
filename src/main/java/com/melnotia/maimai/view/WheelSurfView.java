/*
 * Builds a wheel widget as a RelativeLayout holding a WheelSurfPanView that fills it and a centred
 * ImageView stacked on top. All three constructors route through init, which reads an optional
 * image resource from XML attributes and creates both children. Later, setConfig copies the
 * non-default values of a WheelConfig into the pan view and calls apply, and rotateTo forwards a
 * target position to it. onMeasure forces the layout to be a square based on the measured width
 * and, once, sizes the centre image to a fraction of that width. Clicks on the centre image and
 * rotation events go to the same AnimationCallback.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnotia.maimai.animation.AnimationCallback;
import com.melnotia.maimai.golddraw.R;
import com.melnotia.maimai.net.model.gd.RewardItem;

import java.util.ArrayList;
import java.util.List;

public class WheelSurfView extends RelativeLayout{

    private Context context;

    /**
     * Guards onMeasure so the listener that resizes the centre image is registered only on the
     * first measure pass.
     */
    private boolean firstMeasure=true;
    private ImageView centerImage;
    private WheelSurfPanView panView;
    /**
     * Stays null when no attributes are given and becomes 0 when the goImg attribute is absent;
     * init treats both cases as "use the default image".
     */
    private Integer goImgRes;

    /**
     * Kept here as well as in the pan view because the centre image's click handler reads it;
     * while it is null, clicks do nothing.
     */
    private AnimationCallback rotateListener;

    public void setRotateListener(AnimationCallback rotateListener)
    {
        // panView is created in init during construction, so it is non-null here.
        this.panView.setRotateListener(rotateListener);

        this.rotateListener=rotateListener;
    }

    public WheelSurfView(Context context) {
        super(context);

        init(context,null);

    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context,attrs);
    }

    public WheelSurfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context,attrs);
    }

    /**
     * Shared by all three constructors; attrs is null only when the one-argument constructor is
     * used.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context=context;

        if(attrs!=null)
        {
            TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.wheelSurfView);

            try{

                goImgRes=a.getResourceId(R.styleable.wheelSurfView_goImg, 0);

            }
            finally {
                // A TypedArray must be recycled even if reading it throws, hence the finally
                // block.
                a.recycle();
            }
        }

        // The same attrs are passed on so the pan view can read its own attributes from the XML.
        panView =new WheelSurfPanView(this.context,attrs);

        LayoutParams panViewParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);



        panViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        panView.setLayoutParams(panViewParams);

        // Added before the centre image, so the image is drawn over the wheel.
        addView(panView);

        centerImage=new ImageView(this.context);

        // without attributes no custom image is set, so fall back to the default one
        if(goImgRes==null||goImgRes==0)
        {
            centerImage.setImageResource(R.mipmap.node);
        }
        else
        {
            centerImage.setImageResource(goImgRes);
        }



        LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        centerImage.setLayoutParams(params);

        addView(centerImage);

        // A click calls onImageLoaded with the tapped image view.
        centerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(rotateListener!=null)
                {
                    rotateListener.onImageLoaded((ImageView) v);
                }
            }
        });

    }

    /**
     * A zero or null field means "keep the pan view's current value", so a config can never reset
     * a setting to 0.
     */
    public void setConfig(WheelConfig config)
    {

        if(config.colors!=null)
        {
            panView.setmColors(config.colors);
        }

        if(config.labels!=null)
        {
            panView.setmDeses(config.labels);
        }

        if(config.huanImgRes!=0)
        {
            panView.setmHuanImgRes(config.huanImgRes);
        }

        if(config.mainImgRes!=0)
        {
            panView.setmMainImgRes(config.mainImgRes);
        }

        if(config.minTimes!=0)
        {
            panView.setmMinTimes(config.minTimes);
        }

        if(config.textColor!=0)
        {
            panView.setmTextColor(config.textColor);
        }

        if(config.textSize!=0.0f)
        {
            panView.setmTextSize(config.textSize);
        }

        if(config.type!=0)
        {
            panView.setmType(config.type);
        }

        if(config.varTime!=0)
        {

            panView.setmVarTime(config.varTime);
        }

        if(config.typeNum!=0)
        {
            panView.setmTypeNum(config.typeNum);

        }

        if(config.rewardItems!=null)
        {
            panView.setRewardItems(config.rewardItems);
        }

        // Runs after all the setters above, whichever of them were actually called.
        panView.apply();
    }

    /**
     * Forwards pos unchanged to the pan view, or does nothing if there is none.
     */
    public void rotateTo(int pos)
    {
        if(panView!=null)
        {
            panView.rotateTo(pos);
        }
}


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // getDefaultSize with a default of 0 takes the spec size for EXACTLY and AT_MOST specs,
        // and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int measuredWidth = getMeasuredWidth();

        // square: both dimensions use the measured width
        int squareMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);

        // The listener is added once and fires after the next layout, when the centre image has
        // its natural measured size.
        if(firstMeasure)
        {
            firstMeasure=false;

            centerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Removed first so the resize runs only once; the setLayoutParams below
                    // triggers another layout, which would otherwise fire it again.
                    centerImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    float imgWidth = (float)(centerImage.getMeasuredWidth());
                    float imgHeight = (float)(centerImage.getMeasuredHeight());
                    // Width is 17% of the wheel width and height keeps the image's aspect ratio:
                    // for a 1000 px wheel and a 200x100 image, width is 170 and height is 85.
                    double height = ((float)measuredWidth * 0.17 * imgHeight / imgWidth);
                    double width = ((float)measuredWidth * 0.17);



                    ViewGroup.LayoutParams params=centerImage.getLayoutParams();

                    params.width=(int)width;
                    params.height=(int)height;

                    centerImage.setLayoutParams(params);

                }
            });

        }

        // Passing the square spec for both axes makes the children lay out in a square whose side
        // is the measured width.
        super.onMeasure(squareMeasureSpec, squareMeasureSpec);
    }

    /**
     * Rotates bitmap i by i times 360/n degrees into a new list, so four bitmaps turn by 0, 90,
     * 180 and 270 degrees; an empty list gives an empty result.
     */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> wheelResources) {

        float angle=(float)(360f/(double)wheelResources.size());

        List<Bitmap> temp=new ArrayList<Bitmap>();

        for(int i=0;i<wheelResources.size();i++)
        {
            Bitmap bitmap = wheelResources.get(i);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(1f, 1f);
            matrix.postRotate(angle*i);
            // The result takes the size of the rotated bounding box, so width and height swap at
            // 90 degrees and the bitmap grows at angles that are not multiples of 90; filtering
            // smooths the edges.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            temp.add(rotatedBitmap);

        }



        return temp;
    }

    /**
     * Fluent holder: every setter returns this, and build returns the same instance, so the config
     * can still be changed after building. Its zero and null defaults mean "unset" to setConfig.
     */
    public final static class WheelConfig{

        private int type=0;

        private Integer[] colors;
        private String[] labels;
        private List<Bitmap> images;

        private int minTimes;
        private int typeNum=0;
        private int varTime=0;

        private Integer mainImgRes=0;
        private Integer extraImgRes=0;
        private Integer huanImgRes=0;

        private float textSize=0.0f;
        private int textColor=0;

        private List<RewardItem> rewardItems;

        public WheelConfig setRewardItems(List<RewardItem> rewardItems)
        {
            this.rewardItems = rewardItems;

            return this;
        }


        public final WheelConfig setType(int type) {
            this.type = type;
            return this;
        }

        public final WheelConfig setTypeNum(int typeNum) {
            this.typeNum = typeNum;
            return this;
        }

        public final WheelConfig setExtraImgRes(int extraImgRes) {
            this.extraImgRes = extraImgRes;
            return this;
        }

        public final WheelConfig setMinTimes(int minTimes) {
            this.minTimes = minTimes;

            return this;
        }

        public final WheelConfig setVarTime(int varTime) {
            this.varTime = varTime;

            return this;
        }

        public final WheelConfig setLabels(String[] labels) {
            this.labels = labels;

            return this;
        }

        public final WheelConfig setImages(List<Bitmap> images) {
            this.images = images;

            return this;
        }

        public final WheelConfig setColors(Integer[] colors) {
            this.colors = colors;

            return this;
        }

        public final WheelConfig setMainImgRes(Integer mainImgRes) {
            this.mainImgRes = mainImgRes;

            return this;
        }

        public final WheelConfig setHuanImgRes(Integer huanImgRes) {
            this.huanImgRes = huanImgRes;

            return this;
        }

        public final WheelConfig setTextSize(float textSize) {
            this.textSize = textSize;

            return this;
        }

        public final WheelConfig setTextColor(int textColor) {
            this.textColor = textColor;

            return this;
        }


        public final WheelConfig build()
        {

            return this;
        }
    }
}
