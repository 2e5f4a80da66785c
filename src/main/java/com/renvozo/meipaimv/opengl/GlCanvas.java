/*
 * Binds the textured shader program and owns direct vertex and index buffers, then draws queued
 * TextureItems one after another. The constructor reads TextureShader's program handle and points
 * the position and texture-coordinate attributes into one interleaved vertex buffer, so
 * createProgram must already have run on the GL thread. Each frame, reset rewinds the buffers and
 * clears the batch, and drawBatch then issues one glDrawElements for each of
 * batchItems[0..batchCount), using that item's texture and alpha.
 */
package com.renvozo.meipaimv.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GlCanvas {
    private CameraMatrix camera;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private int programId;
    private int positionAttrLocation;
    private int texCoordAttrLocation;
    private int textureUniformLocation;
    private int alphaUniformLocation;
    private TextureItem[] batchItems;
    private int batchCount = 0;
    private int batchOffset = 0;
    public GlCanvas(CameraMatrix camera) {
        this.camera = camera;
        // 8080 bytes each, which is 2020 floats of vertex data (404 vertices of 5 floats) and 4040
        // short indices.
        final int vertexBytes = 8080;
        final int indexBytes = 8080;
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexBytes);
        // Buffers handed to GL as client arrays must be direct and in native byte order.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        ByteBuffer sbb = ByteBuffer.allocateDirect(indexBytes);
        sbb.order(ByteOrder.nativeOrder());
        indexBuffer = sbb.asShortBuffer();
        // The batch holds at most 100 items.
        batchItems = new TextureItem[100];
        final int program = TextureShader.getProgramHandle();
        bindProgram(program);
        // position attributes
        vertexBuffer.position(0);
        // The stride of 20 bytes is 5 floats per vertex: x, y, z, then u, v.
        GLES20.glVertexAttribPointer(positionAttrLocation, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        // texture coord attribute
        vertexBuffer.position(3);
        // An offset of 3 floats (12 bytes) skips x, y, z, so u and v are read from each 20-byte
        // vertex.
        GLES20.glVertexAttribPointer(texCoordAttrLocation, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        // enable position and textureCoord in shader
        GLES20.glEnableVertexAttribArray(positionAttrLocation);
        GLES20.glEnableVertexAttribArray(texCoordAttrLocation);
    }
    /**
     * Looks up locations by the names used in TextureShader's sources; a name the linked program
     * lacks returns -1.
     */
    private void bindProgram(int programId) {
        this.programId = programId;
        positionAttrLocation = GLES20.glGetAttribLocation(this.programId, "aPosition");
        texCoordAttrLocation = GLES20.glGetAttribLocation(this.programId, "aTexCoor");
        textureUniformLocation = GLES20.glGetUniformLocation(this.programId, "sTexture");
        alphaUniformLocation = GLES20.glGetUniformLocation(this.programId, "alpha");
        GLES20.glUseProgram(this.programId);
    }

    /**
     * Call at the start of each frame so the buffers and batch counters begin from zero again.
     */
    public void reset() {
        indexBuffer.position(0);
        vertexBuffer.position(0);
        batchCount = 0;
        batchOffset = 0;
    }

    public void drawBatch() {
        if (batchCount > 0) {
            indexBuffer.position(0);
            int totalIndex = 0;
            // All items share one index buffer laid out back to back; totalIndex tracks where each
            // item's indices start.
            for (int i = 0; i < batchCount; i++) {
                final TextureItem textureItem = batchItems[i];
                // Set the active texture unit to texture unit 0.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Bind the texture to this unit.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureItem.getTextureId());
                // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
                GLES20.glUniform1i(textureUniformLocation, 0);
                // Alpha is set per item; the fragment shader multiplies all four colour channels
                // by it.
                GLES20.glUniform1f(alphaUniformLocation, textureItem.getAlpha());
                final int count = textureItem.getIndices().length;
                // Example: with two items of 6 indices each, the first draws from index 0 and the
                // second from index 6.
                indexBuffer.position(totalIndex);
                // The indices are unsigned shorts, so each one must point at a vertex written into
                // vertexBuffer.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                totalIndex += count;
            }

        }
    }
}
