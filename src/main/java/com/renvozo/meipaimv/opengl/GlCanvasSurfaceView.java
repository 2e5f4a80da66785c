/*
 * Hosts a translucent OpenGL ES 2.0 surface that redraws a GlCanvas either on request or
 * continuously, and spaces frames by a set interval. On surface creation it builds the shader
 * program, a new CameraMatrix and a GlCanvas, then calls onCanvasReady. On a size change it sets
 * the viewport and the camera frustum. Each frame it clears, turns on premultiplied-alpha
 * blending, resets the canvas, lets the subclass draw through drawCanvas and draws the batch. The
 * renderer callbacks run on GLSurfaceView's GL thread.
 */
package com.renvozo.meipaimv.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GlCanvasSurfaceView extends GLSurfaceView {
    private TextureIdManager textureIdManager;
    /**
     * The default is 1000/40 = 25 ms, about 40 frames per second.
     */
    private int frameIntervalMillis = (int) (1000L / 40L);
    private boolean npotSupported;
    private CanvasRenderer renderer;
    private GlCanvas canvas;
    private int surfaceWidth;
    private int surfaceHeight;
    private CameraMatrix camera;

    public GlCanvasSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        setupGl();
    }

    private void setupGl() {
        setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil; the
        // alpha bits go with the translucent holder format below.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        renderer = new CanvasRenderer();
        // GLSurfaceView accepts the client version and config chooser only before a renderer is
        // set, so this call must come after them.
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Puts this surface above an ordinary SurfaceView in the same window, while still behind
        // the window itself.
        setZOrderMediaOverlay(true);
        // Starts in when-dirty mode, so frames are drawn only on requestRender until continuous
        // rendering is turned on.
        setContinuousRendering(false);
        textureIdManager = new TextureIdManager();
    }

    private boolean checkNpotSupport() {
        // Needs a current GL context, which holds here because the only caller is
        // onSurfaceCreated.
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        boolean supported = extensions.contains("GL_OES_texture_npot");
        npotSupported = supported;
        return supported;
    }

    protected void onCanvasReady() {

    }

    public abstract void drawCanvas(GlCanvas canvas);

    public void setContinuousRendering(boolean enable) {
        setRenderMode(enable ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }


    public GlCanvas getCanvas() {
        return canvas;
    }

    public TextureIdManager getTextureIdManager() {
        return textureIdManager;
    }


    private class CanvasRenderer implements Renderer {
        private   float aspectRatio;
        private   float pixelScale;
        private   float pixelUnit;
        private long lastFrameTimeMillis;

        public void onDrawFrame(GL10 gl) {
            // While the view is not VISIBLE, this frame callback does no clearing or drawing.
            if (getVisibility() == VISIBLE) {
                long now = AnimationUtils.currentAnimationTimeMillis();
                // Example: with a 25 ms interval and 10 ms since the last frame, waitDelta is 15
                // and the GL thread sleeps 15 ms; a gap of 5 ms or less is not waited out.
                long waitDelta = frameIntervalMillis - (now - lastFrameTimeMillis);
                if (waitDelta > 5) {
                    try {
                        synchronized (this) {
                            // Object.wait needs this renderer's monitor, which is why the
                            // synchronized block is there.
                            wait(waitDelta);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The timestamp is taken after the wait, so the next interval counts from when
                // this frame starts drawing.
                lastFrameTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glEnable(GLES20.GL_BLEND);
                // ONE with ONE_MINUS_SRC_ALPHA blends premultiplied colour, which matches the
                // shader multiplying r, g and b by alpha.
                GLES20.glBlendFunc(
                        GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // Order matters: reset before the subclass draws and drawBatch after it, so each
                // frame draws only what it queued.
                canvas.reset();
                drawCanvas(canvas);
                canvas.drawBatch();
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // Width over height; for example 1080x1920 gives 0.5625, so the frustum spans x from
            // -0.5625 to 0.5625 and y from -1 to 1.
            aspectRatio = (float) width / (float) height;
            surfaceWidth = width;
            surfaceHeight = height;
            // 2/height converts pixels to units over the 2-unit vertical span; a height of 1920 px
            // gives about 0.00104 per pixel.
            pixelScale = 2.0F / (float) height;
            pixelUnit = pixelScale;
            // camera is assigned in onSurfaceCreated, which GLSurfaceView calls before the first
            // onSurfaceChanged.
            camera.setFrustum(-aspectRatio, aspectRatio, -1.0F, 1.0F, 1.0F, 110.0F);
            camera.setLookAt(0.0F, 0.0F, 100.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // The flag survives surface recreation, so once it is true the extension string is not
            // read again.
            if (!npotSupported) {
                checkNpotSupport();
            }

            // A fully transparent clear colour lets whatever is behind the translucent surface
            // show through.
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);

            // The program must exist before GlCanvas is built below, because its constructor reads
            // TextureShader.getProgramHandle.
            TextureShader.createProgram();
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            // The camera and canvas are rebuilt every time the surface is created, and the outer
            // field is replaced as well.
            CameraMatrix camera = new CameraMatrix();
            camera.init();
            GlCanvasSurfaceView.this.camera = camera;
            canvas = new GlCanvas(camera);
            // Zero makes waitDelta for the first frame negative, so that frame draws without
            // waiting.
            lastFrameTimeMillis = 0;
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            // Runs on the GL thread after the camera and canvas exist, so an override may make GL
            // calls.
            onCanvasReady();

        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void setFps(int fps) {
        if (fps > 0) {
            // Integer division: 60 fps gives 16 ms. Zero or negative values are ignored, and
            // values above 1000 give 0 ms, which removes the wait.
            this.frameIntervalMillis = 1000 / fps;
        }

    }
}
