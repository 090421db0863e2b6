package sup.say.zzm.tts;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.Scroller;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
		initScrollView();	
		
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollView();	
	}
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollView();	
	}
	
	
	private int touchSlop;//最小滑动
	private int minimumVelocity;//最小fling速度
	private int maximumVelocity;//最大fling速度
    long lastBottomTime,lastTopTime;
    private long lastEventTime;
    
	int lastScrollX;
	int lastScrollY;
	int pendingFlingY;
	int flingStartY;
	int targetScrollY;
	int scrollDelta;
	int lastLayoutHeight;
	int scrollSteps;
	private Scroller scroller;//scroller的实例， 辅助滚动
	private final int touchStateA=2;
	private boolean isBeingDragged;
	private float lastMotionY;
	boolean flingRequested = false;
	static final int SNAP_DURATION = 250;
	private VelocityTracker velocityTracker;//fling速度
	
	private boolean isScrolling;
	private final int maxFlingState=3;
	private final Rect tempRect = new Rect();//缓存边界矩形	
	private boolean smoothScrollEnabled = true;//平滑滚动，默认true
	static final float DAMPING_FACTOR = 0.5f;
    private View focusedChild = null;//焦点子元素
    private boolean touchEnabled = false;//接触是否可用
	private boolean overScrollEnabled = true;
	private static final int INVALID_POINTER = -1;
	private int activePointerId = INVALID_POINTER;

	
	private void initScrollView(){
		Log.d("", "......S.initScrollView()");
		scroller = new Scroller(getContext());
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);//子元素后获取焦点
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();	
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
	    maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	    Log.d("", "......S.initmScrollView().............mTouchSlop="+touchSlop);
    	Log.d("", "......S.initmScrollView()...........mMinimumVelocity="+minimumVelocity);
    	Log.d("", "......S.initmScrollView()...........mMaximumVelocity="+maximumVelocity);
    	
	}
	@Override
	public void computeScroll(){
		super.computeScroll();
		if( mbook.scrollPending==true ){
			this.scrollTo(0, mbook.computeScrollY(mbook.scrollAnchor));
			mbook.scrollPending=false;
		}
		if( mbook.nextPageScrollPending==true ){
			int y=mbook.computeScrollY(mbook.scrollAnchor);
			Log.d("", ""+y);
			this.scrollTo(0, y);
			mbook.nextPageScrollPending=false;
			if (flingRequested) {
	            fling(800);
	            flingRequested = false;
	        }
		}
		if( mbook.previousPageScrollPending==true ){
			this.scrollTo(0, mbook.computeScrollY(mbook.scrollAnchor));
			mbook.previousPageScrollPending=false;
			if (flingRequested) {
	            fling(-800);
	            flingRequested = false;
	        }
		}
		if( SystemClock.elapsedRealtime()>(lastBottomTime+2000) && mbook.nextPageScrollPending==false 
    	&& this.getScrollY() > ( this.getChildAt(0).getBottom() - this.getHeight() -1) && this.getScrollY()!=0 ) {
    	// getScrollY()!=0 使其不与下面到顶的判断冲突
    	    lastBottomTime=SystemClock.elapsedRealtime();
    		Message msg = mbook.handler.obtainMessage(3);
    		mbook.handler.sendMessage(msg);// 滚动到底部时发送消息
    	}
    	if( SystemClock.elapsedRealtime()>(lastTopTime+2000) && mbook.previousPageScrollPending==false  && 
    	this.getScrollY()==0 && mbook.pageStartOffset > 0 ) {
    		lastTopTime=SystemClock.elapsedRealtime();
    		Message msg = mbook.handler.obtainMessage(2);
    		mbook.handler.sendMessage(msg);// 滚动到顶部时发送消息
    	}
	} 
	
	@Override
	public void fling(int velocityY) {
		flingRequested = true;
		super.fling(velocityY*2/3);
	}
	
	
	
}
