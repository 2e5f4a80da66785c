/*
 * Carries one draw's texture id, alpha and triangle indices, which GlCanvas.drawBatch reads
 * through the getters.
 */
package com.renvozo.meipaimv.opengl;

public class TextureItem {
    private int textureId;
    private float alpha;
    private short[] indices;
    public int getTextureId(){
        return textureId;
    }
    public float getAlpha(){
        return alpha;
    }
    public short[] getIndices(){
        return indices;
    }
}
