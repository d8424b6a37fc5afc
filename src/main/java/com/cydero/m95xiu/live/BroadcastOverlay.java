/*
 * Draws a horizontally scrolling strip of broadcast messages onto a transparent TextureView.
 * submitMessage builds styled text on a pool thread and posts it to a main-thread handler. That
 * handler lays out a TextView, snapshots it into a bitmap Sprite and gives it to a LocationThread.
 * LocationThread moves the queued sprites left on a 16 ms tick and passes each frame to a
 * DrawingThread, which paints the frame on the surface. The sprite queue is read by touch handling
 * on the UI thread to find the tapped sprite. The container is shown when a run starts and hidden
 * once the queue drains, and release() stops both threads and recycles the bitmaps.
 */
package com.cydero.m95xiu.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.live.level.ChatMessageBuilder;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.ExpressionUtil;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ResourceStrings;
import com.cydero.m95xiu.util.UiConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 客户端实现消息跑道的组件
 */

public class BroadcastOverlay implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Surface target for all drawing; its SurfaceTexture callbacks create and tear down the
     * DrawingThread, and its touch events drive hit-testing of sprites.
     */
    private TextureView textureView;
    /**
     * Set true on the first available surface and never reset afterwards.
     */
    private boolean surfaceAvailable;

    /**
     * Shown (VISIBLE) when a sprite is accepted on the main thread and set to GONE by message 105
     * once the queue has drained.
     */
    private ViewGroup broadcastContainer;

    private BroadcastListener listener;

    private Context context;

    /**
     * Last reported texture size, written by LocationThread.updateSize; a newly created
     * LocationThread builds its bounds from it, so it stays zero until some size has been
     * reported.
     */
    private int viewWidth, viewHeight;

    private DrawingThread drawingThread;
    private LocationThread locationThread;
    /**
     * Shared across threads: true between onSurfaceTextureAvailable and onSurfaceTextureDestroyed,
     * and LocationThread only hands frames to DrawingThread while it is true.
     */
    private AtomicBoolean surfaceValid;


    /**
     * speedDp and speedPerMille feed calcSpeed: one tick moves dpToPx(48) * 16 / 1000 px, i.e.
     * 0.768 dp, which at one tick per 16 ms is about 48 dp per second.
     */
    private final int speedDp = 48;
    private final int speedPerMille = 16;

    /**
     * Pixels every moving sprite shifts left on each LocationThread tick.
     */
    private final float scrollSpeed;
    /**
     * Gap of 50 dp that the previous sprite's right edge must clear, measured from the right side
     * of the view, before the next sprite is allowed to start moving.
     */
    private final int edgeMargin;

    /**
     * Sprites in arrival order, both waiting and scrolling; LocationThread adds (100), removes
     * (103) and clears (102) them on its own looper, while onTouch iterates the same list on the
     * UI thread.
     */
    private LinkedList<Sprite> activeItems = new LinkedList<Sprite>();
    /**
     * Last frame computed while no drawing surface was valid; a new DrawingThread paints it once
     * in its constructor and its drawItems call then empties it.
     */
    private List<Sprite> renderList = Collections.synchronizedList(new ArrayList<Sprite>());

    /**
     * Bound to the looper of the thread that runs the constructor, so the constructor must run on
     * a looper thread such as the main thread; message 100 turns a built item into a sprite and
     * 105 ends the run. release() sets it to null, after which no more items are posted.
     */
    private Handler mainHandler;

    private static final String TAG = BroadcastOverlay.class.getName();

    /**
     * Output of buildBroadcast: the styled line and the user object a tap on its sprite should
     * report, which stays null when the line is not tappable.
     */
    private class BroadcastItem {
        public SpannableStringBuilder text;
        public UserInfo2 target;
    }

    /**
     * Host callbacks: onShow when a new LocationThread starts, onItemClick2 with the touched view
     * whose tag holds the tapped sprite's target, and onHide after the queue drains.
     */
    public interface BroadcastListener {
        void onShow();

        void onItemClick2(View item);

        void onHide();
    }

    public BroadcastOverlay(View rootView, BroadcastListener listener) {

        // The texture view gets all three listeners and is made non-opaque, so pixels cleared to
        // transparent show whatever lies beneath it.
        textureView = (TextureView) rootView.findViewById(R.id.trv_surface);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnTouchListener(this);
        textureView.setOnClickListener(this);
        textureView.setOpaque(false);

        broadcastContainer = (ViewGroup) rootView.findViewById(R.id.rl_broatcast);

        broadcastContainer.setEnabled(false);

        this.listener = listener;

        // Hiding is posted to the root view's queue instead of running here, so it takes effect on
        // a later UI loop pass.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                broadcastContainer.setVisibility(View.GONE);
            }
        });

        context = textureView.getContext();
        surfaceValid = new AtomicBoolean(false);
        // scrollSpeed and edgeMargin are final and depend on display density, so they are fixed
        // per instance at construction.
        scrollSpeed = calcSpeed(speedDp, speedPerMille);
        edgeMargin = AndroidUtils.dpToPx(50.0F);

        mainHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 100: items with empty text, such as those built from unhandled
                    // message types or a null message, are dropped here.
                    case 100: {
                        BroadcastItem item = (BroadcastItem) msg.obj;
                        if (item != null && !TextUtils.isEmpty(item.text)) {
                            broadcastContainer.setVisibility(View.VISIBLE);
                            TextView tv = new TextView(context);
                            tv.setText(item.text);

                            // Measuring with UNSPECIFIED lets the TextView take its natural width
                            // and height, and layout gives it exactly those bounds so captureView
                            // can render it into a bitmap of that size.
                            tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
                            // A running LocationThread simply receives the new sprite at the tail
                            // of its queue; otherwise a new thread is started with this sprite as
                            // its first item and the host is told via onShow.
                            if (locationThread != null && locationThread.isRunning()) {
                                try {
                                    locationThread.enqueue(new Sprite(LiveUtil.captureView(tv, 1, 1), item.target));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                locationThread = new LocationThread(
                                        new Sprite(LiveUtil.captureView(tv, 1, 1), item.target));
                                // The size is read on the view's queue; a zero width or height is
                                // skipped, and the new thread then polls until
                                // onSurfaceTextureSizeChanged supplies a real size.
                                textureView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (locationThread != null && textureView.getWidth() != 0 && textureView.getHeight() != 0) {
                                            locationThread.updateSize(textureView.getWidth(), textureView.getHeight());
                                        }
                                    }
                                });
                                locationThread.start();
                                if (BroadcastOverlay.this.listener != null)
                                    BroadcastOverlay.this.listener.onShow();
                            }
                        }
                        break;
                    }
                    // Message 105, sent by finishIfEmpty once nothing is queued or pending: stops
                    // the position thread, clears the reference so the next item starts a new run,
                    // and hides the container.
                    case 105: {
                        if (locationThread != null) {
                            locationThread.quit();
                            locationThread = null;
                        }
                        broadcastContainer.setVisibility(View.GONE);
                        if (BroadcastOverlay.this.listener != null)
                            BroadcastOverlay.this.listener.onHide();
                        break;
                    }
                }
                // Returning false lets Handler fall through to its own handleMessage, which does
                // nothing for this handler.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks only log; taps on individual sprites are resolved in onTouch, which returns false
        // so this click listener still receives the event.
        logEvent("onClick");
    }

    private void logEvent(String desc) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN the first on-screen sprite whose horizontal span contains the touch wins,
        // using the full texture height; e.g. a sprite at x 120 with a 300 px bitmap covers x from
        // 120 to 420. Its target goes into the view tag before onItemClick2.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            try {
                for (Sprite sprite : activeItems) {
                    // Sprites marked offscreen, not yet positioned by a tick (position null) or
                    // whose bitmap was recycled are skipped.
                    if (sprite == null || sprite.offscreen || sprite.position == null || sprite.bitmap == null || sprite.bitmap.isRecycled())
                        continue;
                    Rect item = new Rect(Float.valueOf(sprite.position.x).intValue(), 0,
                            Float.valueOf(sprite.position.x + sprite.bitmap.getWidth()).intValue(),
                            textureView.getHeight());
                    if (item.contains((int) event.getX(), (int) event.getY())) {
                        v.setTag(sprite.target);
                        listener.onItemClick2(v);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        logEvent("onSurfaceTextureAvailable");
        drawingThread = new DrawingThread(new Surface(surfaceTexture));
        drawingThread.start();
        surfaceValid.set(true);
        if (!surfaceAvailable)
            surfaceAvailable = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        logEvent("onSurfaceTextureSizeChanged");
        // Only non-zero sizes reach the position thread, because zero bounds make its tick idle
        // instead of placing sprites.
        if (locationThread != null && width != 0 && height != 0) {
            locationThread.updateSize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // surfaceValid is cleared first so LocationThread stops sending frames, then the drawing
        // thread is stopped and its Surface released; returning true lets TextureView release the
        // SurfaceTexture itself.
        surfaceValid.set(false);
        logEvent("onSurfaceTextureDestroyed");
        if (drawingThread != null) {
            drawingThread.quit();
            drawingThread.release();
            drawingThread = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // unused
    }

    public void submitMessage(final LiveChatMessage message) {
        // Building runs on the shared pool and the result reaches the UI only through mainHandler
        // message 100, so nothing is returned to the caller.
        AndroidUtils.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                buildBroadcast(message);
            }
        });
    }

    /**
     * Builds the styled line for the message type: 1 and 6 gift lines, 4, 5 plain content, 7 a
     * gift line, 15 command text. It always posts the item to mainHandler, even when the text
     * stayed empty, and also returns it.
     */
    private BroadcastItem buildBroadcast(final LiveChatMessage message) {
        BroadcastItem item = new BroadcastItem();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder("");
        item.text = spBuilder;

        if (message != null) {
            switch (message.getType()) {
                // Types 1 and 6: the big-gift palette and the gift's remote image are used when
                // the gift type is 2 or the message type is 6; otherwise the small palette and a
                // fixed small box icon.
                case 1:
                case 6:
                    // Any exception while building keeps whatever text was appended so far, and
                    // that partial line is still trimmed and posted.
                    try {
                        LiveChatMessage.GiftInfo giftWapper = message.getGiftInfo();
                        if (giftWapper.isValid()) {
                            GiftBean gift = GiftManager.getInstance().getGiftBean(giftWapper.giftId);
                            if (gift != null) {
                                boolean isBigGift = (message.getGiftType() == 2
                                        || message.getType() == 6);
                                int colorSen, colorAnchor, colorVilla, colorGiftName;
                                if (isBigGift) {
                                    colorSen = R.color.live_chat_broadcast_gift_sendername;
                                    colorAnchor = R.color.live_chat_anchor_color;
                                    colorVilla = R.color.live_chat_broadcast_gift_desc;
                                    colorGiftName = R.color.live_chat_broadcast_gift_name;
                                } else {
                                    colorSen = colorAnchor = R.color.live_chat_broadcast_small_gift_username;
                                    colorVilla = R.color.live_chat_broadcast_small_gift_desc;
                                    colorGiftName = R.color.live_chat_broadcast_small_gift_name;
                                }
                                // The anchor icon marks the sender when their id equals the anchor
                                // id of the current room, as returned by currentAnchorId.
                                if (isCurrentAnchor(message.getFromUser())) {
                                    spBuilder.append(SpanHelper.sizedImageSpan(context, R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                                            UiConstants.ANCHOR_ICON_HEIGHT));
                                }
                                if (message.getFromUser() != null) {
                                    spBuilder.append(SpanHelper.coloredText(context, message.getFromUser().getNickName(), colorSen));
                                }
                                spBuilder.append(SpanHelper.coloredText(context, ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__4), colorVilla));
                                if (isCurrentAnchor(message.getToUser())) {
                                    spBuilder.append(SpanHelper.sizedImageSpan(context, R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                                            UiConstants.ANCHOR_ICON_HEIGHT));
                                } else {
                                    // A plain space takes the place of the icon when the receiver
                                    // is not the current anchor.
                                    spBuilder.append(" ");
                                }
                                spBuilder.append(SpanHelper.coloredText(context, message.getToUser() == null ? "" : message.getToUser().getNickName(), colorAnchor));
                                spBuilder.append(" ");
                                spBuilder.append(SpanHelper.coloredText(context, gift.getGiftName(), colorGiftName));
                                spBuilder.append(SpanHelper.coloredSizedText(context, " x" + giftWapper.count, R.dimen.text_size_12sp,
                                        colorVilla));// 礼物数量
                                spBuilder.append(" ");
                                if (isBigGift) {
                                    SpannableString str = SpanHelper.urlImageSpan(context, gift.getGiftImage(), UiConstants.giftIconSize,
                                            R.drawable.show_result_gift_default, true);
                                    if (str != null)
                                        spBuilder.append(str);
                                } else {
                                    spBuilder.append(SpanHelper.imageSpan(context, R.drawable.gift_box_broadcast_small));
                                }
                                // Type 1 makes the receiver tappable and type 6 the sender.
                                UserInfo2 target = message.getType() == 1 ?
                                        message.getToUser() : message.getFromUser();
                                // A zero user id and two fixed user ids never get a tap target;
                                // the others get the room jump type and become the sprite target.
                                if (target != null && target.getUserId() != 0
                                        && target.getUserId() != 10415094
                                        && target.getUserId() != 7874307) {
                                    target.setJumpType("95xiu_jum_to_room");
                                    item.target = target;
                                }
                            } else {
                                AppLog.info("brocast_test",
                                        ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__5));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unless the text is empty or already ends with " img ", the final two
                    // characters of the line are deleted.
                    if (item == null || TextUtils.isEmpty(item.text) || item.text.toString().endsWith(" img ")) {
                    } else {
                        item.text.replace(item.text.length() - 2, item.text.length(), "");
                    }
                    break;
                // Type 4: sender name, fixed text, content with expressions turned into spans,
                // fixed text, anchor icon, receiver name and fixed text, followed by three spaces;
                // the receiver becomes the target when their id is non-zero.
                case 4:
                    if (message.getFromUser() != null) {
                        spBuilder.append(SpanHelper.coloredText(context, message.getFromUser().getNickName(),
                                R.color.live_hanhua_new));
                    }
                    spBuilder.append(ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__1));
                    spBuilder.append(ExpressionUtil.toSpannable(context, null, message.getContent()));
                    spBuilder.append(ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__2));
                    spBuilder.append(SpanHelper.sizedImageSpan(context, R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                            UiConstants.ANCHOR_ICON_HEIGHT));
                    spBuilder.append(SpanHelper.coloredText(context, message.getToUser() == null ? "" : message.getToUser().getNickName(),
                            R.color.live_hanhua_new));
                    spBuilder.append(ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__3));
                    spBuilder.append("   ");
                    if (message.getToUser() != null) {
                        if (message.getToUser().getUserId() != 0) {
                            message.getToUser().setJumpType("95xiu_jum_to_room");
                            item.target = message.getToUser();
                        }
                    }
                    break;

                // Type 5 shows the raw content with no target, so a tap on it reports a null tag.
                case 5:
                    if (message != null)
                        spBuilder.append(message.getContent());
                    break;
                // Type 7: sender name, coloured by VIP level 1, level 2 or otherwise normal, then
                // receiver, gift name, gift image and count; the receiver is the target when their
                // id is non-zero.
                case 7:
                    try {
                        LiveChatMessage.GiftInfo giftWapper = message.getGiftInfo();
                        if (giftWapper.isValid()) {
                            GiftBean gift = GiftManager.getInstance().getGiftBean(giftWapper.giftId);
                            if (gift != null) {
                                if (isCurrentAnchor(message.getFromUser())) {
                                    spBuilder.append(SpanHelper.sizedImageSpan(context, R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                                            UiConstants.ANCHOR_ICON_HEIGHT));
                                }
                                if (message.getFromUser() != null && message.getFromUser().getVipLevel() == 1) {
                                    spBuilder.append(SpanHelper.coloredText(context, message.getFromUser().getNickName(),
                                            R.color.live_chat_vip_user_color));
                                } else if (message.getFromUser() != null && message.getFromUser().getVipLevel() == 2) {
                                    spBuilder.append(SpanHelper.coloredText(context, message.getFromUser().getNickName(), R.color.live_chat_svip_user_color));
                                } else if (message.getFromUser() != null) {
                                    spBuilder.append(SpanHelper.coloredText(context, message.getFromUser().getNickName(),
                                            R.color.live_chat_normal_user_color));
                                }
                                spBuilder.append(ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer_1));
                                if (isCurrentAnchor(message.getToUser())) {
                                    spBuilder.append(SpanHelper.sizedImageSpan(context, R.drawable.level_chat_anchor, UiConstants.ANCHOR_ICON_WIDTH,
                                            UiConstants.ANCHOR_ICON_HEIGHT));
                                }
                                spBuilder.append(SpanHelper.coloredText(context, (message.getToUser() == null ? "" : message.getToUser().getNickName()),
                                        R.color.live_chat_anchor_color));
                                spBuilder.append(ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__6));
                                spBuilder.append(SpanHelper.coloredText(context, gift.getGiftName(), R.color.live_chat_good_color));
                                SpannableString str = SpanHelper.urlImageSpan(context, gift.getGiftImage(), UiConstants.giftIconSize,
                                        R.drawable.show_result_gift_default, true);
                                if (str != null)
                                    spBuilder.append(str);
                                // This prints count after "x", as type 1 and 6 do.
                                spBuilder.append(SpanHelper.coloredText(context, "x" + giftWapper.count + " ", R.color.live_chat_good_color));
                                spBuilder.append(ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__7));

                                if (message.getToUser() != null) {
                                    if (message.getToUser().getUserId() != 0) {
                                        message.getToUser().setJumpType("95xiu_jum_to_room");
                                        item.target = message.getToUser();
                                    }
                                }
                            } else {
                                AppLog.info("brocast_test",
                                        ResourceStrings.getString(LokApp.getInstance().getApplicationContext(), R.string.m95xiu_live_livebroadcastplayer__8));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Type 15: the content is parsed by ChatMessageBuilder, and the command type picks
                // the tap action: 5 opens the message's link in a web view, 1 charging, 3
                // treasure, 4 the receiver's room; any other command type leaves no target.
                case 15: {
                    item.text = ChatMessageBuilder.toSpannable(context, message.getContent());
                    switch (message.getCmdType()) {
                        case 5: {
                            UserInfo2 webViewer = new UserInfo2();
                            webViewer.setJumpType("95xiu_jum_to_webview");
                            webViewer.setLinkUrl(message.getLinkUrl());
                            item.target = webViewer;
                            break;
                        }
                        case 1: {
                            UserInfo2 chargeToken = new UserInfo2();
                            chargeToken.setJumpType("95xiu_charge");
                            item.target = chargeToken;
                            break;
                        }
                        case 3: {
                            UserInfo2 treasureBox = new UserInfo2();
                            treasureBox.setJumpType("95xiu_jum_to_treasure");
                            item.target = treasureBox;
                            break;
                        }
                        case 4: {
                            if (message.getToUser() != null) {
                                if (message.getToUser().getUserId() != 0) {
                                    message.getToUser().setJumpType("95xiu_jum_to_room");
                                    item.target = message.getToUser();
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // Skipped after release() has nulled the handler, so late results from the pool are
        // discarded.
        if (mainHandler != null) {
            mainHandler.obtainMessage(100, item).sendToTarget();
        }
        return item;
    }

    /**
     * Anchor id of the room currently held by the app's helper, used to decide where the anchor
     * icon goes.
     */
    private int currentAnchorId() {
        return LokApp.getInstance().getPhiveHelper().getAnchor().anchorId;
    }

    private boolean isCurrentAnchor(UserInfo2 user) {
        return user != null && user.getUserId() == currentAnchorId();
    }

    /**
     * Owns the Surface and paints the sprite lists it receives as message 104; its handler is
     * created in onLooperPrepared, so getHandler returns null until the looper is ready.
     */
    private class DrawingThread extends HandlerThread implements Handler.Callback {

        private Handler handler;
        private Surface surface;
        private Paint paint;

        public DrawingThread(Surface surface) {
            super("DrawingThread");
            this.surface = surface;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The surface is cleared to transparent at once, so no leftover content from an
            // earlier thread stays visible.
            Canvas canvas = null;
            try {
                canvas = this.surface.lockCanvas(null);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    this.surface.unlockCanvasAndPost(canvas);
                }
            }
            // Forced because surfaceValid is still false while this constructor runs; this paints
            // the frame cached while no surface existed.
            drawItems(renderList, true);
        }

        @Override
        protected void onLooperPrepared() {
            handler = new Handler(getLooper(), this);
        }

        @Override
        public boolean quit() {
            handler.removeCallbacksAndMessages(null);
            return super.quit();
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Message 104 carries a per-tick list built by LocationThread.
            switch (msg.what) {
                case 104:
                    drawItems((List<Sprite>) msg.obj, false);
                    break;
            }
            return true;
        }

        private void drawItems(List<Sprite> items, boolean forced) {
            // Draws only when the surface is valid or when forced; an empty or null list draws
            // nothing, so the surface keeps its previous frame.
            if (surfaceValid.get() || forced) {
                if (items != null && !items.isEmpty()) {
                    Canvas canvas = null;
                    try {
                        canvas = surface.lockCanvas(null);
                        // Each frame clears to transparent and then draws each sprite at its
                        // position, so sprites later in the list paint over earlier ones.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        for (int i = 0; i < items.size(); i++)
                            canvas.drawBitmap(items.get(i).bitmap, items.get(i).position.x,
                                    items.get(i).position.y, paint);
                        // The list is emptied after drawing; for the shared renderList this means
                        // the cached frame is painted only once.
                        items.clear();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Unlocking runs even after a failure, and any error it raises (such
                            // as from a null canvas) is caught.
                            surface.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Releases the Surface; callers quit the thread first so no further draw uses it.
         */
        public void release() {
            surface.release();
        }

        public Handler getHandler() {
            return handler;
        }
    }

    /**
     * Single owner of sprite positions: message 101 is a tick repeated every 16 ms, 100 appends a
     * sprite, 102 clears the queue, 103 recycles and removes one sprite. Routing every change
     * through its looper keeps all writes to activeItems on this thread.
     */
    private class LocationThread extends HandlerThread implements Handler.Callback {

        private Handler handler;
        private Sprite item;
        private Rect bounds;
        private boolean running;

        public LocationThread(Sprite item) {
            super("LocationThread");
            this.item = item;

            // Bounds start from the last reported texture size, which is zero until a size is
            // known.
            bounds = new Rect(0, 0, viewWidth, viewHeight);
        }

        @Override
        protected void onLooperPrepared() {
            // The handler exists only once the looper is prepared, so the first sprite is enqueued
            // and the first tick sent from here; running is set before enqueue because message 100
            // is ignored while not running.
            handler = new Handler(getLooper(), this);

            running = true;
            enqueue(item);
            handler.sendEmptyMessage(101);
        }

        @Override
        public boolean quit() {
            // running is cleared first so messages already being dispatched stop acting, and
            // pending ones are dropped.
            running = false;
            if (handler != null)
                handler.removeCallbacksAndMessages(null);

            return super.quit();
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Appending to the tail keeps the strip in arrival order.
                case 100:
                    if (running)
                        activeItems.addLast((Sprite) msg.obj);
                    break;
                case 101:
                    // Each tick first checks whether the run should end; if it ends, no further
                    // tick is scheduled.
                    if (running && !finishIfEmpty()) {
                        if (bounds.right != 0 && bounds.bottom != 0) {
                            // A fresh list per tick, shadowing the field of the same name, because
                            // DrawingThread clears whatever list it is given.
                            List<Sprite> renderList = new ArrayList<Sprite>();
                            Sprite lastItem = null;
                            // The first sprite always moves; each later one moves only once the
                            // previous sprite's right edge is left of bounds.right - edgeMargin.
                            // E.g. width 1080, margin 150: previous at x 700 with width 300 ends
                            // at 1000, not below 930, so the next waits.
                            for (Sprite sprite : activeItems) {
                                // A sprite fully past the left edge (x below minus its width) is
                                // marked offscreen so touches ignore it, and its removal is posted
                                // as message 103 rather than done during this iteration.
                                if (sprite == null || sprite.position != null && sprite.position.x < -sprite.bitmap.getWidth()) {
                                    sprite.offscreen = true;

                                    remove(sprite);
                                    continue;
                                }

                                // A sprite gets its first position at the right edge, vertically
                                // centred with integer division: height 120 and bitmap 40 give y
                                // 40.
                                if (sprite.position == null)
                                    sprite.position = new PointF(bounds.right,
                                            (bounds.bottom - sprite.bitmap.getHeight()) / 2);
                                // lastItem is updated even for a sprite that did not move, so one
                                // waiting sprite holds back every sprite queued behind it.
                                if (lastItem != null) {
                                    if (lastItem.position.x + lastItem.bitmap.getWidth() < bounds.right - edgeMargin) {
                                        sprite.position.x -= scrollSpeed;
                                        sprite.position.y = (bounds.bottom - sprite.bitmap.getHeight()) / 2;
                                        renderList.add(sprite);
                                    }
                                } else {
                                    sprite.position.x -= scrollSpeed;
                                    sprite.position.y = (bounds.bottom - sprite.bitmap.getHeight()) / 2;
                                    renderList.add(sprite);
                                }
                                lastItem = sprite;
                            }
                            // Frames go to DrawingThread only while the surface is valid and that
                            // thread is alive; otherwise the frame is copied into the shared
                            // renderList for the next DrawingThread's constructor.
                            if (surfaceValid.get() && drawingThread != null) {
                                try {
                                    if (drawingThread.isAlive())
                                        drawingThread.getHandler().obtainMessage(104, renderList).sendToTarget();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                BroadcastOverlay.this.renderList.clear();
                                BroadcastOverlay.this.renderList.addAll(renderList);
                            }
                            // Rescheduled only if the run is still active, giving one tick per 16
                            // ms.
                            if (running)
                                handler.sendEmptyMessageDelayed(101, 16);
                        } else {
                            // While width or height is zero nothing is placed; the tick keeps
                            // polling until updateSize supplies a size.
                            handler.sendEmptyMessageDelayed(101, 16);
                        }
                    }
                    break;
                // Drops every queued sprite and then lets finishIfEmpty end the run.
                case 102:
                    // Stop
                    if (running) {
                        activeItems.clear();
                        finishIfEmpty();
                    }
                    break;
                case 103:
                    if (running) {
                        // The bitmap is recycled before the sprite leaves the queue.
                        Sprite item = (Sprite) msg.obj;
                        if (item != null && item.bitmap != null && !item.bitmap.isRecycled())
                            item.bitmap.recycle();
                        activeItems.remove(item);
                    }
                    break;
            }
            return true;
        }

        /**
         * Ends the run only if the queue is empty and no sprite is pending as message 100, either
         * here or still being captured on the main thread. It then posts 105 so the main thread
         * quits this thread and hides the container; without a main handler it quits itself.
         * Returns true when the run has ended.
         */
        private boolean finishIfEmpty() {
            if (activeItems != null && activeItems.isEmpty() && !handler.hasMessages(100) && (mainHandler == null
                    || !mainHandler.hasMessages(100))) {
                running = false;
                if (mainHandler != null) {
                    mainHandler.obtainMessage(105).sendToTarget();
                } else {
                    locationThread = null;
                    this.quit();
                }
                return true;
            }
            return false;
        }

        /**
         * Called from the UI thread; it also stores the size in the outer fields so a later
         * LocationThread starts with it.
         */
        public void updateSize(int width, int height) {
            viewWidth = width;
            viewHeight = height;
            bounds.set(0, 0, width, height);
        }

        public void enqueue(Sprite item) {
            // Requires the handler, which exists only after onLooperPrepared; the UI calls this
            // only while isRunning() is true, and running is set after the handler is created.
            Message msg = Message.obtain(handler, 100, item);
            handler.sendMessage(msg);
        }

        public void remove(Sprite item) {
            // Removal is posted rather than done directly so it runs after the current tick's
            // iteration over activeItems has finished.
            Message msg = Message.obtain(handler, 103, item);
            handler.sendMessage(msg);
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Pixels per tick: dp converted to pixels times v/1000; with 48 dp at density 3 that is 144 *
     * 0.016 = 2.304 px.
     */
    private float calcSpeed(int dp, int v) {
        return AndroidUtils.dpToPx(dp) * (v / 1000f);
    }

    /**
     * One captured line: its bitmap, its top-left position (null until the first tick places it),
     * the offscreen flag used by hit-testing, and the user reported on tap.
     */
    public static class Sprite {
        public Bitmap bitmap;
        public PointF position;
        public boolean offscreen;
        public UserInfo2 target;

        public Sprite(Bitmap bitmap, UserInfo2 target) {
            this.bitmap = bitmap;
            this.target = target;
        }
    }

    /**
     * 停止线程并释放位图
     */
    public void release() {
        // Threads are stopped first so no tick or draw touches the sprites, then mainHandler is
        // cleared so late builds are dropped; only after that are the bitmaps recycled and both
        // lists set to null.
        if (locationThread != null) {
            locationThread.quit();
            locationThread = null;
        }
        if (drawingThread != null) {
            drawingThread.quit();
            drawingThread.release();
            drawingThread = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (activeItems != null) {
            // Free bitmap
            for (Sprite item : activeItems) {
                if (item != null && item.bitmap != null && !item.bitmap.isRecycled())
                    item.bitmap.recycle();
            }
            activeItems.clear();
            activeItems = null;
        }
        if (renderList != null) {
            // Free bitmap
            for (Sprite item : renderList) {
                if (item != null && item.bitmap != null && !item.bitmap.isRecycled())
                    item.bitmap.recycle();
            }
            renderList.clear();
            renderList = null;
        }
    }
}
