/*
 * Compiles a vertex shader and a fragment shader and links them into a program. The result is the
 * program handle, or 0 on any failure, after the GL log has been written. The shader objects are
 * deleted before returning on every path, so callers keep only the program.
 */
package com.renvozo.meipaimv.opengl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Builds GL programs from shader source. Must run on the GL thread.
 */
final class ShaderUtils {

    private static final String TAG = "ShaderUtils";

    private ShaderUtils() {
    }

    /**
     * The linked program's handle, or 0 when a shader does not compile or the program does not
     * link (the GL log is written to the debug log).
     */
    static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Both are deleted even though one may be valid; deleting 0 is ignored by GL.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        // glCreateProgram returns 0 on failure; that 0 passes through to the caller unchanged.
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            // A failed link deletes the program and reports 0, as a failed compile does.
            if (status[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // Attached shaders are only flagged for deletion here and stay alive until the program is
        // deleted, so the linked program still works.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile deletes the shader and returns 0, which createProgram treats as
            // failure.
            if (compiled[0] == 0) {
                Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
