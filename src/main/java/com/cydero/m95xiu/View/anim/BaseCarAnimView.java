/*
 * Base layout for entrance animations. It holds the views and the AnimatorSet that a subclass
 * fills in during construction, plus the nickname, the screen size and the ViewCallback the
 * subclass reports to. Both constructors call init(), which subclasses may override, so an
 * override runs before the subclass's own constructor body and field setup. play() starts whatever
 * AnimatorSet the subclass built.
 */
package com.cydero.m95xiu.View.anim;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.m95xiu.callback.ViewCallback;
import com.cydero.m95xiu.util.AndroidUtils;

public class BaseCarAnimView extends RelativeLayout {
    protected String nickname;
    /**
     * Read from the display when the context is an Activity, and 0 otherwise.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected Context context;
    /**
     * AircraftAnimView and AnimalCarAnimView call onViewClick on it when their effect starts and
     * onViewLongClick when it ends.
     */
    protected ViewCallback animCallBack;
    protected int carResId = 0;

    protected TextView nicknameText;
    protected ImageView effectImage, carImage;
    protected ImageView nicknameBg;
    protected RelativeLayout contentLayout;
    /**
     * Built by the subclass; play() does nothing while it is null.
     */
    protected AnimatorSet animatorSet;


    public BaseCarAnimView(Context context) {
        super(context);
        init(context);
    }

    public BaseCarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCallback getOnAnimCallBack() {
        return animCallBack;
    }

    public void setOnAnimCallBack(ViewCallback animCallBack) {
        this.animCallBack = animCallBack;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public int getmCarResId() {
        return carResId;
    }

    public void setmCarResId(int carResId) {
        this.carResId = carResId;
    }

    public ImageView getLl_nickname_bg() {
        return nicknameBg;
    }

    public void setLl_nickname_bg(ImageView ll_nickname_bg) {
        this.nicknameBg = ll_nickname_bg;
    }

    public TextView getTv_nickname() {
        return nicknameText;
    }

    public void setTv_nickname(TextView tv_nickname) {
        this.nicknameText = tv_nickname;
    }

    public ImageView getIv_car() {
        return carImage;
    }

    public void setIv_car(ImageView iv_car) {
        this.carImage = iv_car;
    }

    public ImageView getIv_effect() {
        return effectImage;
    }

    public void setIv_effect(ImageView iv_effect) {
        this.effectImage = iv_effect;
    }


	/**
	 * Runs from the constructor before any subclass fields are set; a non-Activity context gives a
	 * 0 x 0 screen size.
	 */
	public void init(Context context){
		this.context=context;
		if(this.context instanceof Activity){
			this.screenHeight= AndroidUtils.getDisplayHeight((Activity) this.context);
			this.screenWidth= AndroidUtils.getDisplayWidth((Activity) this.context);
		}else{
			this.screenWidth =0;
			this.screenHeight=0;
		}
	}

	/**
	 * Does nothing until a subclass has built animatorSet.
	 */
	public void play(){
		if(animatorSet!=null){
			animatorSet.start();
		}
	}

}
