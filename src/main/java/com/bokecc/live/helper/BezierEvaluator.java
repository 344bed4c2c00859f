package com.bokecc.live.helper;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPoint1;

    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        PointF start = (PointF) startValue;
        PointF end = (PointF) endValue;
        return interpolate(t, start, end);
    }

    /**
     * Cubic Bezier between start and end bent by the two control points. With t = 0.5, inverseT is
     * 0.5 and the weights are 0.125, 0.375, 0.375 and 0.125.
     */
    public PointF interpolate(float t, PointF start, PointF end) {
        float pointX;
        float pointY;
        // cubic Bezier weights, using 1 - t as the complement
        float inverseT = 1.0f - t;

        pointX = inverseT * inverseT * inverseT * start.x + 3.0f * inverseT * inverseT * t * controlPoint1.x
                + 3.0f * inverseT * t * t * controlPoint2.x + t * t * t * end.x;
        // Same terms as pointY's x counterpart, only summed in a different order.
        pointY = inverseT * 3.0f * t * t * controlPoint2.y
                + (inverseT * inverseT * inverseT * start.y + 3.0f * inverseT * inverseT * t * controlPoint1.y)
                + t * t * t * end.y;

        PointF xy = new PointF();
        xy.x = pointX;
        xy.y = pointY;
        return xy;
    }
}
