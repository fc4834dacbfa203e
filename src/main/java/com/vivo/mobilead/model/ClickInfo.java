/*
 * Builds a record of one touch sequence from MotionEvents passed to update in order. A DOWN resets
 * every field and stores the press, each MOVE adds to a counter, and an UP stores the lift. copy()
 * gives a snapshot that later events do not change.
 */
package com.vivo.mobilead.model;

import android.view.MotionEvent;

/**
 * Touch data of the latest touch sequence on a tracked view: where it went down and where it was
 * lifted (view and screen coordinates), when, and how many moves came between. A new press
 * clears the previous sequence.
 */
public class ClickInfo implements Cloneable {
    /**
     * getX and getY values are relative to the view the event was delivered to, while the Raw
     * fields hold screen coordinates.
     */
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    private long downTime;
    private float upX;
    private float upY;
    private float upRawX;
    private float upRawY;
    private long upTime;
    private int moveCount;

    public void update(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = event.getEventTime();
                // Clearing the lift fields on each press keeps the up values at 0 until this
                // sequence is lifted.
                upX = upY = upRawX = upRawY = 0;
                upTime = 0;
                moveCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each MOVE event counts once, even if it batches several samples, so DOWN, MOVE,
                // UP gives 1.
                moveCount++;
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                upTime = event.getEventTime();
                break;
            // ACTION_CANCEL also lands here, so a cancelled sequence keeps its up values at 0.
            default:
                break;
        }
    }

    public ClickInfo copy() {
        try {
            // Object.clone copies the fields, and since every field is a primitive the copy shares
            // nothing with this object; implementing Cloneable means the catch never runs.
            return (ClickInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public float getDownRawX() {
        return downRawX;
    }

    public float getDownRawY() {
        return downRawY;
    }

    public long getDownTime() {
        return downTime;
    }

    public float getUpX() {
        return upX;
    }

    public float getUpY() {
        return upY;
    }

    public float getUpRawX() {
        return upRawX;
    }

    public float getUpRawY() {
        return upRawY;
    }

    /** 0 until the sequence is lifted. */
    public long getUpTime() {
        return upTime;
    }

    public int getMoveCount() {
        return moveCount;
    }

    @Override
    public String toString() {
        return "down (" + downX + ", " + downY + ") screen (" + downRawX + ", " + downRawY + ") at " + downTime
                + ", up (" + upX + ", " + upY + ") screen (" + upRawX + ", " + upRawY + ") at " + upTime
                + ", moves " + moveCount;
    }
}
