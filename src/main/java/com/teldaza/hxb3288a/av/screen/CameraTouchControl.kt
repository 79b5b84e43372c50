/*
 * Turns touches on a root view into player gestures. A GestureDetector attached in init drives an
 * inner listener. On each press, that listener checks whether the press falls in one of four
 * thumbnail slots stacked along the right edge of the display. A tap on a slot is reported by its
 * 1-based index to the click and gesture listeners, and other taps go to the gesture listener's
 * single-tap callback. Each scroll gesture picks one mode (seek, brightness or volume) on its
 * first event and acts on the later events. onDown must run first in each gesture because it
 * resets the mode and slot flags that the other callbacks read.
 */
package com.teldaza.hxb3288a.av.screen

import android.content.Context
import android.graphics.RectF
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.teldaza.hxb.mobile.av.screen.VideoGestureListener

import kotlin.math.abs

/**
 * Constructing this replaces any touch listener already on root, so the view's touches go only
 * through the gesture detector until release.
 */
class CameraTouchControl(val root: View) {
    public var onClickViewListener: OnClickView? = null
    /**
     * These are the values held in mScrollMode, and NONE means the current gesture has not chosen
     * a mode yet.
     */
    val NONE = 0
    /**
     * Horizontal scroll distance must exceed vertical distance by more than this many pixels for
     * the first scroll of a gesture to select FF_REW.
     */
    private val offsetX = 1
    val VOLUME=1
    val BRIGHTNESS=2
    val FF_REW=3
    var context: Context? = null
    private val mTouchSlop: Int
    /**
     * Display size in pixels, read from the display metrics in init; the slot rectangles and the
     * clamping in moveView are derived from this size, not from root's size.
     */
    private var mScreenWidth:Float
    private var mScreenHeight:Float
    /**
     * Four thumbnail slots, each a quarter of the display wide and tall, stacked upward from the
     * bottom-right corner. Each is built with top holding the larger y and bottom the smaller, so
     * hit tests check bottom < y < top.
     */
    private val mThumbnailRect: RectF
    private val mThumbnailRect2: RectF
    private val mThumbnailRect3: RectF
    private val mThumbnailRect4: RectF
    private val mMargin: Int
    private val mThumbnailWidth: Float
    private val mThumbnailHeight: Float
    private var mGestureDetector: GestureDetector? = null
    private var mOnGestureListener: VideoPlayerOnGestureListener? = null
    /**
     * At most one of the four slot flags is true at a time: onDown sets them from the press
     * position and onSingleTapConfirmed reads them.
     */
    private var mTouchThumbnail = false
    private var isMoveThumbnail=false
    private var hasFF_REW=false
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Cumulative drag offsets that moveView has already applied, so each call moves the rectangle
     * only by the change since the previous call; they are reset on a slot press and on a slot
     * tap.
     */
    private var mLastXLength = 0f
    private var mLastYLength = 0f
    private val TAG = "WlCameraView"

    private var mTouchThumbnail2 = false
    private var mTouchThumbnail3 = false
    private var mTouchThumbnail4 = false
    private var mVideoGestureListener: VideoGestureListener? = null
    val dm:DisplayMetrics
        get() = field


    fun setVideoGestureListener(videoGestureListener: VideoGestureListener) {
        mVideoGestureListener = videoGestureListener
    }
    public interface OnClickView{
        fun click(index:Int)
    }
    public fun setOnClickView(onClick: OnClickView) {
        onClickViewListener = onClick
    }

    init {
        // The context and display metrics must be read before the slot rectangles are built,
        // because those depend on mScreenWidth, mScreenHeight and mMargin.
        context=root.context
       dm = context!!.resources.displayMetrics
        mScreenWidth=dm.widthPixels.toFloat()
        mScreenHeight=dm.heightPixels.toFloat()
        mThumbnailHeight=mScreenHeight/4
        mThumbnailWidth=mScreenWidth/4
        mMargin=dip2px(context!!,2f)  //缩略图内侧间距
        // Worked example: a 1080x1920 display at density 2 gives a margin of 4 and a 270x480 slot,
        // so slot 1 spans x 806 to 1076 and y 1436 to 1916; slot 4's smaller y edge lands at -4,
        // above the display.
        mThumbnailRect= RectF(mScreenWidth-mThumbnailWidth-mMargin,mScreenHeight-mMargin,mScreenWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight)   //第一个位置
        mThumbnailRect2= RectF(mScreenWidth-mThumbnailWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight,mScreenWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight*2)   //第二个位置
        mThumbnailRect3= RectF(mScreenWidth-mThumbnailWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight*2,mScreenWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight*3)   //第三个位置
        mThumbnailRect4= RectF(mScreenWidth-mThumbnailWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight*3,mScreenWidth-mMargin,mScreenHeight-mMargin-mThumbnailHeight*4)   //第四个位置
        mTouchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop
        mOnGestureListener = VideoPlayerOnGestureListener()
        mGestureDetector = GestureDetector(context, mOnGestureListener)
        // With long press disabled, the detector does not call onLongPress.
        mGestureDetector!!.setIsLongpressEnabled(false)
        // The listener returns the detector's result, and onDown always returns true, so the down
        // event is consumed and the view keeps receiving the rest of the gesture.
        root.setOnTouchListener(View.OnTouchListener { v, event -> mGestureDetector!!.onTouchEvent(event) })
    }

