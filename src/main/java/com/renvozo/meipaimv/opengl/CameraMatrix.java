package com.renvozo.meipaimv.opengl;

import android.opengl.Matrix;

/**
 * The camera of a GL scene: a projection matrix (perspective frustum) and a view matrix (where the
 * eye looks from and to).
 */
public class CameraMatrix {

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];

    /**
     * Both matrices start as identity.
     */
    public void init() {
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
    }

    public void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                          float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }
}
