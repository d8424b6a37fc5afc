/*
 * A RelativeLayout card for one egg: setEggInfo fills the price, gift, worth and icon from an
 * EggBean. showEggCount places the egg and price, using larger spacing when the user holds any of
 * the tools 301, 302 or 303. It also shows a count badge when count is positive, or hides it. A
 * click on the egg hands the bean to the OnEggClickListener, and a click on the badge opens a
 * HitEggTipPopup. playShowAnimation and playHideAnimation slide and fade the children with
 * staggered delays, and the shared count field decides whether the badge takes part.
 */
package com.cydero.m95xiu.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.EggBean;
import com.cydero.m95xiu.live.HitEggPanel;
import com.cydero.m95xiu.live.model.ToolUsage;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ToolManager;

/**
 * 砸蛋（领取礼物）控件
 */
public class HitEggView extends RelativeLayout implements View.OnClickListener{
    private Context context;
    private ImageView eggImage;
    private TextView priceText;
    private TextView giftText;
    private TextView valuesText;
    private RelativeLayout tipLayout;
    private TextView eggNameText;
    private TextView numText;
    private RelativeLayout tipsLayout;

    /**
     * Kept so that each play method can end the other set and detach the listeners of its own
     * previous set before replacing it.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    /**
     * Null until setEggInfo runs. showResultIcon and resetIcon dereference it, and onClick passes
     * it on as it is.
     */
    private EggBean eggBean;

    private OnEggClickListener hitListener;

    /**
     * Set by showEggCount or setNums and read only by the two play methods, to decide whether
     * tipLayout is animated.
     */
    private int count = 0;

    public HitEggView(Context context) {
        this(context, null);
    }

