/*
 * Shows an image file scaled to fit and centred in the view, and plays it when it has frames.
 * setGifImageUri decodes the file with ImageDecoder on API 28 and later, or with Movie before,
 * notes the start time and asks for a redraw. onDraw draws the current frame and, while animating
 * holds, posts a DelayedTask after FRAME_DELAY. onDetachedFromWindow clears animating and stops
 * the drawable, so onDraw posts no more.
 */
package com.blogspot.fentaro.reminder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.events.DebugLog;
import app.reminder.DelayedTask;

import java.io.File;

/**
 * Plays a cached GIF banner: decodes the file (ImageDecoder from API 28, Movie before) and draws
 * its frames scaled to fit, asking for the next frame through DelayedTask while animating.
 */
public class GifView extends View {
    /** Milliseconds between two frames asked for. */
    public static final long FRAME_DELAY = 40L;
    /**
     * True only for an AnimatedImageDrawable or for a Movie with a positive duration.
     */
    public boolean animating;
    private Drawable gif;
    private Movie movie;
    private long start;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageUri(File file) {
        gif = null;
        movie = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            // A failed decode leaves gif null, so nothing is drawn and nothing is posted.
            animating = gif instanceof AnimatedImageDrawable;
            if (animating) {
                ((AnimatedImageDrawable) gif).start();
            }
        } else {
            movie = Movie.decodeFile(file.getPath());
            animating = movie != null && movie.duration() > 0;
        }
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = gif != null ? gif.getIntrinsicWidth() : movie != null ? movie.width() : 0;
        final int height = gif != null ? gif.getIntrinsicHeight() : movie != null ? movie.height() : 0;
        if (width < 1 || height < 1) {
            return;
        }
        // A 200×100 image in a 400×400 view gets min(2, 4) = 2. It is drawn 400×200 and moved down
        // (400 − 200) / 2 = 100 to centre it.
        final float scale = Math.min(getWidth() / (float) width, getHeight() / (float) height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        canvas.scale(scale, scale);
        if (gif != null) {
            gif.setBounds(0, 0, width, height);
            gif.draw(canvas);
        } else {
            final int duration = movie.duration();
            // With a 1000 ms duration and 2500 ms elapsed, the frame at 500 ms is shown, so
            // playback loops.
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
            movie.draw(canvas, 0, 0);
        }
        canvas.restore();
        if (animating) {
            postDelayed(new DelayedTask(this, 1), FRAME_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        if (gif instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) gif).stop();
        }
        super.onDetachedFromWindow();
    }
}
