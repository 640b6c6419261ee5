/*
 * Draws a number by copying glyphs from a horizontal strip bitmap instead of rendering text.
 * initArg loads the strip from the drawable named after the size and splits it into mCOUNT equal
 * slots, where slots 0 to 9 hold digits and a comma uses half of slot 10. setNumber stores the
 * string and schedules a redraw, plus a new measure when the length changes. onMeasure sizes the
 * view to the glyph count, and onDraw copies each glyph's slot into place from left to right.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ImageNumberView extends View {
    // 字体大小
    public static final int NUMBER_42 = 42;
    public static final int NUMBER_38 = 38;
    public static final int NUMBER_130 = 130;
    public static final int NUMBER_88 = 88;
    public static final int NUMBER_85 = 85;
    public static final int NUMBER_54 = 54;
    // 格式化
    private static final DecimalFormat mFormatter = new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.US));
    // 数字个数
    private static int mCOUNT = 11;
    // 字体大小
    private int mSize = NUMBER_42;
    // 单个数字宽度
    private float mWidth;
    // 高度
    private float mHeight;
    // 字符串
    private String mNumStr = "1";
    // 字体图片
    private Bitmap mTextPic;

    /**
     * 显示值
     *
     * @param number 数字
     */
    public void setNumber(int number) {
        // Clamped to 0 because the strip has no glyph for '-'. The formatter groups with ',' in any
        // locale, e.g. 12345 becomes "12,345", as drawText handles only ',' and digits.
        if (number < 0) {
            number = 0;
        }
        this.setNumber(mFormatter.format(number));
    }

    /**
     * 显示
     *
     * @param str
     */
    public void setNumber(String str) {
        // Equal strings return early, so setting the same value again causes no redraw.
        if (!mNumStr.equals(str)) {
            // Width depends on the characters, so a change of length triggers a new measure. It is
            // posted, as requestLayout must run on the UI thread.
            if (mNumStr.length() != str.length()) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }

            // postInvalidate, unlike invalidate, may be called from any thread.
            mNumStr = str;
            this.postInvalidate();
        }
    }

    /**
     * 设置字体大小
     *
     * @param size 字体大小
     */
    public void setNumberSize(int size) {
        // mCOUNT is static, so this changes the slot count for every instance, while the other
        // instances only recompute mWidth when they call initArg. Only size 42 gets an eleventh
        // slot, which is where drawText reads the comma.
        if (size == NUMBER_42) {
            mCOUNT = 11;
        } else {
            mCOUNT = 10;
        }
        mSize = size;
        initArg();
    }

    private void initArg() {
        if (mTextPic != null) {
            // Recycling the old strip frees its pixels before a new one is decoded.
            mTextPic.recycle();
        }

        // In the layout editor a fixed strip is used instead of the lookup by name.
        if (this.isInEditMode()) {
            mTextPic = BitmapFactory.decodeResource(getResources(), R.drawable.number_38);
        } else {
            // The resource is looked up by name, e.g. size 88 loads number_88.
            mTextPic = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("number_" + mSize, "drawable", getContext().getPackageName()));
        }

        // Slot width is the strip width divided by the slot count, e.g. 440 px over 11 slots gives
        // 40 px per glyph; the height is the full strip height.
        mWidth = ((float) mTextPic.getWidth()) / mCOUNT;
        mHeight = mTextPic.getHeight();
    }

    public ImageNumberView(Context context) {
        this(context, null);
    }

    public ImageNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context      上下文
     * @param attrs        属性
     * @param defStyleAttr 默认的属性
     */
    public ImageNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before setNumberSize, so the strip that matches image_text_size is
        // the one loaded.
        setCustomAttributes(attrs);
        setNumberSize(mSize);
    }

    /**
     * 读取属性
     *
     * @param attrs
     */
    private void setCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // 获得布局属性
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.imagenumberview);
            // 字体大小
            mSize = typedArray.getInt(R.styleable.imagenumberview_image_text_size, mSize);
            // 显示数字
            String temp = typedArray.getString(R.styleable.imagenumberview_image_number_text);
            // Keeps the default string when the attribute is absent.
            if (temp != null) {
                mNumStr = temp;
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // An exact spec wins; for both AT_MOST and UNSPECIFIED, the content width is returned
        // without a cap.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            int length = mNumStr.length();
            float charNum = 0;

            for (int i = 0; i < length; ++i) {
                if (mNumStr.charAt(i) == ',') {
                    // A comma takes half a slot, e.g. "12,345" is 5.5 slots, which at 40 px per
                    // slot with 4 px padding on each side gives ceil(228) = 228.
                    charNum += 0.5f;
                } else {
                    charNum += 1;
                }
            }
            result = (int) Math.ceil(charNum * mWidth + this.getPaddingLeft() + this.getPaddingRight());
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // The natural height is the strip height plus vertical padding, and an exact spec replaces
        // it with the given size.
        result = (int) mHeight + this.getPaddingTop() + this.getPaddingBottom();

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        }
        return result;
    }

    private void drawText(Canvas canvas) {
        Rect src;
        RectF dst;
        // pos counts the slots already drawn, in the same half-slot units that measureWidth uses.
        float pos = 0.0f;
        int length = mNumStr.length();

        for (int i = 0; i < length; ++i) {

            char charater = mNumStr.charAt(i);
            int left = this.getPaddingLeft();

            if (charater == ',') {
                // The comma comes from the left half of slot 10, e.g. 400 to 420 px with 40 px
                // slots.
                int srcLeft = (int) (10 * mWidth);
                int srcRight = (int) (10.5 * mWidth);
                int srcBottom = (int) mHeight;
                src = new Rect(srcLeft, 0, srcRight, srcBottom);

                float dstLeft = left + mWidth * pos;
                float dstTop = this.getPaddingTop();
                pos += 0.5f;
                float dstRight = left + mWidth * pos;
                // Glyphs stretch vertically to fill the space between the paddings while their
                // width stays one slot, so an exact height scales them.
                float dstBottom = getHeight() - getPaddingBottom();
                dst = new RectF(dstLeft, dstTop, dstRight, dstBottom);
            } else {
                // Each non-comma character is parsed as a digit, and any other character throws
                // NumberFormatException, so mNumStr must contain only digits and commas.
                int number = Integer.parseInt(String.valueOf(charater));
                // Digit d is copied from slot d, e.g. 3 comes from 120 to 160 px.
                int srcLeft = (int) (number * mWidth);
                int srcRight = (int) ((number + 1) * mWidth);
                int srcBottom = (int) mHeight;
                src = new Rect(srcLeft, 0, srcRight, srcBottom);

                float dstLeft = left + mWidth * pos;
                float dstTop = this.getPaddingTop();
                pos += 1;
                float dstRight = left + mWidth * pos;
                float dstBottom = getHeight() - this.getPaddingBottom();
                dst = new RectF(dstLeft, dstTop, dstRight, dstBottom);
            }

            // A null Paint draws the bitmap with default settings.
            canvas.drawBitmap(mTextPic, src, dst, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }
}
