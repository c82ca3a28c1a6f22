// Stand-in for the rangeseekbar library's RangeSeekbar: two thumbs dragged on a bar, positions 0..100.
package com.drarara.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekbar extends View {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float m_fDensity;
    private final float m_fRadius;
    private double m_fMin = 0;
    private double m_fMax = 100;
    private boolean m_bDragMin;
    private OnRangeChangeListener m_listener;

    public RangeSeekbar(Context context) {
        this(context, null);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_fDensity = getResources().getDisplayMetrics().density;
        m_fRadius = 10 * m_fDensity;
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        m_listener = listener;
    }

    private float toX(double value) {
        return (float) (m_fRadius + (getWidth() - 2 * m_fRadius) * value / 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) (48 * m_fDensity), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, half = 2 * m_fDensity;
        float xMin = toX(m_fMin), xMax = toX(m_fMax);
        m_paint.setColor(0xFFBDBDBD);
        canvas.drawRect(m_fRadius, y - half, getWidth() - m_fRadius, y + half, m_paint);
        m_paint.setColor(0xFF2196F3);
        canvas.drawRect(xMin, y - half, xMax, y + half, m_paint);
        m_paint.setColor(0xFF1565C0);
        canvas.drawCircle(xMin, y, m_fRadius, m_paint);
        canvas.drawCircle(xMax, y, m_fRadius, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dMin = Math.abs(x - toX(m_fMin)), dMax = Math.abs(x - toX(m_fMax));
                m_bDragMin = dMin < dMax || (dMin == dMax && x < toX(m_fMin));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float span = getWidth() - 2 * m_fRadius;
                double value = span > 0 ? (x - m_fRadius) * 100 / span : 0;
                value = Math.max(0, Math.min(100, value));
                if (m_bDragMin) {
                    m_fMin = Math.min(value, m_fMax);
                } else {
                    m_fMax = Math.max(value, m_fMin);
                }
                invalidate();
                if (m_listener != null) {
                    m_listener.setRangeChangeListener(this, m_fMin, m_fMax);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
