/*
 * A GridView that lets the user long-press an item, drag a floating enlarged copy across the
 * screen, and slide the other items along to make room. The adapter is told to move the item when
 * the slide ends. On ACTION_DOWN, onInterceptTouchEvent records the touch and installs a
 * long-click listener. A long click snapshots the item into a bitmap shown in its own window,
 * hides the original and stops parents intercepting. onTouchEvent moves that window and calls
 * reorderItems, then removes it on ACTION_UP. Touch handlers, the listener and animation callbacks
 * share the position fields and isAnimating. Items 0 and 1 stay fixed.
 */
package com.ralmerex.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralmerex.home.adapter.ProductImageAdapter;

public class DragGrid extends GridView {
	private View dragView = null;
	private ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	/**
	 * onTouchEvent treats -1 as no drag. The field starts at 0, so dragView being null is what
	 * actually gates the drag path before any long click.
	 */
	public int dragPosition;
	private int startPosition;
	private int targetPosition;
	private int itemWidth;
	private int itemHeight;
	private String lastAnimTag;
	private int remainderCount;
	private int rowCount;
	private int itemCount;
	private int animIndex;
	int dragOffsetX;
	int dragOffsetY;
	private int pointXInItem;
	private int pointYInItem;
	/**
	 * reorderItems also uses literal % 4 checks, so this value and those checks must change
	 * together.
	 */
	private int numColumns = 4;
	private boolean isAnimating = false;
	public int touchDownX, touchDownY;
	public int touchStartX, touchStartY;
	private Vibrator vibrator;
	private Activity activity;
	/**
	 * The floating copy is drawn 1.2 times the item's size, so a 100 px wide item floats at 120
	 * px.
	 */
	private double dragScale = 1.2;
	/**
	 * Spacing in px added to one item step when computing slide distances in reorderItems.
	 */
	private int animOffsetX = 15;
	private int animOffsetY = 15;

