/*
 * Builds closed Android Paths for stars, polygons and a superellipse, and also holds a generic
 * clamp. Each public builder derives a centre and radii from its bounds and walks a sequence of
 * angles. It hands each computed point to addCorner, which moves to the first point and draws
 * lines to the rest. The polygon is drawn as a star whose inner and outer radii are equal.
 */
package com.toolkit;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Shape paths for the keypad and the shape picker. Each builder resets the given path, fills it
 * and returns it, so callers can reuse one path for every draw.
 */
public final class GeometryUtils {

    /**
     * Regular polygon inscribed in the circle that fits the bounds, with its first corner at the
     * top: 3 sides give a triangle pointing up, 4 a diamond.
     */
    public static Path polygonPath(int sides, RectF bounds, Path path) {
        // Half the shorter side, so the shape fits a box that is not square: for example, 200x100
        // bounds give a radius of 50.
        float radius = Math.min(bounds.width(), bounds.height()) * 0.5f;
        return starPath(sides, bounds, radius, radius, path);
    }

    /**
     * Star with the given number of points, its outer points on the circle that fits the bounds
     * and its inner corners at half that radius, the first point at the top.
     */
    public static Path starPath(int points, RectF bounds, Path path) {
        float radius = Math.min(bounds.width(), bounds.height()) * 0.5f;
        return starPath(points, bounds, radius, radius * 0.5f, path);
    }

    /**
     * Closed path through points corners on the outer radius, with a corner on the inner radius
     * between each two; equal radii give a regular polygon.
     */
    private static Path starPath(int points, RectF bounds, float outer, float inner, Path path) {
        path.reset();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // The angle between neighbouring corners, which alternate between the outer and inner
        // radius. For example, 5 points give 10 corners 36 degrees apart, with the even-numbered
        // ones on the outer radius.
        double step = Math.PI / points;
        for (int i = 0; i < 2 * points; i++) {
            float r = i % 2 == 0 ? outer : inner;
            // Starts straight up (-90 degrees) and turns clockwise.
            double angle = -Math.PI / 2 + i * step;
            addCorner(path, i, cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)));
        }
        path.close();
        return path;
    }

    /**
     * The "box" shape: a squircle (|x|^4 + |y|^4 = 1) filling the bounds, between the circle and
     * the rounded square.
     */
    public static Path pathInBounds(float left, float top, float width, float height, Path path) {
        path.reset();
        float rx = width * 0.5f;
        float ry = height * 0.5f;
        float cx = left + rx;
        float cy = top + ry;
        // 48 samples around the curve; more samples give a smoother outline but more line
        // segments.
        final int steps = 48;
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // Taking the square root of |cos| and |sin| keeps the point on |x|^4+|y|^4=1. At 45
            // degrees each is about 0.707 and its root about 0.841, whose fourth power is 0.5, so
            // the point sits closer to the corner than a circle's would.
            addCorner(path, i, cx + (float) (rx * Math.signum(cos) * Math.sqrt(Math.abs(cos))),
                    cy + (float) (ry * Math.signum(sin) * Math.sqrt(Math.abs(sin))));
        }
        path.close();
        return path;
    }

    /**
     * Starts the outline at the first corner, then draws a line to each next one.
     */
    private static void addCorner(Path path, int i, float x, float y) {
        if (i == 0) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    /**
     * Returns min when value is below it, otherwise max when value is above it, otherwise value
     * itself. If min exceeds max, a value below min still gets min.
     */
    public static <T extends Comparable<T>> T clamp(T value, T min, T max) {
        if (value.compareTo(min) < 0) {
            return min;
        }
        if (value.compareTo(max) > 0) {
            return max;
        }
        return value;
    }
}