    public HitEggView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Both shorter constructors delegate here, so initViews runs exactly once per instance.
     */
    public HitEggView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater flater = LayoutInflater.from(context);
        flater.inflate(R.layout.hit_egg_view, this);
        eggImage = (ImageView) findViewById(R.id.iv_egg);
        priceText = (TextView) findViewById(R.id.tv_price);
        giftText = (TextView) findViewById(R.id.tv_gift);
        valuesText = (TextView) findViewById(R.id.tv_values);
        tipLayout = (RelativeLayout) findViewById(R.id.rl_egg_tip);
        eggNameText = (TextView) findViewById(R.id.tv_egg_name);
        numText = (TextView) findViewById(R.id.tv_num);
        tipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);

        // Both listeners go to this view's onClick, which tells them apart by view id.
        eggImage.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
    }

    public void showEggCount(int count, boolean isButtom , String eggName){
        // A tool that getUserTool returns as null counts as a value of 0.
        ToolUsage userantTool = ToolManager.getInstance().getUserTool(303);
        int baojian = 0;
        if (userantTool != null) {
            baojian = userantTool.getDatavalue();
        }
        ToolUsage userllTool = ToolManager.getInstance().getUserTool(302);
        int fangkuai = 0;
        if (userllTool != null) {
            fangkuai = userllTool.getDatavalue();
        }
        ToolUsage usertlTool = ToolManager.getInstance().getUserTool(301);
        int saizi = 0;
        if (usertlTool != null) {
            saizi = usertlTool.getDatavalue();
        }

        this.count = count;

        LayoutParams iLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams tipparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipparams.addRule(CENTER_HORIZONTAL);
        // If any tool value is positive, the egg sits 44dp from the top and the price 10dp.
        // Otherwise they sit at 34dp and 20dp.
        if(baojian>0 || fangkuai >0 ||saizi >0){
            iLayoutParams.topMargin = AndroidUtils.dpToPx(44.0F);
            tipparams.topMargin = AndroidUtils.dpToPx(10.0F);
        }else{
            iLayoutParams.topMargin = AndroidUtils.dpToPx(34.0F);
            tipparams.topMargin = AndroidUtils.dpToPx(20.0F);
        }

        Drawable dra = getResources().getDrawable(R.drawable.tip_bg);
        // setCompoundDrawables draws only drawables whose bounds are already set, so the bounds
        // are taken from the drawable's own size.
        dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getMinimumHeight());

        if(count > 0){
            tipLayout.setVisibility(VISIBLE);

            // The bottom variant puts the tip_bg drawable beside the name with a 4dp margin and
            // shows the price plain. The other variant has no drawable, a 7dp margin and a
            // struck-through price.
            if(isButtom){
                LayoutParams tipsparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tipsparams.addRule(CENTER_HORIZONTAL);
                tipsparams.topMargin = AndroidUtils.dpToPx(8.0F);
                tipsLayout.setLayoutParams(tipsparams);
                LayoutParams eggNameparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                eggNameparams.leftMargin = AndroidUtils.dpToPx(4.0F);
                eggNameparams.addRule(CENTER_VERTICAL);
                eggNameText.setCompoundDrawables(dra, null, null, null);
                eggNameText.setLayoutParams(eggNameparams);
                priceText.getPaint().setAntiAlias(true);
                // setFlags replaces the whole flag set, so this also clears a strike-through left
                // from an earlier call in the other branch.
                priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            }else {
                LayoutParams tipsparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tipsparams.addRule(CENTER_HORIZONTAL);
                tipsparams.topMargin = AndroidUtils.dpToPx(8.0F);
                LayoutParams eggNameparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                eggNameparams.leftMargin = AndroidUtils.dpToPx(7.0F);
                eggNameparams.addRule(CENTER_VERTICAL);
                eggNameText.setCompoundDrawables(null, null, null, null);
                eggNameText.setLayoutParams(eggNameparams);
                tipsLayout.setLayoutParams(tipsparams);

                priceText.getPaint().setAntiAlias(true);
                // The flags are combined so the strike-through stays anti-aliased.
                priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            eggNameText.setText(eggName);
            LayoutParams numParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            numParams.addRule(CENTER_VERTICAL);
            // Anchoring to tv_egg_name keeps the badge number just after the name text.
            numParams.addRule(RIGHT_OF,R.id.tv_egg_name);
            numParams.leftMargin = AndroidUtils.dpToPx(2.0F);
            // Both branches give the same right margin: 3dp when isButtom and 6dp otherwise,
            // whatever the count.
            if(count >= 10){
                if(isButtom){
                    numParams.rightMargin = AndroidUtils.dpToPx(3.0F);
                }else{
                    numParams.rightMargin = AndroidUtils.dpToPx(6.0F);
                }
            }else{
                if(isButtom){
                    numParams.rightMargin = AndroidUtils.dpToPx(3.0F);
                }else{
                    numParams.rightMargin = AndroidUtils.dpToPx(6.0F);
                }
            }
            // A count of 12 is shown as "x12".
            numText.setText("x" + Integer.toString(count));
            numText.setLayoutParams(numParams);
        }else{
            // For a count of zero or less, the strike-through is cleared by replacing the flags
            // and the badge is hidden.
            priceText.getPaint().setAntiAlias(true);
            priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            tipLayout.setVisibility(GONE);
        }

        // New LayoutParams objects replace the ones these views had, so rules set in the layout
        // XML for the egg image and price text are dropped.
        eggImage.setLayoutParams(iLayoutParams);
        priceText.setLayoutParams(tipparams);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_egg:
                if(hitListener != null){
                    hitListener.onEggClick(eggBean);
                }
                break;
            case R.id.rl_egg_tip:
                // A popup is shown only when the listener is a HitEggPanel that is not animating.
                // A null listener or any other listener type does nothing, and each click builds a
                // new popup anchored to tipsLayout.
                if(hitListener != null && hitListener instanceof HitEggPanel){
                    if(!((HitEggPanel)hitListener).getAnimating()){
                        HitEggTipPopup tipPopup = new HitEggTipPopup(context);
                        tipPopup.toggleTip(tipsLayout);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Changes only the stored count. Nothing is laid out again, so it affects only the next show
     * or hide animation.
     */
    public void setNums(int count){
        this.count = count;
    }

    /**
     * eggBean must be non-null because it is read right away. A price of 20 shows as "20秀币/次".
     */
    public void setEggInfo(EggBean eggBean){
        this.eggBean = eggBean;
        this.priceText.setText(this.eggBean.getPrice() + "秀币/次");
        this.giftText.setText(this.eggBean.getAward());
        this.valuesText.setText(this.eggBean.getWorth());
        this.eggImage.setImageResource(this.eggBean.getResIcon());
    }

    public void setHitListener(OnEggClickListener hitListener){
        this.hitListener = hitListener;
    }



    /**
     * 显示砸中的礼物图标
     */
    public void showResultIcon(){
        // Needs setEggInfo to have run first, as does resetIcon.
        this.eggImage.setImageResource(eggBean.getResultIcon());
    }
    /**
     * 重置礼物图标
     */
    public void resetIcon(){
        this.eggImage.setImageResource(eggBean.getResIcon());
    }

    /**
     * 入场动画
     */
    public void playShowAnimation(AnimatorListenerAdapter al) {
        // Ending the hide set jumps it to its final state before the show set starts. Removing the
        // old show set's listeners stops its callbacks if it is still running.
        if (hideAnimator != null) {
            hideAnimator.end();
        }
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
        }
        showAnimator = new AnimatorSet();
        // Price and badge start at 0ms, the egg at 200ms and the gift and values at 400ms, each
        // running 500ms. The set therefore ends at 900ms, and the badge is animated only when
        // count is positive.
        if(count > 0){
            ObjectAnimator priceAni = LiveUtil.animateSlideAndFade(priceText, true, 500);
            ObjectAnimator tipsAni = LiveUtil.animateSlideAndFade(tipLayout, true, 500);
            Animator eggAnim = LiveUtil.animateSlideAndFade(eggImage, true, 500);
            eggAnim.setStartDelay(200);
            Animator giftAnim = LiveUtil.animateSlideAndFade(giftText, true, 500);
            giftAnim.setStartDelay(400);
            Animator valuesAnim = LiveUtil.animateSlideAndFade(valuesText, true, 500);
            valuesAnim.setStartDelay(400);
            showAnimator.playTogether(priceAni, eggAnim, giftAnim, valuesAnim, tipsAni);
        }else{
            ObjectAnimator priceAni = LiveUtil.animateSlideAndFade(priceText, true, 500);
            Animator eggAnim = LiveUtil.animateSlideAndFade(eggImage, true, 500);
            eggAnim.setStartDelay(200);
            Animator giftAnim = LiveUtil.animateSlideAndFade(giftText, true, 500);
            giftAnim.setStartDelay(400);
            Animator valuesAnim = LiveUtil.animateSlideAndFade(valuesText, true, 500);
            valuesAnim.setStartDelay(400);
            showAnimator.playTogether(priceAni, eggAnim, giftAnim, valuesAnim);
        }

        if (al != null) {
            showAnimator.addListener(al);
        }
        showAnimator.start();
    }

    /**
     * 出场动画
     */
    public void playHideAnimation(AnimatorListenerAdapter al) {
        // Mirrors playShowAnimation: the running show set is ended and the old hide set loses its
        // listeners.
        if (showAnimator != null) {
            showAnimator.end();
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
        }
        hideAnimator = new AnimatorSet();
        // Gift and values fade out first over 500ms, the egg starts at 200ms, and price and badge
        // start at 400ms over 300ms. The set ends at 700ms.
        if(count > 0){
            ObjectAnimator giftAni = LiveUtil.animateSlideAndFade(giftText, false, 500);
            ObjectAnimator vauAni = LiveUtil.animateSlideAndFade(valuesText, false, 500);
            Animator eggAnim = LiveUtil.animateSlideAndFade(eggImage, false, 500);
            eggAnim.setStartDelay(200);
            Animator priceAnim = LiveUtil.animateSlideAndFade(priceText, false, 300);
            priceAnim.setStartDelay(400);
            Animator tipsAnim = LiveUtil.animateSlideAndFade(tipLayout, false, 300);
            tipsAnim.setStartDelay(400);
            hideAnimator.playTogether(giftAni, vauAni, eggAnim, priceAnim, tipsAnim);
        }else{
            ObjectAnimator giftAni = LiveUtil.animateSlideAndFade(giftText, false, 500);
            ObjectAnimator vauAni = LiveUtil.animateSlideAndFade(valuesText, false, 500);
            Animator eggAnim = LiveUtil.animateSlideAndFade(eggImage, false, 500);
            eggAnim.setStartDelay(200);
            Animator priceAnim = LiveUtil.animateSlideAndFade(priceText, false, 300);
            priceAnim.setStartDelay(400);
            hideAnimator.playTogether(giftAni, vauAni, eggAnim, priceAnim);
        }

        if (al != null) {
            hideAnimator.addListener(al);
        }
        hideAnimator.start();
    }

    /**
     * Every direct child gets vis except tipLayout, which is always set to GONE, even when vis is
     * VISIBLE.
     */
    public void setAllVisibility(int vis){
        for(int i = 0; i< getChildCount(); i++){
            View view = getChildAt(i);
            if(view != null){
                if(view == tipLayout){
                    tipLayout.setVisibility(GONE);
                }else{
                    view.setVisibility(vis);
                }
            }
        }
    }

    /**
     * 砸蛋监听器
     */
    public interface OnEggClickListener{
        /**
         * Receives the bean held by the view when the egg image is clicked.
         */
        public void onEggClick(EggBean eggBean);
    }
}
