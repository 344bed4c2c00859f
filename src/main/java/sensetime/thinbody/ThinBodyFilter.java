/*
 * Renders a 2D texture through offscreen framebuffers with OpenGL ES 2.0, optionally reading the
 * result back as RGBA bytes. setSize compiles the shader programs once and allocates three
 * texture-backed framebuffers; until then the render methods return -1. renderNormal copies the
 * input into the second target with the y-scale uniform held at 1.0, and renderThinBody draws into
 * the third with 180-rotated coordinates and y scaled by that uniform. drawWithVertices draws
 * green points into a caller's texture. release frees the framebuffers and textures, so setSize
 * must run again before rendering.
 */
package sensetime.thinbody;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import sensetime.glutils.GlErrorChecker;
import sensetime.glutils.GlVertexData;
import sensetime.glutils.ShaderProgram;

public class ThinBodyFilter {
  /**
   * Single framebuffer that drawWithVertices uses to render into caller-supplied textures; created
   * lazily and deleted by release.
   */
  private int[] framebufferIds;
  
  private boolean sizeReady;
  
  /**
   * Target size used for every viewport and glReadPixels; release zeroes it so the next setSize
   * reallocates even for an unchanged size.
   */
  private int width;
  
  private int height;
  
  /**
   * Crop-adjusted copy of the first eight vertex coordinates, overwritten in place by each
   * updateCrop call.
   */
  private FloatBuffer cropVertexBuffer;
  
  /**
   * Three framebuffers, each with the same-index entry of textures as its color attachment; index
   * 1 receives renderNormal output and index 2 renderThinBody output.
   */
  private int[] framebuffers;
  
  private int[] textures;
  
  private int solidProgram = 0;
  
  private int solidPositionLocation = -1;
  
  private int solidColorLocation = -1;
  
  private final FloatBuffer vertexBuffer;
  
  private final FloatBuffer texCoordBuffer;
  
  private final FloatBuffer texCoordBufferRot0;
  
  private final FloatBuffer texCoordBufferRot180;
  
  // Program handle and attribute/uniform locations for the external-texture pass (0) and the 2D pass (1).
  private ArrayList<HashMap<String, Integer>> programs = new ArrayList<HashMap<String, Integer>>(2) {
      {
        // A zero program and -1 locations mark an entry as not yet compiled; initProgram builds a
        // program only while the handle is still zero, so a resize never recompiles.
        for (int i = 0; i < 2; i++) {
          HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
          hashMap.put("program", Integer.valueOf(0));
          hashMap.put("position", Integer.valueOf(-1));
          hashMap.put("inputImageTexture", Integer.valueOf(-1));
          hashMap.put("inputTextureCoordinate", Integer.valueOf(-1));
          hashMap.put("uThinBodyOffset", Integer.valueOf(-1));
          add(hashMap);
        } 
      }
    };
  
  public ThinBodyFilter() {
    // glVertexAttribPointer reads from direct buffers in native byte order at four bytes per
    // float; position(0) rewinds after put so GL starts at the first value.
    this.vertexBuffer = ByteBuffer.allocateDirect((GlVertexData.VERTICES.length * 4)).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.vertexBuffer.put(GlVertexData.VERTICES).position(0);
    this.texCoordBuffer = ByteBuffer.allocateDirect((GlVertexData.TEXTURE_COORDS.length * 4)).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texCoordBuffer.put(GlVertexData.TEXTURE_COORDS).position(0);
    this.texCoordBufferRot0 = ByteBuffer.allocateDirect((GlVertexData.TEXTURE_COORDS.length * 4)).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texCoordBufferRot0.put(GlVertexData.getRotation(0, false, true)).position(0);
    this.texCoordBufferRot180 = ByteBuffer.allocateDirect((GlVertexData.TEXTURE_COORDS.length * 4)).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texCoordBufferRot180.put(GlVertexData.getRotation(180, true, true)).position(0);
  }
  
  public void setSize(int width, int height) {
    // A repeat call with the current size does nothing; a changed size rebuilds the targets.
    if (this.width != width || this.height != height) {
      initProgram("#extension GL_OES_EGL_image_external : require\n\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n\nuniform float uThinBodyOffset;\n \nvoid main()\n{\n\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}", this.programs.get(0));
      initProgram("precision mediump float;\nvarying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nuniform float uThinBodyOffset;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, vec2(textureCoordinate.x, textureCoordinate.y * uThinBodyOffset));\n}", this.programs.get(1));
      // allocateTargets calls release, which zeroes width and height and clears sizeReady, so
      // these fields must be set after it.
      allocateTargets(width, height);
      this.width = width;
      this.height = height;
      this.sizeReady = true;
    } 
  }
  