    /**
     * mode 是判断是那种手势
     */
    internal var mScrollMode: Int = NONE

    /**
     * This is an inner class so that its callbacks can read and write the control's mode, slot
     * flags and drag offsets.
     */
    inner class VideoPlayerOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onContextClick(e: MotionEvent): Boolean {
            Log.d(TAG, "onContextClick: ")
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            Log.d(TAG, "onDoubleTap: ")
            return super.onDoubleTap(e)
        }

        override fun onLongPress(e: MotionEvent) {
            Log.d(TAG, "onLongPress: ")
            super.onLongPress(e)

        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            Log.d(TAG, "onDoubleTapEvent: ")
            return super.onDoubleTapEvent(e)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            Log.d(TAG, "onSingleTapUp: ")
            return super.onSingleTapUp(e)
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            Log.d(TAG, "onFling: ")
           // Flings are forwarded unchanged, and the return value comes from the base class.
           mVideoGestureListener?.onFling(e1,e2,velocityX,velocityY)
            return super.onFling(e1, e2, velocityX, velocityY)
        }
        override fun onDown(event: MotionEvent): Boolean {
            Log.d(TAG, "onDown: ")
            // Every gesture starts fresh: the scroll mode and the seek flag are cleared before the
            // slot test.
            hasFF_REW=false
            mScrollMode=NONE
            mVideoGestureListener?.onDown(event)
            mDownX = event.getX()
            mDownY = event.getY()
            //判断按下的位置落在哪一个缩略图上
            if (mDownX > mThumbnailRect.left && mDownX < mThumbnailRect.right && mDownY > mThumbnailRect.bottom && mDownY < mThumbnailRect.top) {
                mTouchThumbnail2 = false
                mTouchThumbnail3 = false
                mTouchThumbnail4 = false
                mTouchThumbnail = true
                mLastYLength = 0f
                mLastXLength = 0f
                return true
            } else if (mDownX > mThumbnailRect2.left && mDownX < mThumbnailRect2.right && mDownY > mThumbnailRect2.bottom && mDownY < mThumbnailRect2.top) {
                mTouchThumbnail = false
                mTouchThumbnail3 = false
                mTouchThumbnail4 = false
                mTouchThumbnail2 = true
                mLastYLength = 0f
                mLastXLength = 0f
                return true
            } else if (mDownX > mThumbnailRect3.left && mDownX < mThumbnailRect3.right && mDownY > mThumbnailRect3.bottom && mDownY < mThumbnailRect3.top) {
                mTouchThumbnail = false
                mTouchThumbnail3 = true
                mTouchThumbnail4 = false
                mTouchThumbnail2 = false
                mLastYLength = 0f
                mLastXLength = 0f
                return true
            } else if (mDownX > mThumbnailRect4.left && mDownX < mThumbnailRect4.right && mDownY > mThumbnailRect4.bottom && mDownY < mThumbnailRect4.top) {
                mTouchThumbnail = false
                mTouchThumbnail3 = false
                mTouchThumbnail4 = true
                mTouchThumbnail2 = false
                mLastYLength = 0f
                mLastXLength = 0f
                return true
            } else {
                mTouchThumbnail = false
                mTouchThumbnail2 = false
                mTouchThumbnail3 = false
                mTouchThumbnail4 = false
            }
            // Returning true for every press, on a slot or not, is what lets the scroll and tap
            // callbacks follow.
            return true
        }
        /**
         * distanceX > 0,表示向左滑动
         * distanceX < 0,表示向右滑动
         * distanceY > 0,表示向上滑动
         * distanceY < 0,表示向下滑动
         */
        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // The first scroll event of a gesture only chooses the mode and dispatches nothing;
            // later events act on that mode until the next onDown.
            if (mScrollMode==NONE){
                //先判断哪一个事件优先执行
                if (abs(distanceX)-abs(distanceY)>offsetX){
                    mScrollMode=FF_REW
                }else{
                    //根据屏幕分片区域判断改变 亮度  还是音量
                    if (e1.x<root.width / 2 ){
                        mScrollMode=BRIGHTNESS
                    }else{
                        mScrollMode=VOLUME
                    }
                }

            }else{
                if (mScrollMode==VOLUME){
                    mVideoGestureListener?.onVolumeGesture(e1,e2,distanceX,distanceY)
                    Log.d(TAG, "VOLUME: ")
                }else if (mScrollMode==BRIGHTNESS){
                    mVideoGestureListener?.let {
                    }
                    Log.d(TAG, "BRIGHTNESS: ")
                }else if(mScrollMode==FF_REW){
                    mVideoGestureListener?.let {
                    }
                    // hasFF_REW records that a seek scroll went on past its first event, and
                    // onDown clears it.
                    hasFF_REW=true
                    Log.d(TAG, "FF_REW: ")
                }
            }
            return true
        }

        /**
         * Slot taps report a 1-based index to both onClickViewListener and the listener and return true. Taps
         * elsewhere go to onSingleTapGesture and return false.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {

            Log.d(TAG, "onSingleTapConfirmed: ")
            // The flags come from the preceding onDown, so a tap counts for the slot where the
            // finger went down.
            if (mTouchThumbnail) {
                mLastYLength = 0f
                mLastXLength = 0f
                if (!isMoveThumbnail) {
                    onClickViewListener?.click(1)
                    mVideoGestureListener?.onSelectSomeOne(1)
                }
                return true
            } else if (mTouchThumbnail2) {
                mLastYLength = 0f
                mLastXLength = 0f
                if (!isMoveThumbnail) {
                    onClickViewListener?.click(2)
                    mVideoGestureListener?.onSelectSomeOne(2)
                }
                return true
            } else if (mTouchThumbnail3) {
                mLastYLength = 0f
                mLastXLength = 0f
                if (!isMoveThumbnail) {
                    onClickViewListener?.click(3)
                    mVideoGestureListener?.onSelectSomeOne(3)
                }
                return true
            } else if (mTouchThumbnail4) {
                mLastYLength = 0f
                mLastXLength = 0f
                if (!isMoveThumbnail) {
                    onClickViewListener?.click(4)
                    mVideoGestureListener?.onSelectSomeOne(4)
                }
                return true
            }else{
             // Even though this branch returns false, the tap is still reported to the gesture
             // listener first.
             mVideoGestureListener?.onSingleTapGesture(e)

                return false
            }
        }

        override fun onShowPress(e: MotionEvent) {
            Log.d(TAG, "onShowPress: ")
            super.onShowPress(e)
        }
    }

    //移动缩略图
    fun moveView(rectF: RectF, lengthY: Float, lengthX: Float) {
        // lengthY and lengthX are totals for the whole drag, and only the change since the last
        // call is applied; y is subtracted because top holds the larger y. Example: lengthY 30 and
        // then 50 moves the rectangle by 30 and then by 20 more.
        rectF.top -= (lengthY - mLastYLength)
        rectF.bottom -= (lengthY - mLastYLength)
        rectF.left += (lengthX - mLastXLength)
        rectF.right += (lengthX - mLastXLength)
        // The clamps keep the rectangle inside the margin band without changing its size. If top
        // passes mScreenHeight - mMargin, top is pinned there and bottom is set one thumbnail
        // height below it, and the other three edges work the same way.
        if (rectF.top > mScreenHeight - mMargin) {
            rectF.top = (mScreenHeight - mMargin) * 1f
            rectF.bottom = rectF.top - mThumbnailHeight
        }
        if (rectF.bottom < mMargin) {
            rectF.bottom = mMargin * 1f
            rectF.top = rectF.bottom + mThumbnailHeight
        }
        if (rectF.right > mScreenWidth - mMargin) {
            rectF.right = (mScreenWidth - mMargin) * 1f
            rectF.left = rectF.right - mThumbnailWidth
        }
        if (rectF.left < mMargin) {
            rectF.left = mMargin * 1f
            rectF.right = rectF.left + mThumbnailWidth
        }
        // The raw input totals are stored, not the clamped positions, so any movement that
        // clamping discarded is not replayed on the next call.
        mLastYLength = lengthY
        mLastXLength = lengthX
    }

    //根据dip获取对应的px
    fun dip2px(context: Context, dipValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5
        // + 0.5 = 6 px.
        val scale = context.resources.getDisplayMetrics().density
        return (dipValue * scale + 0.5f).toInt()
    }
    fun release() {
        // This drops the detector, the listeners and the context, and detaches the touch listener,
        // so root no longer delivers touches to this control.
        mGestureDetector = null
        mOnGestureListener = null
        mVideoGestureListener=null
        root.setOnTouchListener(null)
        context=null
        onClickViewListener=null
    }

}
