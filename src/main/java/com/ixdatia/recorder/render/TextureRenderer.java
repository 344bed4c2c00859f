/*
 * Renders camera frames with OpenGL ES 2.0 in two offscreen passes and one on-screen draw. setSize
 * compiles two programs from shader text read from the assets: slot 0 samples an external OES
 * texture and slot 1 a regular 2D texture. It also allocates two framebuffer-texture pairs.
 * computeViewport sets the 3:4 crop size that both offscreen passes use for their viewport and
 * pixel readback. drawFirstPass draws the external texture into framebuffer 0 and returns its
 * texture, which drawSecondPass or drawToScreen can then sample; all GL calls must run on the
 * thread whose context is current.
 */
package com.ixdatia.recorder.render;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.ixdatia.recorder.glutils.GlGeometry;
import com.ixdatia.recorder.glutils.AssetHelper;
import com.ixdatia.recorder.glutils.ShaderHelper;
import com.ixdatia.recorder.glutils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TextureRenderer {

    /**
     * Full-quad positions used unchanged by both offscreen passes; the constructor rewinds it to 0
     * because put advances the position past the data.
     */
    private final FloatBuffer vertexBuffer;
    /**
     * Rebuilt by setVertexCoords for drawToScreen; it stays null until that method runs, so
     * setVertexCoords must come before drawToScreen.
     */
    private FloatBuffer scaledVertexBuffer;

    /**
     * Filled by setTexCoords with crop-aware coordinates for drawFirstPass, which reads it without
     * a null check, so setTexCoords must run first.
     */
    private FloatBuffer texCoordBuffer;
    private final FloatBuffer defaultTexCoordBuffer;

    /**
     * textures[i] is the color attachment of framebuffers[i]; allocate creates both arrays
     * together and release nulls both together.
     */
    private int[] textures; // 纹理对象
    private int[] framebuffers; // 帧缓冲区对象
    private int[] oldFramebuffers; // 帧缓冲区对象

    /**
     * Slot 0 holds the OES program and slot 1 the 2D program; a program id of 0 marks the slot as
     * not yet compiled, and -1 stands for an unknown location until initProgram fills it.
     */
    private ArrayList<HashMap<String, Integer>> programInfos = new ArrayList<HashMap<String, Integer>>(2) {
        {
            for(int i = 0; i < 2; i++) {
                HashMap<String, Integer> ele = new HashMap<>();
                ele.put("program", 0);
                ele.put("aPosition", -1);
                ele.put("uTextureSample", -1);
                ele.put("aTexCoord", -1);
                add(ele);
            }
        }
    };

    /**
     * Last size accepted by setSize; a repeated call with the same size skips reallocation, and
     * release zeroes it so the next setSize rebuilds.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Output size from computeViewport, used for the offscreen viewports and for glReadPixels, so
     * a readback buffer needs width * height * 4 bytes.
     */
    private int width;
    private int height;
    /**
     * Fractional crop margins from computeViewport, passed to GlGeometry.getTextureCoords by
     * setTexCoords.
     */
    private float offsetX;
    private float offsetY;
    private final FloatBuffer flippedTexCoordBuffer;

    /**
     * These hold the shader source text returned by AssetHelper.readAssetText, which is handed
     * straight to ShaderHelper.createProgram.
     */
    private String vertexShaderPath;
    private String fragmentShaderPath;
    private String oesFragmentShaderPath;
    private Context context;
    /**
     * Set only at the end of setSize and cleared by release; drawFirstPass, drawToScreen and
     * drawSecondPass all test it.
     */
    private boolean initialized;

    public TextureRenderer() {
        vertexBuffer = ByteBuffer.allocateDirect(GlGeometry.VERTEX_COORDS.length * 4).
            order(ByteOrder.nativeOrder()).
            asFloatBuffer();

        vertexBuffer.put(GlGeometry.VERTEX_COORDS).position(0);

        defaultTexCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_COORDS.length * 4).
            order(ByteOrder.nativeOrder()).
            asFloatBuffer();

        defaultTexCoordBuffer.put(GlGeometry.TEXTURE_COORDS).position(0);

        flippedTexCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_COORDS.length * 4).
            order(ByteOrder.nativeOrder()).
            asFloatBuffer();

        // Rotation 0 with the flag that setTexCoords passes as flipY set to true and zero offsets;
        // drawSecondPass samples through these coordinates.
        float[] tempTexCoordBuffer = GlGeometry.getTextureCoords(0, false, true,
            0, 0);
        flippedTexCoordBuffer.put(tempTexCoordBuffer).position(0);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs setContext first, because the context is used to read the shader assets. The argument
     * size sets the texture storage, while the pass viewports use computeViewport's size.
     */
    public void setSize(int width, int height) {
        if (this.viewWidth != width || this.viewHeight != height) {
            vertexShaderPath = AssetHelper.readAssetText(context,
                "shader/td_camera_vshader");
            fragmentShaderPath = AssetHelper.readAssetText(context,
                "shader/td_camera_fshader");
            oesFragmentShaderPath = AssetHelper.readAssetText(context,
                "shader/td_camera_fshader_oes");
            // initProgram compiles a slot only while its id is still 0, so a resize recompiles
            // nothing and only reallocates the framebuffers.
            initProgram(oesFragmentShaderPath, programInfos.get(0));
            initProgram(fragmentShaderPath, programInfos.get(1));
            allocate(width, height);
            this.viewWidth = width;
            this.viewHeight = height;
            initialized = true;
        }
    }

    /**
     * Compiles and links the program, then caches its attribute and uniform locations by name. The
     * draw methods look these up per frame instead of querying GL again.
     */
    private void initProgram(String fragmentShaderPath, HashMap<String, Integer> programInfo) {
        if (programInfo.get("program") == 0) {
            int program = ShaderHelper.createProgram(vertexShaderPath,
                fragmentShaderPath);

            programInfo.put("program", program);
            int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            programInfo.put("aPosition", aPosition);
            int uTextureSample = GLES20.glGetUniformLocation(program, "uTextureSample");
            programInfo.put("uTextureSample", uTextureSample);
            int aTextureCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            programInfo.put("aTexCoord", aTextureCoord);
        }
    }

    /**
     * Crops the input to 3:4 and centres the crop. For 1080x1920, r=360 and curR=480, so
     * offsetX=(1-1440/1920)/2=0.125 and the size becomes 1080x1440. For 1080x1080, r=360 and
     * curR=270, so offsetY=(1-810/1080)/2=0.125 and the size becomes 810x1080.
     */
    public void computeViewport(int w, int h) {
        // Both divisions are integer divisions done before the float conversion, so w=1000 gives
        // r=333, not 333.33.
        float r = w / 3;
        float curR = h / 4;
        if (r == curR) {
            offsetX = 0;
            offsetY = 0;
            width = w;
            height = h;
        } else if (r < curR) {
            offsetX = (1 - r * 4 / h) / 2;
            offsetY = 0;
            width = w;
            height = (int) (r * 4);
        } else if (r > curR) {
            offsetX = 0;
            offsetY = (1 - curR * 3 / w) / 2;
            width = (int) (curR * 3);
            height = h;
        }
    }

    /**
     * Call after computeViewport, because the offsets it reads come from there; the rotation and
     * flip choose how the camera image maps onto the quad.
     */
    public void setTexCoords(int rotation, boolean flipY) {
        float[] texturePos = GlGeometry.getTextureCoords(rotation, true, flipY,
            offsetX, offsetY);
        Log.d("TDGLRender", "==========rotation: " + rotation +
            " flipVertical: " + flipY + " texturePos: " + Arrays.toString(texturePos));
        // Allocated once, at the length of the first coordinate array; later calls reuse it, so
        // the array length must not grow.
        if (texCoordBuffer == null) {
            texCoordBuffer = ByteBuffer.allocateDirect(texturePos.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        }

        // clear resets the position and limit before refilling, and position(0) leaves it ready
        // for glVertexAttribPointer.
        texCoordBuffer.clear();
        texCoordBuffer.put(texturePos).position(0);
    }

    /**
     * Only yFlip changes the result: each vertex y is multiplied by it, so -1 mirrors the quad
     * vertically and 1 keeps GlGeometry.VERTEX_COORDS as is.
     */
    public void setVertexCoords(int videoWidth,
                                int videoHeight,
                                int screenWidth,
                                int screenHeight,
                                float yFlip) {
        float[] vertexPos = new float[]{
            GlGeometry.VERTEX_COORDS[0], GlGeometry.VERTEX_COORDS[1] * yFlip,
            GlGeometry.VERTEX_COORDS[2], GlGeometry.VERTEX_COORDS[3] * yFlip,
            GlGeometry.VERTEX_COORDS[4], GlGeometry.VERTEX_COORDS[5] * yFlip,
            GlGeometry.VERTEX_COORDS[6], GlGeometry.VERTEX_COORDS[7] * yFlip,

        };

        if (scaledVertexBuffer == null) {
            scaledVertexBuffer = ByteBuffer.allocateDirect(vertexPos.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        }

        scaledVertexBuffer.clear();
        scaledVertexBuffer.put(vertexPos).position(0);
    }

    /**
     * Returns -2 before setSize has run, otherwise textures[0] holding the rendered frame; when
     * buf is non-null it also receives the frame as RGBA bytes.
     */
    public int drawFirstPass(int textureId, ByteBuffer buf) {
        if (framebuffers == null || !initialized) {
            return -2;
        }

        {
            // 现在要将Program绑定到你的上下文
            GLES20.glUseProgram(programInfos.get(0).get("program"));
            GlUtil.checkGlError("glUseProgram");

            // 把顶点坐标加载出来
            vertexBuffer.position(0);
            int aPosition = programInfos.get(0).get("aPosition");
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(aPosition);

            // 加载纹理坐标
            texCoordBuffer.position(0);
            int aTextureCoordinate = programInfos.get(0).get("aTexCoord");

            GLES20.glVertexAttribPointer(aTextureCoordinate,
                2,
                GLES20.GL_FLOAT,
                false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(aTextureCoordinate);

            // 激活纹理
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Camera output is an external OES texture, which is why this pass uses the OES
                // program in slot 0 rather than the 2D one.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId); // 绑定纹理
                GLES20.glUniform1i(programInfos.get(0).get("uTextureSample"), 0);
            }

            // Binding framebuffer 0 sends the draw into textures[0] instead of the screen; the
            // viewport must match the crop size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
            GlUtil.checkGlError("glBindFramebuffer");
            GLES20.glViewport(0, 0, width, height);

            // 绘制
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            if (buf != null) {
                // Reads from the bound offscreen framebuffer, so this has to come after
                // glDrawArrays and before the default framebuffer is restored below.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            }

            // 顶点结束之后，我们不需要再操作了，所以解绑顶点信息
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTextureCoordinate);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0); // 解绑纹理

            // Restores the default framebuffer and no program, so later drawing by other code is
            // not redirected.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glUseProgram(0);
        }

        return textures[0];
    }

    /**
     * Deletes the GL textures and framebuffers but keeps the compiled programs, so programInfos
     * stays valid for the next setSize.
     */
    public void release() {
        if (textures != null) {
            GLES20.glDeleteTextures(2, textures, 0);
            textures = null;
        }

        if (framebuffers != null){
            GLES20.glDeleteFramebuffers(2, framebuffers, 0);
            framebuffers = null;
        }

        if (oldFramebuffers != null){
            GLES20.glDeleteFramebuffers(1, oldFramebuffers, 0);
            oldFramebuffers = null;
        }

        // Zeroing the stored size forces the next setSize to reallocate even at the same
        // dimensions.
        viewWidth = 0;
        viewHeight = 0;
        initialized = false;
    }

    /**
     * Draws a 2D texture, such as the one drawFirstPass returns, into whatever framebuffer and
     * viewport the caller has bound. Returns -1 before setSize and 1 after drawing.
     */
    public int drawToScreen(int textureId) {
        if(!initialized) {
            return -1;
        }

        // No framebuffer or viewport is set here, so the caller's current target, usually the
        // window surface, receives the quad.
        GLES20.glUseProgram(programInfos.get(1).get("program"));

        // 把顶点坐标加载出来
        scaledVertexBuffer.position(0);
        int aPosition = programInfos.get(1).get("aPosition");
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT,
            false, 0, scaledVertexBuffer);
        GLES20.glEnableVertexAttribArray(aPosition);

        // 加载纹理坐标
        defaultTexCoordBuffer.position(0);

        int aTextureCoordinate = programInfos.get(1).get("aTexCoord");
        GLES20.glVertexAttribPointer(aTextureCoordinate,
            2,
            GLES20.GL_FLOAT,
            false, 0, defaultTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordinate);

        // 激活纹理
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId); // 绑定纹理
            GLES20.glUniform1i(programInfos.get(1).get("uTextureSample"), 0);
        }

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // 顶点结束之后，我们不需要再操作了，所以解绑顶点信息
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0); // 解绑纹理

        return 1;
    }

    /**
     * Samples a 2D texture into framebuffer 1 through the flipped coordinates and returns
     * textures[1]; buf, when given, receives width * height RGBA bytes.
     */
    public int drawSecondPass(int textureId, ByteBuffer buf) {
        if (framebuffers == null) {
            return -1;
        }

        // Passing textures[1] as textureId would sample the texture that is also being drawn into,
        // so the input should be another texture, such as textures[0].
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[1]);
        GLES20.glViewport(0, 0, width, height);

        // 现在要将Program绑定到你的上下文
        GLES20.glUseProgram(programInfos.get(1).get("program"));
        if (!initialized) {
            return -1;
        }

        // 把顶点坐标加载出来
        vertexBuffer.position(0);
        int aPosition = programInfos.get(1).get("aPosition");
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT,
            false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPosition);

        // 加载纹理坐标
        flippedTexCoordBuffer.position(0);

        int aTextureCoordinate = programInfos.get(1).get("aTexCoord");
        GLES20.glVertexAttribPointer(aTextureCoordinate,
            2,
            GLES20.GL_FLOAT,
            false, 0, flippedTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordinate);

        // 激活纹理
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId); // 绑定纹理
            GLES20.glUniform1i(programInfos.get(1).get("uTextureSample"), 0);

        }

        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (buf != null) {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        }

        // 顶点结束之后，我们不需要再操作了，所以解绑顶点信息
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0); // 解绑纹理

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The caller owns this id only until the next release or resize, which deletes it.
        return textures[1];
    }

    /**
     * release runs first so that any existing pair is freed, which leaves framebuffers null and
     * lets the block below always rebuild both pairs.
     */
    private void allocate(int width, int height) {
        release();

        if (framebuffers == null) {
            framebuffers = new int[2];
            textures = new int[2];

            GLES20.glGenFramebuffers(2, framebuffers, 0);
            GLES20.glGenTextures(2, textures, 0);

            setupTexture(textures[0], framebuffers[0], width, height);
            setupTexture(textures[1], framebuffers[1], width, height);
        }
    }

    /**
     * Gives the texture storage at the requested size and attaches it as framebuffer color
     * attachment 0. Linear min filtering is set because the default min filter uses mipmaps, and
     * without mipmaps the texture would be incomplete.
     */
    private void setupTexture(int texture, int framebuffer, int width, int height) {
        // 把名称与目标纹理绑定在一起
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        // A null data pointer reserves RGBA storage without uploading pixels; the passes fill it
        // later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
            width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // 放大的时候使用线性过滤
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // 缩小的时候使用线性过滤
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // 环绕，横向超出坐标时使用边界像素
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // 环绕，竖向超出坐标时使用边界像素
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The framebuffer must be bound before glFramebufferTexture2D, because that call attaches
        // to the currently bound framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, // 帧缓冲区用于读取和写入
            GLES20.GL_COLOR_ATTACHMENT0, // 附在颜色附件上
            GLES20.GL_TEXTURE_2D, // 贴图目标
            texture, // GL texture
            0); // Mipmap level

        // 解绑纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Returns the crop width from computeViewport, which callers need when sizing a readback
     * buffer for either pass.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
