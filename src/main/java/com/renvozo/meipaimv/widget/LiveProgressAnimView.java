/*
 * Draws a horizontal strip of repeated tile bitmaps that slides to the right, moved by a
 * background thread about every 33 ms. Attaching with a measured width, or any size change, loads
 * the tile bitmap, sizes the offset array to cover the width and starts the thread. Detaching
 * stops the thread and recycles the bitmap. The thread and onDraw share the tiles array and the
 * scrollStep, tileWidth and viewWidth fields: the thread moves the offsets and calls
 * postInvalidate, and onDraw paints one bitmap at each offset. With SRC_ATOP, tiles show only
 * where the canvas already has pixels.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.R;

/**
 * 直播进度条动画
 *
 */
public class LiveProgressAnimView extends View implements Runnable {
    private Paint paint;
    private Bitmap tileBitmap;
    /**
     * One x offset per tile, tileWidth apart, starting one tile left of the view; the animation
     * thread writes it and onDraw reads it.
     */
    private TileOffset[] tiles;
    private Thread animThread;
    /**
     * Loop flag read by run(); it is cleared before an interrupt so the old loop stops.
     */
    private boolean running = false;

    /**
     * Pixels that every tile moves on each 33 ms tick.
     */
    private float scrollStep = 0;
    private int tileWidth = 0;
    private int viewWidth;


    public LiveProgressAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tiles = null;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * The bitmap is decoded only when it is absent or recycled, so repeated calls reuse it.
     */
    private void loadTiles() {
        try {
            if (tileBitmap == null || tileBitmap.isRecycled()) {
                tileBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_live_anim_tile);
                tileWidth = tileBitmap.getWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even when decoding throws; if tileBitmap is still null, the
            // array below is left as it was.
            viewWidth = getMeasuredWidth();
            // 根据宽度和tile宽度计算出需要的tile数目
            // 多出两个，一个用于滚动之后的重绘位置，另一个做临时位置
            int tileCount = (int) (Integer.valueOf(viewWidth).floatValue() / Integer.valueOf(tileWidth).floatValue() + 0.5f) + 2;

            // 计算出每次滚动的距离
            scrollStep = DisplayUtils.dpToPx(64f) * 33 / 1000;

            // The array is built once and rebuilt whenever a size change alters the tile count.
            if ((tiles == null || tiles.length != tileCount) && tileBitmap != null && !tileBitmap.isRecycled()) {
                tiles = new TileOffset[tileCount];
                // Starting one tile to the left keeps a spare tile off screen, so no gap opens at
                // the left edge as the strip slides right.
                int offsetX = -tileWidth;
                for (int i = 0; i < tileCount; i++) {
                    TileOffset tile = new TileOffset(offsetX);
                    tiles[i] = tile;
                    offsetX += tileWidth;
                }
            }
        }
    }

    private void recycleBitmap() {
        if (tileBitmap != null && !tileBitmap.isRecycled()) {
            tileBitmap.recycle();
        }
        tileBitmap = null;
    }

    /**
     * Replaces any earlier animation thread; the interrupt ends its sleep so its loop exits.
     */
    private void startThread() {
        if (animThread != null) {
            running = false;
            try {
                animThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        running = true;
        animThread = new Thread(this, "thread-LiveProgressAnimView");
        animThread.start();
    }

    private void stopThread() {
        running = false;
        if (animThread != null) {
            try {
                animThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the reference also fails the animThread != null check in run().
        animThread = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A width of 0 means no measure pass has run yet; onSizeChanged starts the animation once
        // a size arrives.
        if (getMeasuredWidth() > 0) {
            loadTiles();
            startThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopThread();
        // onDraw checks isRecycled, so any later draw skips the tiles.
        recycleBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tiles != null) {
            for (TileOffset tile : tiles) {
                if (tileBitmap != null && !tileBitmap.isRecycled()) {
                    canvas.drawBitmap(tileBitmap, tile.offsetX, 0, paint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Restarting here rebuilds the tile count and viewWidth for the new width before the
        // thread reads them.
        stopThread();
        loadTiles();
        startThread();
    }

    @Override
    public void run() {
        // An interrupt during sleep ends the loop, but the finally block still moves the tiles
        // one more time before the loop exits.
        while (running && animThread != null && !Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } finally {
                if (tiles != null) {
                    // 最后一个tile移出右侧时，整体后移一位，并在最左侧补上一个tile
                    if (tiles[tiles.length-1].offsetX >= viewWidth) {
                        for (int i=tiles.length-1; i>0; i--) {
                            tiles[i].offsetX = tiles[i-1].offsetX;
                        }
                        tiles[0].offsetX = tiles[1].offsetX - tileWidth;
                    }

                    for (TileOffset tile : tiles) {
                        tile.offsetX += scrollStep;
                    }
                }
                // postInvalidate is used because this loop runs off the UI thread.
                postInvalidate();
            }
        }
    }

    /**
     * Mutable x position of one tile, changed in place by the animation thread.
     */
    private static class TileOffset {
        public float offsetX;
        TileOffset(float offsetX) {
            this.offsetX = offsetX;
        }
    }

}
