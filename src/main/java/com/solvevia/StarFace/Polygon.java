package com.solvevia.StarFace;

import android.graphics.Point;

// Polygon data structure
public class Polygon {
    private final int N;
    private final Point[] points;

    /**
     * Copies the references, and repeats points[0] at index N. Edge i then always runs from
     * points[i] to points[i+1], the closing edge included. An empty array throws here.
     */
    public Polygon(Point[] points) {
        N = points.length;
        // One extra point for convenience
        this.points = new Point[N+1];
        for (int i = 0; i < N; i++) {
            this.points[i] = points[i];
        }
        this.points[N] = points[0];
    }

    public int size() { return N; }
    public int area() {
        int temp = signedArea();
        if (temp < 0) temp = -temp;
        return temp;
    }
        
    // 0 < signed area / 2 = counterclockwise
    // 0 > signed area / 2 = clockwise
    public int signedArea() {
        // Shoelace sum in int. Halving truncates: the triangle (0,0),(1,0),(0,1) sums to 1 and
        // gives 0. It is positive for counterclockwise order with y up, and the sense reverses on
        // screen axes.
        int sum = 0;
        for (int i = 0; i < N; i++) {
            sum = sum + points[i].x*points[i+1].y - points[i].y*points[i+1].x;
        }
        return sum/2;
    }
    
    public boolean isCCW() { return signedArea() > 0; }

    public Point centroid() {
        int cx = 0, cy = 0;
        for (int i = 0; i < N; i++) {
            cx += (points[i].x + points[i+1].x) * (points[i].y*points[i+1].x -
                                            points[i].x*points[i+1].y);
            cy += (points[i].y + points[i+1].y) * (points[i].y*points[i+1].x -
                                            points[i].x*points[i+1].y);
        }
        // Integer division by the signed area, so either winding order gives the same point.
        // Zero area throws ArithmeticException.
        cx /= (signedArea() * 6);
        cy /= (signedArea() * 6);
        return new Point(-cx, -cy);
    }

    /**
     * Even-odd ray cast to the right. The half-open y test counts a vertex shared by two edges
     * once.
     */
    public boolean contains(Point point) {
        int crossings = 0;

        // for each edge
        for (int i = 0; i < N; i++) {
            boolean cond1 = (points[i].y <= point.y) && (point.y < points[i+1].y);
            boolean cond2 = (points[i+1].y <= point.y) && (point.y < points[i].y);
            // Horizontal edges never meet cond1 or cond2. The zero check short-circuits before the
            // division.
            boolean above = (points[i+1].y - points[i].y == 0)
                    || point.x < (points[i+1].x - points[i].x) * (point.y - points[i].y)
                                    / (points[i+1].y - points[i].y) + points[i].x;
            // if edge crosses upward or downard, and crosses ray to the right, bump crossings
            if ( (cond1 || cond2) && above ) crossings++;
        }
        return crossings % 2 != 0;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(N + " ");
        for (int i = 0; i < N; i++) {
            s.append("(" + points[i].x + "," + points[i].y + ") ");
        }
        return s.toString();
    }

}
