/*
 * Scrolls queued danmu messages as bitmaps from right to left across three horizontal tracks.
 * onSizeChanged computes the clip area above the message view and builds the tracks once an item
 * height can be measured, which sets running; until then nextBatch returns null. Each nextBatch
 * moves items by elapsed time, drops those that have left the screen, records each track's free
 * space on the right, and places queued messages on the roomiest tracks. The list of draw items
 * returns to draw inside a DrawBatch, and reset clears it all so the next size change rebuilds the
 * tracks.
 */
package com.cydero.m95xiu.phive.candy;

import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.phive.DanmuLayer.DanmuMessage;
import com.cydero.m95xiu.phive.view.PhivePaintorView;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DanmuRenderer implements DanmuDrawer {

	private PhivePaintorView view;
	private Context context;
	private ViewVisibilityState visibility = ViewVisibilityState.AE_VISIABLE;

	/**
	 * Messages wait here until a track has at least spawnThreshold pixels free on its right.
	 */
	private Queue<DanmuMessage> messageQueue = new LinkedList<DanmuMessage>();
	private Rect clipRect;
	private List<DanmuTrack> tracks = null;
	private List<DanmuItem> removedItems = new ArrayList<DanmuItem>();
	private boolean running;
	private boolean measured;

	private int spawnThreshold;
	private int screenWidth;
	private int itemSpacing;
	private FloatEvaluator evaluator;

	public DanmuRenderer(PhivePaintorView view, Context context) {
		this.view = view;
		this.context = context;

		initDimens();
	}

	private void initDimens() {
		screenWidth = AndroidUtils.getScreenWidth(context);
		evaluator = new FloatEvaluator();
		spawnThreshold = AndroidUtils.dpToPx(50);
		itemSpacing = AndroidUtils.dpToPx(50);
	}

	@Override
	public DrawBatch nextBatch() {
		if (running) {
			List<DrawItem> items = null;
			for (int i = 0; i < tracks.size(); i++) {

				DanmuTrack track = tracks.get(i);
				LinkedList<DanmuItem> ditems = track.items;
				if (ditems.isEmpty()) {
					// An empty track reports the full width minus index * itemSpacing of free
					// space, so among empty tracks the lower index sorts first and receives the
					// next message.
					track.x = screenWidth - track.index * itemSpacing;
				} else {
					removedItems.clear();
					for (int j = 0; j < ditems.size(); j++) {
						DanmuItem ditem = ditems.get(j);
						DrawItem drawItem = ditem.advance();
						// Only the newest item, added last, decides free space; e.g. screenWidth
						// 1080 and the newest item at x 900 with width 100 give track.x 80.
						if (j == ditems.size() - 1) {
							if (drawItem == null) {
								track.x = screenWidth - track.index
										* itemSpacing;
							} else {
								PointF pointF = drawItem.position;
								track.x = screenWidth
										- (pointF.x + drawItem.bitmap
												.getWidth());
							}
						}
						// advance returns null once the item is fully off the left edge; such
						// items are removed after the loop so the indexed walk over ditems is not
						// disturbed.
						if (drawItem == null) {
							if (!removedItems.contains(ditem)) {
								removedItems.add(ditem);
							}
						} else {
							if (items == null) {
								items = new ArrayList<DrawItem>();
							}
							items.add(drawItem);
						}
					}

					if (!removedItems.isEmpty()) {
						ditems.removeAll(removedItems);
					}
				}
			}
			if (messageQueue.size() > 0) {
				// sort tracks so the one with the most free space comes first
				for (int i = 0; i < tracks.size() - 1; i++) {
					for (int j = 0; j < tracks.size() - i - 1; j++) {
                        DanmuTrack track1 = tracks.get(j);
                        DanmuTrack track2 = tracks.get(j + 1);
						if (track1.x < track2.x) {
							tracks.set(j, track2);
							tracks.set(j + 1, track1);
						}
					}
				}

				for (int i = 0; i < tracks.size(); i++) {

					DanmuTrack track = tracks.get(i);
					// Tracks are sorted by free space, so the first track below spawnThreshold
					// means every later one is too and the loop stops; each qualifying track takes
					// at most one message per frame.
					if (messageQueue.size() > 0 && track.x >= spawnThreshold) {
						if (track.x >= spawnThreshold) {
							DanmuMessage message = messageQueue.poll();
							if (message != null) {
								// New items start with their left edge at screenWidth, just past
								// the right edge, at the track's y.
								DanmuItem newItem = new DanmuItem(track,
										message, message.avatarBitmap,
										new PointF(screenWidth, track.y));
								track.items.addLast(newItem);
							}
						}

					} else {
						break;
					}
				}

			} else {
				// With nothing queued and nothing to draw the frame is skipped; with messages
				// queued a batch is returned even when items is null.
				if (items == null || items.isEmpty()) {
					return null;
				}
			}
			// Items still advance while invisible since motion is time based, but no batch is
			// returned for drawing.
			return visibility != ViewVisibilityState.AE_IN_VISIABLE ? new DrawBatch(
					this, items) : null;
		}

		return null;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, Object data) {
		List<DrawItem> drawItems = (List<DrawItem>) data;
		if (drawItems != null && !drawItems.isEmpty()) {
			for (DrawItem drawItem : drawItems) {
				if (drawItem != null && drawItem.bitmap != null && !drawItem.bitmap.isRecycled()) {
					canvas.drawBitmap(drawItem.bitmap, drawItem.position.x,
							drawItem.position.y, paint);
				}
			}
			// The list is emptied after painting, so the same batch data draws nothing a second
			// time.
			drawItems.clear();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void enqueue(Object message) {
		DanmuMessage dmsg = (DanmuMessage) message;
		if (dmsg != null) {
			messageQueue.offer(dmsg);
		}
	}

	@Override
	public void onDataChanged(int type, Object data) {

	}

	@Override
	public void onSizeChanged(int w, int h) {
		if (clipRect == null) {
			clipRect = new Rect();
		}

		int[] locationsize = view.getPhiveMessageScreenLocation();
		int[] pt = new int[2];
		view.getLocationOnScreen(pt);

		int danmuItemParentHeight = context.getResources()
				.getDimensionPixelOffset(R.dimen.phive_danmu_item_parent_heigh);
		int marginBottom = context.getResources().getDimensionPixelOffset(
				R.dimen.phive_danmu_parent_margin_bottom);
		// Screen positions become this view's coordinates by subtracting its screen y; e.g.
		// message top 1500, view top 0, margin 20 and item height 100 give top 1180 and bottom
		// 1480.
		int top = locationsize[1] - marginBottom - danmuItemParentHeight * 3
				- pt[1];
		int bottom = locationsize[1] - pt[1] - marginBottom;

		clipRect.set(0, top, AndroidUtils.getScreenWidth(context), bottom);
		if (initTracks()) {
			running = true;
		}
	}

	private boolean initTracks() {
		// Runs once per reset; after the first successful call it returns false, so running is
		// set only on the first successful measurement.
		if (measured) {
			return false;
		}
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		Activity activity = (Activity) (context);
		View itemView = activity.findViewById(R.id.rl_danmuItem);
		if (itemView != null) {
			// An item view not yet laid out is measured with unspecified specs and laid out at its
			// measured size so getHeight returns a usable value.
			if (itemView.getHeight() == 0) {
				itemView.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
						View.MeasureSpec.makeMeasureSpec(0, 0));
				itemView.layout(0, 0, itemView.getMeasuredWidth(),
						itemView.getMeasuredHeight());
			}
		}

		// A missing item view or zero height returns false, leaving running unset so a later
		// onSizeChanged can retry.
		int trackHeight = itemView == null ? 0 : itemView.getHeight();// message's
																		// minsize
		if (trackHeight > 0) {

			if (tracks == null) {
				tracks = new ArrayList<DanmuTrack>();
			} else {
				tracks.clear();
			}

			for (int i = 0; i < 3; i++) {

				// Track 0 is lowest; with top 1180 and height 100 the tracks sit at y 1380, 1280
				// and 1180.
				float y = clipRect.top + (3 - i - 1) * trackHeight;
				if (tracks.size() == 3) {
					DanmuTrack track = tracks.get(i);
					track.y = y;
					track.index = i;
					track.speed = trackSpeed();
				} else {
					DanmuTrack track = new DanmuTrack();
					track.y = y;
					track.index = i;
					track.speed = trackSpeed();
					tracks.add(track);
				}
			}

			measured = true;
			return true;
		}
		return false;

	}

	public void setVisibility(ViewVisibilityState state) {
		visibility = state;
	}

	public ViewVisibilityState getVisibility() {
		return visibility;
	}

	public int queueSize() {
		return messageQueue.size();
	}

	private float trackSpeed() {
		return AndroidUtils.dpToPx(48) / 1000.0F;
	}

	private class DanmuTrack {
		public float y;
		public LinkedList<DanmuItem> items;
		public float x;
		public int index;
		public float speed;

		public DanmuTrack() {
			items = new LinkedList<DanmuItem>();
		}
	}

	private class DanmuItem {
		public DanmuTrack track;
		public DanmuMessage message;
		public Bitmap bitmap;
		public PointF position;
		public long startTime;

		public int totalDistance;
		public float duration;

		public DanmuItem(DanmuTrack track, DanmuMessage message,
				Bitmap bitmap, PointF position) {
			super();
			this.track = track;
			this.message = message;
			this.bitmap = bitmap;
			this.position = position;

			startTime = SystemClock.elapsedRealtime();
			// Distance from a left edge at screenWidth until the right edge passes x 0, plus one
			// pixel.
			totalDistance = screenWidth + bitmap.getWidth() + 1;
			// Milliseconds for the trip at 48dp per second; both operands are ints, so the
			// quotient truncates first, e.g. 1301 px at 144 px gives 9, then 9000.
			duration = totalDistance / AndroidUtils.dpToPx(48) * 1000;
		}

		public DrawItem advance() {

			long now = SystemClock.elapsedRealtime();
			long elapsedTime = now - startTime;
			float percentage = Long.valueOf(elapsedTime).floatValue()
					/ duration;
			float distance = evaluator.evaluate(percentage, 0, totalDistance);
			float currentX = position.x - distance;
			// Once off screen the bitmap is recycled before the item is dropped, so it must not be
			// drawn again.
			if (currentX + bitmap.getWidth() <= 0) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return null;
			} else {
				return new DrawItem(bitmap, new PointF(currentX, position.y));
			}
		}
	}

	private class DrawItem {
		public Bitmap bitmap;
		public PointF position;

		public DrawItem(Bitmap bitmap, PointF position) {
			super();
			this.bitmap = bitmap;
			this.position = position;
		}
	}

	@Override
	public void reset() {
		// Clearing measured lets the next onSizeChanged rebuild the tracks and set running again.
		running = false;
		measured = false;
		if (messageQueue != null && !messageQueue.isEmpty()) {
			messageQueue.clear();
		}

		if (tracks != null && !tracks.isEmpty()) {
			for (DanmuTrack track : tracks) {
				track.items.clear();
			}
			tracks.clear();

		}
		if (removedItems != null && !removedItems.isEmpty()) {
			removedItems.clear();
		}
	}

}
