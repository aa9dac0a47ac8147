/*
 * Pairs a colour, fixed at construction, with an angle in degrees that setAngle may replace any
 * number of times; neither value is checked.
 */
package com.pellara.fingeroracle;

/**
 * One of the squares that SquaresView turns: its colour and its current angle in degrees.
 */
public class Square {
    private final int color;
    private float angle;

    public Square(int color, float angle) {
        this.color = color;
        this.angle = angle;
    }

    public int getColor() {
        return color;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
