// Stand-in for androidplot 0.6.1's SimpleXYSeries (replaces the jar's), whose points can carry labels.
package com.androidplot.xy;

import android.graphics.Canvas;
import android.util.Pair;

import com.androidplot.Plot;
import com.androidplot.PlotListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A plot holds the read lock while it draws, so points are only added or removed between two drawings.
 * With implicit x values the x of a point is its index.
 */
public class SimpleXYSeries implements XYSeries, PlotListener {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
    private final List<Number> xVals = new ArrayList<Number>();
    private final List<Number> yVals = new ArrayList<Number>();
    private final List<String> labels = new ArrayList<String>();
    private final String title;
    private boolean implicitXVals;

    /**
     * This stub's enum has only the interleaved format; androidplot's ArrayFormat also has
     * Y_VALS_ONLY.
     */
    public enum ArrayFormat {
        XY_VALS_INTERLEAVED
    }

    public SimpleXYSeries(String title) {
        this.title = title;
    }

    /** The model holds x0, y0, x1, y1, ... */
    public SimpleXYSeries(List<? extends Number> model, ArrayFormat format, String title) {
        this(title);
        for (int i = 0; i + 1 < model.size(); i += 2) {
            addLastWithLabel(model.get(i), model.get(i + 1), null);
        }
    }

    @Override
    public void onBeforeDraw(Plot source, Canvas canvas) {
        lock.readLock().lock();
    }

    @Override
    public void onAfterDraw(Plot source, Canvas canvas) {
        if (lock.getReadHoldCount() > 0) {
            lock.readLock().unlock();
        }
    }

    public void useImplicitXVals() {
        implicitXVals = true;
    }

    public void addLast(Number x, Number y) {
        addLastWithLabel(x, y, null);
    }

    public void addLastWithLabel(Number x, Number y, String label) {
        lock.writeLock().lock();
        try {
            xVals.add(x);
            yVals.add(y);
            labels.add(label);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Pair<Number, Number> removeFirst() {
        lock.writeLock().lock();
        try {
            labels.remove(0);
            return new Pair<Number, Number>(xVals.remove(0), yVals.remove(0));
        } finally {
            lock.writeLock().unlock();
        }
    }

    public Pair<Number, Number> removeLast() {
        lock.writeLock().lock();
        try {
            int last = yVals.size() - 1;
            labels.remove(last);
            return new Pair<Number, Number>(xVals.remove(last), yVals.remove(last));
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int size() {
        lock.readLock().lock();
        try {
            return yVals.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Number getX(int index) {
        if (implicitXVals) {
            return index;
        }
        lock.readLock().lock();
        try {
            return xVals.get(index);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Number getY(int index) {
        lock.readLock().lock();
        try {
            return yVals.get(index);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public String getLabel(int index) {
        lock.readLock().lock();
        try {
            return labels.get(index);
        } finally {
            lock.readLock().unlock();
        }
    }
}