	public DragGrid(Context context) {
		super(context);
		initVibrator(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVibrator(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVibrator(context);
	}

	/**
	 * The floating drag image needs an activity window. The grid's own context is the application
	 * when its layout was inflated with that.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void initVibrator(Context context) {
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) ev.getX();
			touchDownY = (int) ev.getY();
			touchStartX = (int) ev.getX();
			touchStartY = (int) ev.getY();

			// The listener is replaced on every press, so its closure captures this press's
			// coordinates.
			startDragOnLongClick(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an active drag the grid behaves as a plain GridView.
		if (dragView == null || dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		// The superclass runs first, so GridView's own handling still sees every event during a
		// drag.
		boolean handled = super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int rawX = (int) ev.getRawX();
		int rawY = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) ev.getX();
			touchStartX = (int) ev.getX();
			touchDownY = (int) ev.getY();
			touchStartY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveDragView(x, y, rawX, rawY);
			// Skips reordering while items are still sliding, so a new move is not started on top
			// of an unfinished one.
			if (!isAnimating) {
				reorderItems(x, y);
			}
			pointToPosition(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// Afterwards dragView is null, so later events take the plain path at the top of this
			// method.
			removeDragImage();
			onDrop(x, y);
			// Lets parents intercept again, undoing the request made when the drag started.
			this.requestDisallowInterceptTouchEvent(false);
			break;
		}
		return handled;
	}

	private void moveDragView(int x, int y, int rawX, int rawY) {
		if (dragView != null) {
			windowParams.alpha = 0.6f;
			// Subtracting the touch point within the item keeps the finger over the same spot of
			// the floating image.
			windowParams.x = rawX - pointXInItem;
			windowParams.y = rawY - pointYInItem;
			windowManager.updateViewLayout(dragView, windowParams);
		}
	}

	private void onDrop(int x, int y) {
		// The reorder itself is committed in the animation callback of reorderItems. This only
		// records the drop position, which is INVALID_POSITION outside any item, and shows the
		// hidden item again.
		targetPosition = pointToPosition(x, y);
		((ProductImageAdapter) getAdapter()).showAllViews();
	}

	public void startDragOnLongClick(final MotionEvent ev) {
		final int touchX = (int) ev.getX();
		final int touchY = (int) ev.getY();
		final float downRawX = ev.getRawX();
		final float downRawY = ev.getRawY();
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				startPosition = position;
				dragPosition = position;
				// the first two items cannot be dragged
				if (startPosition <= 1) {
					return false;
				}
				// getChildAt counts only visible children, so the first visible position is
				// subtracted.
				ViewGroup item = (ViewGroup) getChildAt(dragPosition
						- getFirstVisiblePosition());
				itemHeight = item.getHeight();
				itemWidth = item.getWidth();
				itemCount = getCount();
				// With 10 items and 4 columns, that gives 2 full rows and a remainder of 2, so
				// rowCount is 3.
				int noOfMajorRows = itemCount / numColumns;
				remainderCount = itemCount % numColumns;
				if (remainderCount != 0) {
					rowCount = noOfMajorRows + 1;
				} else {
					rowCount = noOfMajorRows;
				}
				if (dragPosition != AdapterView.INVALID_POSITION) {
					// The touch point relative to the item's top-left corner, which showDragImage
					// and moveDragView subtract from raw coordinates.
					pointXInItem = touchStartX - item.getLeft();
					pointYInItem = touchStartY - item.getTop();
					dragOffsetX = (int) (downRawX - touchX);
					dragOffsetY = (int) (downRawY - touchY);
					dragItemView = item;
					// Destroying the cache first forces a fresh snapshot. createBitmap copies it
					// so the image stays independent of the cache.
					item.destroyDrawingCache();
					item.setDrawingCacheEnabled(true);
					Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
					vibrator.vibrate(50);
					showDragImage(bm, (int) downRawX, (int) downRawY);
					((ProductImageAdapter) getAdapter()).hideView(position);
					item.setVisibility(View.INVISIBLE);
					isAnimating = false;
					requestDisallowInterceptTouchEvent(true);
					// Returning true consumes the long click, so no item click fires on release.
					return true;
				}
				return false;
			}
		});
	}

	public void showDragImage(Bitmap bm, int rawX, int rawY) {
		// Removes any earlier floating view, so at most one exists.
		removeDragImage();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = rawX - pointXInItem;
		windowParams.y = rawY - pointYInItem;

		windowParams.width = (int) (dragScale * bm.getWidth());
		windowParams.height = (int) (dragScale * bm.getHeight());

		// FLAG_NOT_TOUCHABLE lets touches pass through the floating window, so the grid keeps
		// receiving the drag's move and up events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		// The activity window is preferred when setActivity was called; otherwise the view's own
		// context is used.
		windowManager = (WindowManager) (activity != null ? activity : getContext()).getSystemService(
				Context.WINDOW_SERVICE);
		try {
			windowManager.addView(iv, windowParams);
		} catch (Exception e) {
		}

		dragView = iv;
	}

	private void removeDragImage() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// expand to full height so the grid is not scrollable inside a scroll view
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public Animation createMoveAnimation(float x, float y) {
		final int duration = 300;
		// RELATIVE_TO_SELF means 1.0 is one item width or height. fillAfter keeps the item at its
		// end position once the slide finishes.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, y);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		return animation;
	}

	public void reorderItems(final int x, final int y) {
		final int position = pointToPosition(x, y);
		// Positions 0 and 1 are never targets, matching the long-click rule.
		if (position > 1) {
			if (position != INVALID_POSITION && position != dragPosition) {
				targetPosition = position;
			} else {
				return;
			}
			if (dragPosition != startPosition) {
				dragPosition = startPosition;
			}
			// Since dragPosition was just set to startPosition, offset comes to targetPosition -
			// dragPosition. Dragging from 5 to 2 gives -3, which means three items slide.
			int offset = (dragPosition != startPosition && dragPosition == targetPosition) ? 0
					: targetPosition - dragPosition;
			if (offset == 0) {
				return;
			}
			int moveCount = Math.abs(offset);
			if (position != dragPosition) {
				ViewGroup moveView = (ViewGroup) getChildAt(dragPosition);
				moveView.setVisibility(View.INVISIBLE);
				// One item width plus 15 px of spacing. With itemWidth 100, xStep is 1.15.
				float xStep = 1 + (float) animOffsetX / (float) itemWidth;
				float yStep = 1 + (float) animOffsetY / (float) itemHeight;
				Log.d("x_vlaue", "x_vlaue = " + xStep);
				float xOffset, yOffset;
				// Each item between the source and the target slides one slot toward the source.
				for (int i = 0; i < moveCount; i++) {
					if (offset > 0) {
						animIndex = dragPosition + i + 1;
						if (dragPosition / numColumns == animIndex / numColumns) {
							xOffset = -xStep;
							yOffset = 0;
						} else {
							// A forward drag from 2 to 5 with 4 columns works like this: item 3
							// moves left by xStep, item 4 starts a row so it wraps to the end of
							// the row above (x +3·xStep, y -yStep), and item 5 moves left.
							if (animIndex % 4 == 0) {
								xOffset = (numColumns - 1) * xStep;
								yOffset = -yStep;
							} else {
								xOffset = -xStep;
								yOffset = 0;
							}
						}
					} else {
						animIndex = dragPosition - i - 1;
						if (dragPosition / numColumns != animIndex / numColumns) {
							// A backward drag from 5 to 2 works like this: item 4 moves right,
							// item 3 ends a row so it wraps to the start of the next row (x
							// -3·xStep, y +yStep), and item 2 moves right.
							if ((animIndex + 1) % 4 == 0) {
								xOffset = -(numColumns - 1) * xStep;
								yOffset = yStep;
							} else {
								xOffset = xStep;
								yOffset = 0;
							}
						} else {
							xOffset = xStep;
							yOffset = 0;
						}
					}
					ViewGroup moveViewItem = (ViewGroup) getChildAt(animIndex);
					Animation animation = createMoveAnimation(xOffset, yOffset);
					moveViewItem.startAnimation(animation);
					// Only the target item's animation is tagged, and its end is the one that
					// commits the move.
					if (animIndex == targetPosition) {
						lastAnimTag = animation.toString();
					}
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Blocks further reorderItems calls from onTouchEvent until the tagged
							// animation ends.
							isAnimating = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// only the animation of the target item commits the move
							if (animation.toString().equalsIgnoreCase(
									lastAnimTag)) {
								((ProductImageAdapter) getAdapter()).moveItem(
										startPosition, targetPosition);
								// The next reorder is measured from where the dragged item now
								// sits.
								startPosition = targetPosition;
								dragPosition = targetPosition;
								isAnimating = false;
							}
						}

					});
				}
			}
		}
	}
}