  private void initProgram(String fragmentShader, HashMap<String, Integer> programInfo) {
    if (programInfo.get("program").intValue() == 0) {
      int program = ShaderProgram.createProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nvarying vec2 textureCoordinate;\n\nvoid main()\n{\n\ttextureCoordinate = inputTextureCoordinate.xy;\n\tgl_Position = position;\n}", fragmentShader);
      programInfo.put("program", Integer.valueOf(program));
      programInfo.put("position", Integer.valueOf(GLES20.glGetAttribLocation(program, "position")));
      programInfo.put("inputImageTexture", Integer.valueOf(GLES20.glGetUniformLocation(program, "inputImageTexture")));
      programInfo.put("inputTextureCoordinate", Integer.valueOf(GLES20.glGetAttribLocation(program, "inputTextureCoordinate")));
      programInfo.put("uThinBodyOffset", Integer.valueOf(GLES20.glGetUniformLocation(program, "uThinBodyOffset")));
    } 
  }
  
  public void initSolidProgram() {
    String fragmentShader = "precision mediump float;\nuniform vec4 uColor;\nvoid main() {\n  gl_FragColor = uColor;\n}";
    // Each vertex is drawn as a 2-pixel point at its given clip-space position.
    String vertexShader = "attribute vec4 aPosition;\nvoid main() {\n  gl_PointSize = 2.0;  gl_Position = aPosition;\n}";
    this.solidProgram = ShaderProgram.createProgram(vertexShader, fragmentShader);
    this.solidPositionLocation = GLES20.glGetAttribLocation(this.solidProgram, "aPosition");
    this.solidColorLocation = GLES20.glGetUniformLocation(this.solidProgram, "uColor");
    if (this.framebufferIds == null) {
      this.framebufferIds = new int[1];
      GLES20.glGenFramebuffers(1, this.framebufferIds, 0);
    } 
  }
  
