/*
 * Draws short emoji and quick-chat sticker animations on a transparent SurfaceView placed above
 * the window. When the surface is created, a dedicated thread with its own Looper starts and
 * signals through a semaphore that its Handler is ready. The first play after that posts this
 * Runnable, which redraws every queued sprite about sixty times a second. Each play builds an
 * EmojiSprite, adds it to the queue, and runs a pop-in scale animation followed by a horizontal
 * slide on the main thread. The animators and the draw thread share each sprite's matrices under a
 * lock on its drawMatrix. Quick-chat sprites are rendered once from an inflated layout into cached
 * bitmaps.
 */
package com.lorvevio.wewars.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.ResourceUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

public class EmojiSurface extends SurfaceView implements SurfaceHolder.Callback,Runnable{

    /**
     * Integer division gives 16 ms per frame.
     */
    private final int FRAME = 1000 / 60;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Static, so the decoded emoji bitmaps, the backgrounds and the paint are shared by every
     * instance and loaded only once per process.
     */
    private static HashMap<Integer,Bitmap> mEmojiImg;
    private static Paint mPaint;
    private static Bitmap mLetfBg;
    private static Bitmap mRightBg;
    private boolean mStartDraw = false;

    private Handler mDrawMapHandler;
    private Semaphore mSemaphore;

    private ConcurrentLinkedQueue<EmojiSprite> mEmojis;

    private boolean mSupportQuickChat = false;
    private View mQuickChatView;
    private TextView mQuickChatText;
    private TextView mQuickChatBg;
    private ImageView mQuickChatDecorateImage;
    /**
     * Keyed by chat index plus 1000 for the left side or 2000 for the right side, so one message
     * keeps a separate bitmap for each side.
     */
    private static HashMap<Integer,Bitmap> mChatImgCache;

    public EmojiSurface(Context context) {
        this(context, null);
    }

    public EmojiSurface(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Puts the surface above the window. With a TRANSLUCENT format, cleared pixels show the UI
        // underneath.
        setZOrderOnTop(true);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder.addCallback(this);

        mEmojis = new ConcurrentLinkedQueue<>();
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }

        // The single permit is taken at once and only given back by the draw thread once
        // mDrawMapHandler exists. A play is skipped until the handler is ready.
        mSemaphore = new Semaphore(1,true);
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void supportQuickChat() {
        // The layout is inflated only once per instance. That first call also replaces the shared
        // static cache with an empty map.
        mSupportQuickChat = true;
        if(mQuickChatView==null){
            mQuickChatView = LayoutInflater.from(getContext()).inflate(R.layout.item_right_chat_emoji, new FrameLayout(getContext()), false);
            mQuickChatText = (TextView) mQuickChatView.findViewById(R.id.lbl_chat_content);
            mQuickChatBg = (TextView) mQuickChatView.findViewById(R.id.lbl_chat_bg);
            mQuickChatDecorateImage = (ImageView) mQuickChatView.findViewById(R.id.img_decorate);
            mChatImgCache = new HashMap<>();
        }
    }

