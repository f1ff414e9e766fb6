/*
 * Pages a horizontal strip of items one step per swipe and highlights a matching row of indicator
 * images. onTouch lets DOWN and MOVE events through, so the scroll view drags with the finger. On
 * ACTION_UP it compares the release x with the gesture's start x, moves activeItem by at most one
 * within 0..maxItem-1, smooth-scrolls to that page and calls activeIndicator. The fling path can
 * also move activeItem, but it does nothing while flingDisable is true. activeItem, prevScrollX
 * and start are shared across the events of one gesture.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CustomHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private int scrollTo  = 0;
	private int maxItem = 0;
	/**
	 * Index of the page shown; every change keeps it within 0..maxItem-1.
	 */
	private int activeItem = 0;
	private final int activeItemDefault = 0;
	private float prevScrollX = 0;
	private float currentScrollX;
	private GestureDetector gestureDetector;
	/**
	 * True until the first MOVE after an UP, so the MOVE branch records the start x only once per
	 * gesture.
	 */
	private boolean start = true;
	private int itemWidth = 0;
	private int imageWidth = 0;
	/**
	 * Starts true, so onFling returns before it moves any page.
	 */
	private boolean flingDisable = true;
	private ArrayList<ImageView> indicators;
	private LinearLayout mIndicatorLayout;
	private Drawable activeImg;
	private Drawable inactiveImg;
	int marginTextViewWidth;

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false makes GestureDetector.onTouchEvent report DOWN as unhandled, so onTouch
		// falls through to its switch and records the start x.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isFling = false;
		if(flingDisable) {
			return false;
		}
		if(e1!=null && e2 != null) {
			//e1 is the point that the finger touch the screen
			//e2 is the point that finger release from the screen
			float ptx1 = e1.getX();
			float ptx2 = e2.getX();
			
			// For example, a press at x 800 and a release at 400 with velocity -1200 px/s pass
			// both 300 limits and move one page forward.
			if((ptx1-ptx2 > 300) && (Math.abs(velocityX) > 300)) {
				// swipe goes to next screen
				if(activeItem < maxItem - 1) 
					activeItem ++;
				isFling = true;
			} else if((ptx2 - ptx1 > 300) && (Math.abs(velocityX) > 300)) {
				// swipe goes to previous screen
				if(activeItem > 0)
					activeItem--;
				isFling = true; 
			} 
		
			
			scrollTo = activeItem*itemWidth;
			smoothScrollTo(0, scrollTo);
			activeIndicator(activeItem);
		}
		return isFling;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
			return false;
	}

	
	//itemWidth = 360
	//maxItem = 4
	public CustomHorizontalScrollView(Context context) {
		super(context);
		
		marginTextViewWidth = this.getResources().getDimensionPixelSize(R.dimen.margin_textview_width);
				
		// The FrameLayout params fill the parent's width and wrap the content's height.
		this.setLayoutParams (new
				FrameLayout.LayoutParams
				(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		maxItem = 4;
		itemWidth =360;
		gestureDetector = new GestureDetector(this);
		
		setOnTouchListener(this);
	}

	public CustomHorizontalScrollView(Context context, int maxpage, int itemWidth, int imageWidth,LinearLayout mIndicatorLayout,Drawable activeDrawable,Drawable inactiveDrawable) {
		// Delegates first so the margin, default layout params and touch listener are set, then
		// overrides the defaults.
		this(context);
		this.maxItem = maxpage;
		this.itemWidth = itemWidth;
		this.imageWidth = imageWidth;
		this.activeImg = activeDrawable;
		this.inactiveImg = inactiveDrawable;
		gestureDetector = new GestureDetector(this);
		this.mIndicatorLayout = mIndicatorLayout;
		indicators = new ArrayList<ImageView>();
		// Each child is cast to ImageView, and child i stands for page i; activeIndicator reads
		// indices up to maxItem-1, so the layout needs at least maxpage ImageView children.
		int childcount = mIndicatorLayout.getChildCount();
		for(int i=0; i<childcount;i++ ) {
			View v = mIndicatorLayout.getChildAt(i);
			indicators.add((ImageView)v);
		}
		setOnTouchListener(this);
		
	}
	
	@Override 
	public boolean onTouch(View v, MotionEvent ev) {
		boolean returnValue = false;	
		// Returning false lets HorizontalScrollView handle the event itself, while returning true
		// for ACTION_UP keeps the event from it, so the snap below sets the final position.
		if(gestureDetector.onTouchEvent(ev)) {
			returnValue = true;
		} else {
			returnValue = gestureDetector.onTouchEvent(ev);
			int x = (int)(ev.getRawX());
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// DOWN records a fresh start point, so a tap, or a gesture after a cancel, is not
				// measured from an earlier gesture.
				prevScrollX = x;
			break;
			case MotionEvent.ACTION_MOVE:
				if(start) {
					prevScrollX = x;
					start = false;
				}
			break;	
			case MotionEvent.ACTION_UP:
				start=true;
				currentScrollX = x;
				// For example, itemWidth 360 gives minFactor 36; a start at x 500 and a release at
				// 450 differ by 50, so activeItem goes up by one, while a 30 px drag stays on the
				// same page and snaps back.
				int minFactor = itemWidth/10;
				
		//Check if the finger is release from the left || swipe to left
				if(prevScrollX - currentScrollX > minFactor) {
					if(activeItem < maxItem -1)
					activeItem++;
				} else if(currentScrollX - prevScrollX > minFactor){ // if the finger is release from the right or swipe to right
					if(activeItem > 0)
					activeItem--;
				} 

				
				System.out.println("horizontal : " + activeItem);
				
				// Pages are spaced by imageWidth plus marginTextViewWidth, so with 300 and 20,
				// page 2 sits at x 640.
				scrollTo = activeItem*(imageWidth+marginTextViewWidth);
				
				smoothScrollTo(scrollTo,0);
				activeIndicator(activeItem);
				
				returnValue = true;
			
				break;
				
			default:
				break;
			}
		}
		
		return returnValue;
	}

	private void activeIndicator(int activeItem) {
		// A view built without an indicator layout has no indicators to highlight.
		if(indicators == null)
			return;
		// The page at activeItem gets activeImg, and every other indicator gets inactiveImg.
		for(int i =0;i<maxItem;i++) {
			if(i == activeItem) {
				indicators.get(i).setImageDrawable(activeImg);
			} else {
				indicators.get(i).setImageDrawable(inactiveImg);
			}
		}
		
	}
	
	
}