  public void updateCrop(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
    // With a 1000x1000 view and a 500x1000 image, the scale is min(2.0, 1.0) = 1.0, so the image
    // stays 500x1000 and the ratios below come out as 0.5 for width and 1.0 for height.
    float f = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
    imageWidth = Math.round(imageWidth * f);
    imageHeight = Math.round(imageHeight * f);
    f = (float) imageWidth / viewWidth;
    float f1 = (float) imageHeight / viewHeight;
    // Even entries are divided by the height ratio f1 and odd entries by the width ratio f; in the
    // example the even entries stay the same and the odd ones double. An image that fills the view
    // exactly leaves every vertex unchanged.
    float[] cropVertices = { GlVertexData.VERTICES[0] / f1, GlVertexData.VERTICES[1] / f, GlVertexData.VERTICES[2] / f1, GlVertexData.VERTICES[3] / f, GlVertexData.VERTICES[4] / f1, GlVertexData.VERTICES[5] / f, GlVertexData.VERTICES[6] / f1, GlVertexData.VERTICES[7] / f };
    if (this.cropVertexBuffer == null)
      this.cropVertexBuffer = ByteBuffer.allocateDirect(cropVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer(); 
    this.cropVertexBuffer.clear();
    this.cropVertexBuffer.put(cropVertices).position(0);
  }
  
  public void release() {
    if (this.textures != null) {
      GLES20.glDeleteTextures(3, this.textures, 0);
      this.textures = null;
    } 
    if (this.framebuffers != null) {
      GLES20.glDeleteFramebuffers(3, this.framebuffers, 0);
      this.framebuffers = null;
    } 
    if (this.framebufferIds != null) {
      GLES20.glDeleteFramebuffers(1, this.framebufferIds, 0);
      this.framebufferIds = null;
    } 
    this.width = 0;
    this.height = 0;
    this.sizeReady = false;
  }
  
  // Draws the given x/y pairs as points onto the texture.
  public void drawWithVertices(int textureId, float[] vertices) {
    // The first use compiles the solid program, which also creates the framebuffer; later calls
    // recreate the framebuffer if release deleted it.
    if (this.solidProgram == 0)
      initSolidProgram(); 
    else if (this.framebufferIds == null) {
      this.framebufferIds = new int[1];
      GLES20.glGenFramebuffers(1, this.framebufferIds, 0);
    } 
    GLES20.glUseProgram(this.solidProgram);
    GLES20.glUniform4f(this.solidColorLocation, 0.0F, 1.0F, 0.0F, 1.0F);
    FloatBuffer floatBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    floatBuffer.clear();
    floatBuffer.put(vertices).position(0);
    GLES20.glVertexAttribPointer(this.solidPositionLocation, 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
    GLES20.glEnableVertexAttribArray(this.solidPositionLocation);
    // The caller's texture becomes the color attachment, and the framebuffer is still bound when
    // the method returns.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[0]);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
    GlErrorChecker.checkGlError("glBindFramebuffer");
    // The viewport uses the setSize dimensions, which are zero before setSize or after release.
    GLES20.glViewport(0, 0, this.width, this.height);
    // vertices holds x/y pairs, so ten floats draw five points; an odd trailing value is dropped
    // by the integer division.
    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertices.length / 2);
    GLES20.glDisableVertexAttribArray(this.solidPositionLocation);
  }
  
  public int renderNormal(int textureId, ByteBuffer outputBuffer) {
    if (this.framebuffers == null)
      return -1; 
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[1]);
    GLES20.glViewport(0, 0, this.width, this.height);
    GLES20.glUseProgram(this.programs.get(1).get("program").intValue());
    if (!this.sizeReady)
      return -1; 
    this.vertexBuffer.position(0);
    int positionLocation = this.programs.get(1).get("position").intValue();
    GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(positionLocation);
    this.texCoordBufferRot0.position(0);
    int texCoordLocation = this.programs.get(1).get("inputTextureCoordinate").intValue();
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBufferRot0);
    GLES20.glEnableVertexAttribArray(texCoordLocation);
    int offsetLocation = this.programs.get(1).get("uThinBodyOffset").intValue();
    // renderThinBody reuses the value stored in the shared program when given 0, so the current
    // value is saved here, forced to 1.0 for an unscaled copy, and written back after the draw.
    float[] savedOffset = new float[1];
    GLES20.glGetUniformfv(this.programs.get(1).get("program").intValue(), offsetLocation, savedOffset, 0);
    GLES20.glUniform1f(offsetLocation, 1.0F);
    // With -1, the draw samples whatever 2D texture unit 0 already holds.
    if (textureId != -1) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
      GLES20.glUniform1i(this.programs.get(1).get("inputImageTexture").intValue(), 0);
    } 
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    GLES20.glUniform1f(offsetLocation, savedOffset[0]);
    // outputBuffer needs width * height * 4 bytes, e.g. 3,686,400 for 1280x720.
    if (outputBuffer != null)
      GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, outputBuffer); 
    GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    return this.textures[1];
  }
  
  public int renderThinBody(int textureId, ByteBuffer outputBuffer, float thinBodyOffset) {
    if (this.framebuffers == null)
      return -1; 
    // This is the same pass as renderNormal, but it draws into framebuffers[2] and leaves the
    // offset uniform as set.
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[2]);
    GLES20.glViewport(0, 0, this.width, this.height);
    GLES20.glUseProgram(this.programs.get(1).get("program").intValue());
    if (!this.sizeReady)
      return -1; 
    this.vertexBuffer.position(0);
    int positionLocation = this.programs.get(1).get("position").intValue();
    GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
    GLES20.glEnableVertexAttribArray(positionLocation);
    this.texCoordBufferRot180.position(0);
    int texCoordLocation = this.programs.get(1).get("inputTextureCoordinate").intValue();
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBufferRot180);
    GLES20.glEnableVertexAttribArray(texCoordLocation);
    // An offset of exactly 0 keeps the program's current value, and uniforms start at 0 after
    // linking. An offset of 0.8 stretches texture y from 0 to 0.8 over the whole target.
    if (!floatsEqual(thinBodyOffset, 0.0F))
      GLES20.glUniform1f(this.programs.get(1).get("uThinBodyOffset").intValue(), thinBodyOffset); 
    if (textureId != -1) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
      GLES20.glUniform1i(this.programs.get(1).get("inputImageTexture").intValue(), 0);
    } 
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    if (outputBuffer != null)
      GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, outputBuffer); 
    GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    return this.textures[2];
  }
  
  private void allocateTargets(int width, int height) {
    // release also deletes the drawWithVertices framebuffer and leaves framebuffers null, so the
    // block below always allocates a fresh set of three.
    release();
    if (this.framebuffers == null) {
      this.framebuffers = new int[3];
      this.textures = new int[3];
      GLES20.glGenFramebuffers(3, this.framebuffers, 0);
      GLES20.glGenTextures(3, this.textures, 0);
      attachTexture(this.textures[0], this.framebuffers[0], width, height);
      attachTexture(this.textures[1], this.framebuffers[1], width, height);
      attachTexture(this.textures[2], this.framebuffers[2], width, height);
    } 
  }
  
  private void attachTexture(int texture, int framebuffer, int width, int height) {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    // Clamp-to-edge wrapping with non-mipmapped filters keeps the texture complete in OpenGL ES
    // 2.0 when width or height is not a power of two.
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }
  
  // Exact comparison: true only when the difference is zero.
  public static boolean floatsEqual(float a, float b) {
    // NaN in either argument makes this false, while 0.0 and -0.0 compare equal.
    return (Math.abs(a - b) <= 0.0F);
  }
}
