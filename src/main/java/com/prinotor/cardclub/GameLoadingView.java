/*
 * Shows a loading screen of background, logo, horizontal progress bar and status text, which
 * callers update through four callback methods. The two progress calls cast the float to int, so
 * 42.9 shows as 42 on both the bar and the text. The error and success calls change only the text
 * and leave the bar where it was.
 */
package com.prinotor.cardclub;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GameLoadingView extends FrameLayout {
    private TextView tv;
    private ProgressBar bar;

    public GameLoadingView(Context context) {
        super(context);

        // FrameLayout stacks children in the order they are added, so this background is drawn
        // behind everything that follows.
        ImageView bg = new ImageView(context);
        bg.setBackgroundResource(R.drawable.bg);
        this.addView(bg);

        ImageView logo = new ImageView(context);
        logo.setBackgroundResource(R.drawable.logo);
        this.addView(logo);

        // The horizontal style gives a determinate bar whose default maximum is 100, so
        // percentages can be passed straight in.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setBackgroundResource(R.drawable.progressbg);
        this.addView(bar);

        tv = new TextView(context);
        tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv.setText("更新资源中...");
        this.addView(tv);
    }

    public void onProgress(float progress){
        bar.setProgress((int)progress);
        tv.setText("下载资源中..." + (int)progress + "%");
    }

    public void onGameZipUpdateProgress(float progress) {
        bar.setProgress((int)progress);
        tv.setText("解压资源中..." + (int)progress + "%");
    }

    public void onGameZipUpdateError(){
        tv.setText("解压资源失败");
    }

    public void onGameZipUpdateSuccess(){
        tv.setText("解压资源成功");
    }
}
