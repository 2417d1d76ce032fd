package com.blogspot.fentaro.reminder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.reminder.DelayedTask;

import java.io.File;

/**
 * Plays a cached GIF banner: decodes the file and draws its frames scaled to fit, asking for the
 * next frame through DelayedTask while animating.
 */
public class GifView extends View {
    /** Milliseconds between two frames asked for. */
    public static final long FRAME_DELAY = 40L;
    /** Drawing mode that DelayedTask reads; 0, the only one, fits the frame into the view. */
    public static int mode = 0;
    public boolean animating;
    private Movie movie;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageUri(File file) {
        movie = Movie.decodeFile(file.getPath());
        start = SystemClock.uptimeMillis();
        animating = movie != null && movie.duration() > 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() < 1 || movie.height() < 1) {
            return;
        }
        final int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
        final float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (animating) {
            postDelayed(new DelayedTask(this, 1), FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        super.onDetachedFromWindow();
    }
}