    private void initResource() {
        // Keys 0 to 9 map to the ten big emoji drawables. onEmojiDraw treats any index below 100
        // as a key into this map.
        if (mEmojiImg == null) {
            mEmojiImg = new HashMap<>();
            Resources resources = getResources();
            mEmojiImg.put(0, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_01));
            mEmojiImg.put(1, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_02));
            mEmojiImg.put(2, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_03));
            mEmojiImg.put(3, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_04));
            mEmojiImg.put(4, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_05));
            mEmojiImg.put(5, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_06));
            mEmojiImg.put(6, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_07));
            mEmojiImg.put(7, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_08));
            mEmojiImg.put(8, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_09));
            mEmojiImg.put(9, BitmapFactory.decodeResource(resources, R.drawable.emoji_big_10));

            mLetfBg = BitmapFactory.decodeResource(getResources(), R.drawable.bj_emoji_left);
            mRightBg = BitmapFactory.decodeResource(getResources(), R.drawable.bj_emoji_right);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initResource();

        // The drawing thread prepares a Looper so mDrawMapHandler can queue frame callbacks on it.
        // All onEmojiDraw calls then run on this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mDrawMapHandler = new Handler();
                // The permit is released only after the Handler is assigned, so a successful
                // tryAcquire in a play method guarantees mDrawMapHandler is set.
                mSemaphore.release();
                Looper.loop();
            }
        }, "EmojiSurfaceDrawThread").start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Quitting the Looper ends the draw thread and drops the pending frame callback along with
        // it.
        mDrawMapHandler.getLooper().quit();
        mEmojis.clear();
        // With mStartDraw false again, the next play must take the permit released by a freshly
        // created draw thread.
        mStartDraw = false;
    }

    private void onEmojiDraw(){
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            // CLEAR wipes the previous frame to fully transparent, so moved sprites leave no
            // trail.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Bitmap bitmap;
            Bitmap emojiBg = null;
            for (EmojiSprite emoji : mEmojis){
                // Indices below 100 are big emoji drawn over a side-specific bubble background.
                // Any other index is a quick-chat sticker drawn as one cached bitmap.
                if(emoji.emojiIndex<100){
                    bitmap = mEmojiImg.get(emoji.emojiIndex);
                    // Holding the sprite's drawMatrix lock keeps the animator thread from changing
                    // the background and emoji matrices halfway through a draw.
                    synchronized (emoji.drawMatrix){
                        if(emoji.fromLeft){
                            canvas.drawBitmap(mLetfBg,emoji.backgroundMatrix,mPaint);
                        }else{
                            canvas.drawBitmap(mRightBg,emoji.backgroundMatrix,mPaint);
                        }
                        canvas.drawBitmap(bitmap,emoji.drawMatrix,mPaint);
                    }
                }else{
                    emojiBg = getQuickChatBitmap(emoji.emojiIndex,emoji.fromLeft);
                    synchronized (emoji.drawMatrix){
                        canvas.drawBitmap(emojiBg,emoji.drawMatrix,mPaint);
                    }
                }
            }
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Example: index 105 from the left uses key 1105 and from the right key 2105. A miss renders
     * the layout into a new ARGB_8888 bitmap of its measured size.
     */
    private Bitmap getQuickChatBitmap(int emojiIndex,boolean fromLeft){
        int chatIndex = emojiIndex;
        chatIndex += fromLeft ? 1000 : 2000;
        Bitmap result;
        if(mChatImgCache.containsKey(chatIndex)){
            result = mChatImgCache.get(chatIndex);
        }else{
            // This is the second check, made under the lock. A thread that waited here while
            // another rendered the same key reuses that bitmap instead of drawing it twice.
            synchronized (mQuickChatView){
                if(mChatImgCache.containsKey(chatIndex)){
                    result = mChatImgCache.get(chatIndex);
                }else{
                    //绘制表情框
                    mQuickChatDecorateImage.setImageResource(ResourceUtils.getDecorateIcon(emojiIndex));
                    // The decoration is measured before the full layout so its measured size is
                    // known when it is positioned below.
                    mQuickChatDecorateImage.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    //绘制表情文字
                    mQuickChatText.setText(ResourceUtils.getChatEmojiContentAlt(emojiIndex));
                    mQuickChatText.setTextColor(getResources().getColor(ResourceUtils.getQuickChatTextColor(emojiIndex)));

                    //绘制聊天背景色
                    mQuickChatBg.getBackground().setColorFilter(getResources().getColor(ResourceUtils.getQuickChatBgColor(emojiIndex)), PorterDuff.Mode.SRC_IN);
                    //绘制聊天背景框
                    mQuickChatView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mQuickChatView.layout(0,0,mQuickChatView.getMeasuredWidth(),mQuickChatView.getMeasuredHeight());
                    // For the left side the bubble background is mirrored horizontally and the
                    // decoration is moved to the right edge. The right side keeps the normal
                    // orientation with the decoration at the left.
                    if(fromLeft){
                        mQuickChatBg.setScaleX(-1);
                        mQuickChatDecorateImage.layout(mQuickChatView.getMeasuredWidth() - mQuickChatDecorateImage.getMeasuredWidth(), 0, mQuickChatView.getMeasuredWidth(), mQuickChatDecorateImage.getMeasuredHeight());
                    }else{
                        mQuickChatBg.setScaleX(1);
                        mQuickChatDecorateImage.layout(0,0,mQuickChatDecorateImage.getMeasuredWidth(),mQuickChatDecorateImage.getMeasuredHeight());
                    }

                    result = Bitmap.createBitmap(mQuickChatView.getMeasuredWidth(),mQuickChatView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    mQuickChatView.draw(canvas);

                    mChatImgCache.put(chatIndex,result);
                }
            }
        }
        return result;
    }

    private void playAnimation(final int emojiIndex,final float scale,final boolean fromLeft,float width,float height){
        // The first play after the surface is created takes the permit and starts the frame loop.
        // If the draw thread is not ready yet, this play is dropped.
        if(mStartDraw==false){
            if (!mSemaphore.tryAcquire()) {
                return;
            }
            mDrawMapHandler.postDelayed(this, FRAME);
            mStartDraw = true;
        }

        final EmojiSprite sprite = new EmojiSprite(emojiIndex,fromLeft);
        int surfaceW = getWidth();
        int surfaceH = getHeight();

        // Integer division: a 1080 px surface gives a random margin in [0, 108).
        int leftMargin = (int) ((surfaceW / 10) * Math.random());

        // The vertical position is random, within the top third of the surface plus 100 px.
        sprite.translateY = (int) (surfaceH / 3f * Math.random()) + 100;

        float endValue;
        // Example with a 1000 px width and a margin of 40: a left sprite slides from x=40 to 210
        // (250 - 40), and a right sprite from 760 (800 - 40) to 540 (500 + 40).
        if (fromLeft) {//从左边开始
            sprite.translateX = leftMargin;
            endValue = (surfaceW / 4f) - leftMargin;
            sprite.pivotX = 0f;
            sprite.offsetX = AppUtils.dpToPx(getResources(),-32.5f);
        } else {
            sprite.translateX = surfaceW * 0.8f - leftMargin;
            endValue = surfaceW / 2f + leftMargin;
            // The pivot is the bottom corner on the sprite's own side, so scaling grows outward
            // from that corner.
            sprite.pivotX = width;
            sprite.offsetX = AppUtils.dpToPx(getResources(),-13.5f);
        }
        sprite.pivotY = height;
        // These dp offsets shift the bubble background relative to the emoji. They are applied
        // before scaling, so they shrink and grow with it.
        sprite.offsetY = AppUtils.dpToPx(getResources(),-13f);
        sprite.scale = scale;

        // The sprite grows from 0 to its target scale over 300 ms, staying at its start position.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0f,1f);
        scaleAnim.setDuration(300);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (float) animation.getAnimatedValue();
                float convertScale = sprite.scale * animationValue;
                Matrix drawMatrix = sprite.drawMatrix;
                Matrix bgMatrix = sprite.backgroundMatrix;
                synchronized (drawMatrix){
                    // The background matrix is rebuilt as offset, then scale about the pivot, then
                    // translate. The emoji matrix skips the offset.
                    bgMatrix.setTranslate(sprite.offsetX,sprite.offsetY);
                    bgMatrix.postScale(convertScale,convertScale,sprite.pivotX,sprite.pivotY);
                    bgMatrix.postTranslate(sprite.translateX,sprite.translateY);

                    drawMatrix.setScale(convertScale, convertScale, sprite.pivotX, sprite.pivotY);
                    drawMatrix.postTranslate(sprite.translateX,sprite.translateY);
                }
            }
        });
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The sprite joins the draw queue only when the scale step begins, and the sticker
                // sound plays at the same moment.
                mEmojis.add(sprite);
                playSound("pvp_sticker.mp3");
            }
        });

        // After the scale step, the sprite slides at full scale from its start x to endValue over
        // 450 ms.
        ValueAnimator translateAnim = ValueAnimator.ofFloat(sprite.translateX, endValue);
        translateAnim.setDuration(450);
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = (float) animation.getAnimatedValue();
                Matrix drawMatrix = sprite.drawMatrix;
                Matrix bgMatrix = sprite.backgroundMatrix;
                synchronized (drawMatrix){
                    bgMatrix.setTranslate(sprite.offsetX,sprite.offsetY);
                    bgMatrix.postScale(sprite.scale, sprite.scale, sprite.pivotX, sprite.pivotY);
                    bgMatrix.postTranslate(animationValue,sprite.translateY);

                    drawMatrix.setScale(sprite.scale, sprite.scale, sprite.pivotX, sprite.pivotY);
                    drawMatrix.postTranslate(animationValue,sprite.translateY);
                }
            }
        });
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // poll removes the head of the queue, the earliest sprite still queued.
                mEmojis.poll();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The slide begins only after the pop-in ends, so each sprite is on screen for about 750
        // ms.
        animatorSet.playSequentially(scaleAnim, translateAnim);
        animatorSet.start();
    }

    public void playQuickChatAnimation(int emojiIndex, boolean fromLeft){
        if (mSupportQuickChat) {
            synchronized (mQuickChatView){
                //绘制表情文字
                mQuickChatText.setText(ResourceUtils.getChatEmojiContentAlt(emojiIndex));
                // The measured size of the inflated chat view is passed on as the sprite's size,
                // which places the right-side and bottom pivots.
                mQuickChatView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                playAnimation(emojiIndex,1f,fromLeft,mQuickChatView.getMeasuredWidth(),mQuickChatView.getMeasuredHeight());
            }
        }
    }

    public void playEmojiAnimation(final int emojiIndex, final float scale, final boolean fromLeft) {
        if(mStartDraw==false){
            if (!mSemaphore.tryAcquire()) {
                return;
            }
            mDrawMapHandler.postDelayed(this, FRAME);
            mStartDraw = true;
        }

        // The emoji bitmap's own size sets the pivot, so emojiIndex must be one of the keys loaded
        // in initResource.
        Bitmap bitmap = mEmojiImg.get(emojiIndex);
        playAnimation(emojiIndex,scale,fromLeft,bitmap.getWidth(),bitmap.getHeight());
    }

    @Override
    public void run() {
        // The next frame is posted before drawing, so the 16 ms cadence does not include the time
        // spent drawing. Frames keep running, clearing the surface, even when the queue is empty.
        mDrawMapHandler.postDelayed(this, FRAME);
        onEmojiDraw();
    }

    public void playSound(final String name) {
        SoundManager.getInstance().playEffect(name);
    }

    /**
     * Holds one sprite's placement. The animators write its matrices on the main thread and the
     * draw thread reads them, both under the drawMatrix lock.
     */
    class EmojiSprite{
        int emojiIndex;
        float offsetX;
        float offsetY;
        float scale;
        float pivotX;
        float pivotY;
        float translateX;
        float translateY;
        boolean fromLeft;
        Matrix drawMatrix;
        Matrix backgroundMatrix;
        public EmojiSprite(int emojiIndex,boolean fromLeft){
            this.emojiIndex = emojiIndex;
            this.fromLeft = fromLeft;
            this.drawMatrix = new Matrix();
            this.backgroundMatrix = new Matrix();
        }
    }
}
