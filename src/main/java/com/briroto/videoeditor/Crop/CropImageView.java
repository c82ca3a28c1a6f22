package com.briroto.videoeditor.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap scaled to fit with a crop rectangle, moved by dragging inside it and resized by
 * dragging a corner.
 */
public class CropImageView extends View {
    /** Smallest crop side, in bitmap pixels. */
    public static class CropParam {
        public int m_nMinSize = 32;
    }

    static final int GRAB_NONE = -1, GRAB_MOVE = 4;   // 0..3: corners LT, RT, RB, LB

    Bitmap    m_bitmap;
    CropParam m_param = new CropParam();
    RectF     m_rtCrop = new RectF();
    float     m_fScale = 1, m_fOffX, m_fOffY;
    int       m_nGrab = GRAB_NONE;
    float     m_fGrabX, m_fGrabY;  // finger minus rect's left/top
    float     m_fDensity;
    Paint     m_paintBmp = new Paint(Paint.FILTER_BITMAP_FLAG), m_paint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_fDensity = context.getResources().getDisplayMetrics().density;
        m_paint.setStrokeWidth(2 * m_fDensity);
    }

    public void initialize(Bitmap bitmap, CropParam param) {
        m_bitmap = bitmap;
        if(param != null)
            m_param = param;
        m_nGrab = GRAB_NONE;
        if(bitmap != null) {
            float m = minSize(), bw = bitmap.getWidth(), bh = bitmap.getHeight();
            float w = Math.min(bw, Math.max(bw * 0.8f, m)), h = Math.min(bh, Math.max(bh * 0.8f, m));
            m_rtCrop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    float minSize() {
        return Math.min(Math.max(m_param.m_nMinSize, 2), Math.min(m_bitmap.getWidth(), m_bitmap.getHeight()));
    }

    float cornerX(int i) { return i == 1 || i == 2 ? m_rtCrop.right : m_rtCrop.left; }
    float cornerY(int i) { return i < 2 ? m_rtCrop.top : m_rtCrop.bottom; }

    /** Fits the bitmap centred: screen = offset + bitmap * scale. False if nothing to show. */
    boolean updateMapping() {
        if(m_bitmap == null || getWidth() <= 0 || getHeight() <= 0)
            return false;
        int bw = m_bitmap.getWidth(), bh = m_bitmap.getHeight();
        m_fScale = Math.min((float)getWidth() / bw, (float)getHeight() / bh);
        m_fOffX = (getWidth() - bw * m_fScale) / 2;
        m_fOffY = (getHeight() - bh * m_fScale) / 2;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!updateMapping())
            return;
        float l = m_fOffX, t = m_fOffY, r = l + m_bitmap.getWidth() * m_fScale, b = t + m_bitmap.getHeight() * m_fScale;
        canvas.drawBitmap(m_bitmap, null, new RectF(l, t, r, b), m_paintBmp);
        float cl = l + m_rtCrop.left * m_fScale, ct = t + m_rtCrop.top * m_fScale;
        float cr = l + m_rtCrop.right * m_fScale, cb = t + m_rtCrop.bottom * m_fScale;
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(0x99000000);
        canvas.drawRect(l, t, r, ct, m_paint);
        canvas.drawRect(l, cb, r, b, m_paint);
        canvas.drawRect(l, ct, cl, cb, m_paint);
        canvas.drawRect(cr, ct, r, cb, m_paint);
        m_paint.setColor(Color.WHITE);
        float s = 5 * m_fDensity;
        for(int i = 0; i < 4; i++) {
            float x = l + cornerX(i) * m_fScale, y = t + cornerY(i) * m_fScale;
            canvas.drawRect(x - s, y - s, x + s, y + s, m_paint);
        }
        m_paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(cl, ct, cr, cb, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!updateMapping())
            return false;
        float bx = (event.getX() - m_fOffX) / m_fScale;
        float by = (event.getY() - m_fOffY) / m_fScale;
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float radius = 24 * m_fDensity / m_fScale, best = radius * radius;
                m_nGrab = GRAB_NONE;
                for(int i = 0; i < 4; i++) {
                    float dx = bx - cornerX(i), dy = by - cornerY(i), d = dx * dx + dy * dy;
                    if(d <= best) {
                        best = d;
                        m_nGrab = i;
                    }
                }
                if(m_nGrab == GRAB_NONE) {
                    if(!m_rtCrop.contains(bx, by))
                        return false;
                    m_nGrab = GRAB_MOVE;
                }
                m_fGrabX = bx - m_rtCrop.left;
                m_fGrabY = by - m_rtCrop.top;
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if(m_nGrab == GRAB_NONE)
                    return false;
                if(m_nGrab == GRAB_MOVE)
                    m_rtCrop.offsetTo(clamp(bx - m_fGrabX, 0, m_bitmap.getWidth() - m_rtCrop.width()),
                            clamp(by - m_fGrabY, 0, m_bitmap.getHeight() - m_rtCrop.height()));
                else
                    dragCorner(bx, by);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_nGrab = GRAB_NONE;
                return true;
        }
        return m_nGrab != GRAB_NONE;
    }

    /** Grabbed corner to (x, y) inside the bitmap; the opposite one stays. */
    void dragCorner(float x, float y) {
        float min = minSize();
        if(m_nGrab == 0 || m_nGrab == 3)
            m_rtCrop.left = clamp(x, 0, m_rtCrop.right - min);
        else
            m_rtCrop.right = clamp(x, m_rtCrop.left + min, m_bitmap.getWidth());
        if(m_nGrab == 0 || m_nGrab == 1)
            m_rtCrop.top = clamp(y, 0, m_rtCrop.bottom - min);
        else
            m_rtCrop.bottom = clamp(y, m_rtCrop.top + min, m_bitmap.getHeight());
    }

    static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(v, hi));
    }

    /** In bitmap pixels, inside the bitmap, even width and height (at least 2). */
    public Rect getCropRect() {
        if(m_bitmap == null)
            return new Rect();
        int[] x = evenSpan(m_rtCrop.left, m_rtCrop.right, m_bitmap.getWidth());
        int[] y = evenSpan(m_rtCrop.top, m_rtCrop.bottom, m_bitmap.getHeight());
        return new Rect(x[0], y[0], x[1], y[1]);
    }

    /** lo..hi rounded into 0..max, length rounded down to even, at least 2. */
    static int[] evenSpan(float lo, float hi, int max) {
        int a = (int)clamp(Math.round(lo), 0, max), b = (int)clamp(Math.round(hi), a, max);
        int len = Math.max((b - a) & ~1, Math.min(2, max & ~1));
        a = (int)clamp(a, 0, max - len);
        return new int[] {a, a + len};
    }
}
