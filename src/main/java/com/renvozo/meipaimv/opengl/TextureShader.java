/*
 * Builds the one textured shader program and keeps its handle statically, with -1 until
 * createProgram runs. The vertex shader passes positions straight to clip space and forwards the
 * texture coordinates. The fragment shader samples sTexture and multiplies all four channels by
 * alpha. createProgram must run on the GL thread with a current context.
 */
package com.renvozo.meipaimv.opengl;

public class TextureShader {
    /**
     * Static, so every canvas shares one handle; each new GL context needs createProgram to be
     * called again.
     */
    private static int programHandle = -1;


    public static void createProgram() {
        // The attribute and uniform names in these sources must match the strings that
        // GlCanvas.bindProgram looks up.
        programHandle = ShaderUtils.createProgram(
                "attribute vec3 aPosition;\n" +
                        "attribute vec2 aTexCoor;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main()\n" +
                        "{\n" +
                        "gl_Position = vec4(aPosition,1);\n" +
                        "vTextureCoord = aTexCoor;\n" +
                        "}\n"
                ,
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform float alpha;\n" +
                        "void main()\n" +
                        "{\n" +
                        "vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                        "textureColor.a = textureColor.a*alpha;\n"+
                        "textureColor.r = textureColor.r*alpha;\n"+
                        "textureColor.g = textureColor.g*alpha;\n"+
                        "textureColor.b = textureColor.b*alpha;\n"+
                        "gl_FragColor = textureColor;\n" +
                        "}\n"
        );
    }

    public static int getProgramHandle() {
        return programHandle;
    }
}
