/*
 * Displays a progress bar image clipped to the shape of a background image; its size comes from
 * the screen and setProgress redraws it. init scales both drawables to one computed size, then
 * composes them into dstBmp through a SRC_IN paint. setProgress repeats that composition with the
 * bar shifted left, so only part of it falls inside the mask.
 */
package com.obbenex.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.obbenex.base.tools.CommonTools;

/**
 * 带遮罩的进度条图片控件
 */

@SuppressLint("AppCompatCustomView")
public class MaskImage extends ImageView{
    private int srcWidth = 0;
    private int srcHeight = 0;
    private Paint paint;
    private Bitmap dstBmp,srcBmp,shadeBmp;
    private Canvas canvas;
    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Bitmap src = BitmapFactory.decodeResource(getResources(), CommonTools.getDrawableId("img_pro_bar"));

        //获取以像素为单位的层的宽和高
        srcWidth = dm.heightPixels * 550 /672;
        srcHeight = dm.widthPixels * 37/1120;

        //创建目标位图
        srcBmp = Bitmap.createBitmap(srcWidth, srcHeight, src.getConfig());
        Canvas cas = new Canvas(srcBmp);

        //创建一个Matrix，将原图缩放为目标图片大小
        Matrix matrix = new Matrix();
        matrix.setScale((float)(srcWidth * 1.0/src.getWidth()),(float)(srcHeight * 1.0 / src.getHeight()));
        cas.drawBitmap(src, matrix, null);


        Bitmap bg = BitmapFactory.decodeResource(getResources(), CommonTools.getDrawableId("img_pro_bg"));

        //目标遮罩图片
        shadeBmp = Bitmap.createBitmap(srcWidth, srcHeight, bg.getConfig());
        Canvas tmpCas = new Canvas(shadeBmp);
        tmpCas.drawBitmap(bg, matrix, null);


        //目标位图
        dstBmp = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas = new Canvas(dstBmp);

        //设置Xfermode，进度条只绘制在遮罩范围内
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(shadeBmp, 0, 0, null);
        canvas.drawBitmap(srcBmp, 0, 0, paint);
        setImageBitmap(dstBmp);
        setScaleType(ImageView.ScaleType.CENTER);
    }

    /**
     * 动态设置进度
     * @param percent 进度百分比
     */
    public void setProgress(int percent){
        float offset = 0;
        if(percent <= 100){
            // The offset slides the bar left by the unfinished share: with srcWidth 883 and
            // percent 30 it is (0.3 - 1) * 883 = -618.1, so only the bar's last 265 pixels stay on
            // the canvas, at its left edge. Values above 100 leave the offset at 0 and show the
            // full bar.
            offset = (float)(percent * 0.01 - 1)* srcWidth;
        }
        canvas.drawBitmap(shadeBmp, 0, 0, null);
        canvas.drawBitmap(srcBmp, offset, 0, paint);
        setImageBitmap(dstBmp);
    }

}
