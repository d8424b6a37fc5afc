/*
 * Queues car-entrance items as CountedText and plays one car view per item. playItem accepts an
 * item only when the queue exists, is not paused, the car-animation preference is on, the device
 * is not low-end and the count is positive. showAnim posts to the handler, uses the count to look
 * up a CarBean and builds the view class chosen by its car type. It then loads the car image from
 * a file and adds the view to the container. The view's callbacks do the rest: one plays sound and
 * an optional vibration, the other removes the view and calls playNext.
 */
package com.cydero.m95xiu.live.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.anim.BaseCarAnimView;
import com.cydero.m95xiu.View.anim.PriceCarAnimView;
import com.cydero.m95xiu.View.anim.CarAnimView;
import com.cydero.m95xiu.View.anim.HorizontalCarAnimView;
import com.cydero.m95xiu.View.anim.RocketCarAnimView;
import com.cydero.m95xiu.View.anim.AnimalCarAnimView;
import com.cydero.m95xiu.View.anim.AircraftAnimView;
import com.cydero.m95xiu.View.anim.AircraftAnimView2;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.callback.ViewCallback;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.gift2.ResourcePathManager;
import com.cydero.m95xiu.live.model.CountedText;
import com.cydero.m95xiu.sound.SoundHandle;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

/**
 * Desc : 座驾动画队列
 */
public class CarAnimQueue extends BaseAnimQueue<CountedText>
{

    public CarAnimQueue(Activity ac, int conId, String tag, ToggleCallback listener)
    {
        super(ac, conId, tag, listener);
    }

    /**
     * Calls onShow on the listener for each accepted item. Only an item added to an empty queue
     * while ready starts the handler; any other item waits until the current car's playNext
     * reaches it.
     */
    @Override
    public void playItem(CountedText countedText)
    {
        if (null != queue && !paused && AppPreferences.getInstance().isCarAnimOn() && !AppConfig.isLowEndDevice()
                && countedText.getCount() > 0)
        {
            if (queueListener != null)
                queueListener.onShow();
            if (queue.isEmpty())
            {
                queue.offer(countedText);
                AppLog.verbose("ffff", "开始座驾 动画");
                if (null != handler && ready)
                {
                    handler.sendEmptyMessage(2);

                }
            }
            else
            {
                queue.offer(countedText);
            }
            AppLog.verbose("ffff", ">>>> 添加座驾动画 》》》》" + countedText.getCount());
        }
    }

    @Override
    protected void showAnim(final Activity activity, final CountedText countedText, final ViewGroup container)
    {
        // With no handler, as after release, or with a null item, nothing is posted.
        if (handler != null && countedText != null)
        {
            handler.post(new Runnable()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void run()
                {

                    // The display text is capped at six characters plus an ellipsis, so
                    // "ABCDEFGHI" becomes "ABCDEF..." while a six-character text is kept whole.
                    String content = countedText.getText();
                    if (content.length() > 6)
                    {
                        content = content.substring(0, 6) + "...";
                    }
                    BaseCarAnimView anima = null;
                    // If no car matches the count, nothing is shown and the queue moves on to the
                    // next item.
                    final CarBean carBean = CarManager.getInstance().getCarMap().get(countedText.getCount());
                    if (carBean != null)
                    {
                        AppLog.info("fly_car", "------座驾类型--" + carBean.getCarType());
                        AppLog.info("fly_car", "------座驾名称--" + carBean.getTab());
                        // Types 1 to 7 each pick a view class. Types 1, 2 and 4 set an effect
                        // image, 3 and 5 set a transparent one, and 6 and 7 leave it as the view
                        // built it. Any other type shows nothing and moves the queue on.
                        switch (Integer.valueOf(carBean.getCarType()))
                        {
                            case 1:
                                anima = new PriceCarAnimView(activity, content, carBean, CarAnimQueue.this);
                                anima.getIv_effect().setImageResource(R.drawable.car_effect);
                                break;
                            case 2:
                                anima = new CarAnimView(activity, content, CarAnimQueue.this);
                                anima.getIv_effect().setImageResource(R.drawable.car_effect);
                                break;
                            case 3:
                                anima = new HorizontalCarAnimView(activity, content, CarAnimQueue.this);
                                anima.getIv_effect().setImageResource(R.color.transparent);
                                break;
                            case 4:
                                anima = new RocketCarAnimView(activity, content, CarAnimQueue.this);
                                anima.getIv_effect().setImageResource(R.drawable.f16_route);
                                break;
                            case 5:
                                anima = new AnimalCarAnimView(activity, content, CarAnimQueue.this);
                                anima.getIv_effect().setImageResource(R.color.transparent);
                                break;
                            case 6:
                                anima = new AircraftAnimView(activity, content, CarAnimQueue.this);
                                break;
                            case 7:
                                anima = new AircraftAnimView2(activity, content, CarAnimQueue.this);
                                break;
                            default:
                                playNext();
                                break;
                        }

                        // The car picture is decoded from a file path built from the car id. The
                        // bitmap is kept final so the delayed cleanup below can recycle it once
                        // the view is removed.
                        if (anima != null && anima.getIv_car() != null)
                        {
                            final Bitmap bitmap = BitmapFactory.decodeFile(ResourcePathManager.getInstance().getCarImagePath(carBean.getCarId()));
                            anima.getIv_car().setImageBitmap(bitmap);
                            // playNext is reached only from onViewLongClick, two seconds after the
                            // view fires it, so the next car waits for that callback.
                            anima.setOnAnimCallBack(new ViewCallback()
                            {
                                @Override
                                public void onViewClick(View view)
                                {
                                    // Sound and vibration run one second later and are skipped if
                                    // the container is gone. The sound is looked up in the app's
                                    // sound map by the car's sound key and plays only when audio
                                    // is enabled.
                                    handler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (container != null)
                                            {
                                                SoundHandle soundHandle = (SoundHandle) LokApp.getInstance().getAppManager().getSoundMap().get(carBean.getCarSound());
                                                if (AppPreferences.getInstance().isAudioOn() && soundHandle != null)
                                                    soundHandle.play(500.0F);
                                                AppLog.verbose("ffff", "是否震动。。。。。。。。。。。。。。" + carBean.getShake());
                                                // Vibration happens only when the shake value is
                                                // exactly the string "1"; null or any other value
                                                // skips it.
                                                if (carBean.getShake() != null && carBean.getShake().equals("1"))
                                                {
                                                    LiveUtil.vibrateAlert(activity);
                                                }
                                            }

                                        }
                                    }, 1000);

                                }

                                @Override
                                public void onViewLongClick(View view)
                                {

                                    if (handler != null)
                                        handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Removes the car, frees its bitmap, then requests
                                                // the next item, in that order so the bitmap is no
                                                // longer shown when it is recycled.
                                                if (container != null)
                                                {
                                                    container.removeAllViews();
                                                }
                                                if (bitmap != null)
                                                {
                                                    bitmap.recycle();
                                                }
                                                playNext();
                                            }
                                        }, 2000);
                                }
                            });
                            // play starts only after the view has been attached to the container.
                            if (container != null)
                            {
                                container.addView(anima);
                                anima.play();
                            }
                        }
                    }
                    else
                    {
                        playNext();
                    }
                }
            });
        }


    }
}
