/*
 * Draws the two emulated screens, the loading and lock overlays, the on-screen controls and the
 * status icons with OpenGL ES 2.0 for an NDSGlView, reading and writing that view's shared state
 * through its static accessors. onSurfaceCreated builds the shader programs, textures, optional
 * framebuffer and one vertex buffer. onSurfaceChanged then fills the full-screen quads and creates
 * the ScreenLayoutManager, and the next onDrawFrame that finds needsRedraw set rebuilds the screen
 * quads and touch bounds through updateVertices. Each frame hands keys and touch to native code,
 * and the status word it returns chooses between drawing the game screens and the loading or lock
 * overlays. The vertex buffer keeps 24 positions from byte 0 and their 24 texture coordinates from
 * byte 2112, so draw offsets 0, 6 and 12 select the main screen, the sub screen and the
 * full-screen quad.
 */
package com.selnoto.emu.freends;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.selnoto.emu.freends.data.ColorVector;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.ShaderPrograms;
import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.emu.freends.ui.keymap.VirtualController;
import com.selnoto.free.dsemulator.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class NdsRenderer implements GLSurfaceView.Renderer
{
    /**
     * Loading level seen on the previous frame; onDrawFrame compares it with the current one to
     * spot the frame where loading ends.
     */
    private int lastLoadingLevel;
    /**
     * Filter shader, created only when ShaderPrograms.isScalingFilter accepts the current filter.
     * Filters 2 and 3 use it to render into the framebuffer, and filter 4 uses it directly while
     * the menu is closed.
     */
    private int altProgram;
    /**
     * Program restored after every overlay draw and used for ordinary screen drawing; it holds
     * either copyProgram or grayProgram.
     */
    private int activeProgram;
    private int copyProgram;
    private int grayProgram;
    private int fadeProgram;
    private int matrixProgram;
    private int screenTexA;
    private int screenTexB;
    /**
     * Set when the layout, swap setting or surface size changes; onDrawFrame clears it and calls
     * updateVertices once before drawing.
     */
    private boolean needsRedraw;
    private int loadingTexture;
    private int loadingBgTexture;
    /**
     * Rotation in degrees shared by three users: the loading spinner and the saving icon subtract
     * 2 per frame, and the fast-forward pulse adds 0.05 and feeds its sine into alpha.
     */
    private float spinAngle;
    /**
     * True when the main and sub screens trade places; it only becomes true if the current layout
     * supports swapping.
     */
    private boolean isFlipped;
    private int pointerTexture;
    private int progressTexture;
    private int viewWidth;
    private int viewHeight;
    private int savingTexture;
    private int ffwdTexture;
    private int hingeTexture;
    /**
     * System time in milliseconds after which the saving icon stops showing, set 2000 ms after
     * native code reports a save.
     */
    private long spinnerEndTime;
    private boolean spinnerActive;
    private ScreenLayoutManager layout;
    /**
     * Buffer of 4224 bytes with positions in the first half and texture coordinates from byte
     * 2112, so the texture coordinate of vertex i sits 2112 bytes after its position.
     */
    private int vertexBuffer;
    private int alphaUniformLoc;
    private int matrixAlphaLoc;
    private int matrixLoc;
    final NDSGlView view;
    private int positionLoc;
    private int texCoordLoc;
    /**
     * Scratch 4x4 matrix that every rotated or scaled overlay draw resets to identity and rebuilds
     * before uploading.
     */
    private float[] mvpMatrix;
    private int fboTexture;
    private int fbo;
    /**
     * True when the layout shows the sub screen, which enables the second quad (vertices 6 to 11)
     * and the second texture in every drawing path.
     */
    private boolean useSecondPass;
    private boolean frameBusy;
    private final String plainVertexShader = "attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n";
    private final String matrixVertexShader = "attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nuniform mat4 uMatrixMvPr;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0) * uMatrixMvPr;\n  vTextureCoord = aTextureCoord;\n}\n";
    private final String copyFragmentShader = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    private final String grayFragmentShader = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  vec3 col = texture2D(sTexture, vTextureCoord).xyz ;\n  float Y = dot(vec3(0.299, 0.587, 0.114), col);\n  vec3 sc = vec3(0.191, -0.054, -0.221);\n  col = sc + Y;\n  col = col * 0.4;\n  gl_FragColor.rgb = col;\n}\n";
    private final String alphaFragmentShader = "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform float ufAlpha;\nuniform sampler2D sTexture;\nvoid main() {\n  vec4 col = texture2D(sTexture, vTextureCoord);\n  gl_FragColor = vec4(col.rgb, col.a*ufAlpha);\n}\n";
    
    public NdsRenderer(final NDSGlView viewArg) {
        this.lastLoadingLevel = 0;
        this.mvpMatrix = new float[16];
        this.isFlipped = false;
        this.frameBusy = false;
        this.spinnerActive = false;
        this.view = viewArg;
    }
    
    /**
     * Calls glGetError until it returns GL_NO_ERROR, so every error flag queued up to this point
     * is cleared.
     */
    private void checkGlError(final String op) {
        int error;
        do {
            error = GLES20.glGetError();
        } while (error != GLES20.GL_NO_ERROR);
    }
    
    private void uploadTexCoords(final boolean b) {
        // 192 bytes hold 48 floats, which is one u,v pair for each of the 24 vertices.
        final FloatBuffer buffer = ByteBuffer.allocateDirect(192).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The first two quads sample v from 0 to 0.75, the top 192 rows of a 256-row texture, or
        // of the 512x384 region inside the 512x512 framebuffer texture. The third quad, used by
        // the overlays, samples the whole texture, and the fourth lists the same corners in a
        // different order.
        buffer.put(new float[] { 0.0f, 0.0f, 0.0f, 0.75f, 1.0f, 0.75f, 0.0f, 0.0f, 1.0f, 0.75f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.75f, 1.0f, 0.75f, 0.0f, 0.0f, 1.0f, 0.75f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.75f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.75f, 1.0f, 0.0f, 1.0f, 0.75f });
        buffer.flip();
        // Writes into the second half of the currently bound array buffer, so the vertex buffer
        // must be bound before this runs.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 2112, 192, buffer);
    }
    
    private final void updateVertices() {
        // In landscape the view's rotation state becomes the layout; in portrait layout 2 is
        // forced.
        if (this.viewWidth >= this.viewHeight) {
            NDSGlView.setScreenLayoutValue(this.view, NDSGlView.rotationStateOf(this.view));
        }
        else {
            NDSGlView.setScreenLayoutValue(this.view, 2);
        }
        // The touch controller switches to its layout 2 page exactly when layout 2 is active.
        NDSGlView.touchInputOf(this.view).setPage(NDSGlView.screenLayoutValueOf(this.view) == 2);
        final FloatBuffer buffer = ByteBuffer.allocateDirect(96).order(ByteOrder.nativeOrder()).asFloatBuffer();
        NDSGlView.buttonInputOf(this.view).initialize(NDSGlView.contextOf(this.view), 1440, 3552, this.viewWidth, this.viewHeight);
        // The layout manager must receive the mode before getViewport and getScreenRects are read
        // below, because both depend on it.
        this.layout.setModeWithRefresh(NDSGlView.screenLayoutValueOf(this.view), true);
        NDSGlView.touchInputOf(this.view).init(NDSGlView.contextOf(this.view), 192, 2304, this.viewWidth, this.viewHeight, this.layout.getViewport());
        NDSGlView.touchInputOf(this.view).setToggleState(NDSGlView.getAutoFireMask());
        final ColorVector rects = this.layout.getScreenRects();
        this.useSecondPass = rects.showSubScreen;
        final boolean swappable = ScreenLayoutManager.supportsSwap(NDSGlView.screenLayoutValueOf(this.view));
        boolean isFlipped;
        // The saved swap preference is honoured only for layouts that
        // ScreenLayoutManager.supportsSwap accepts; every other layout draws unswapped.
        if (swappable) {
            isFlipped = EmulatorSettings.isScreenSwapped(NDSGlView.contextOf(this.view));
        }
        else {
            isFlipped = false;
        }
        this.isFlipped = isFlipped;
        // the touch area follows whichever screen is shown where the sub screen normally is
        float left;
        float right;
        float bottom;
        float top;
        if (this.isFlipped) {
            left = rects.mainLeft;
            right = rects.mainRight;
            bottom = rects.mainBottom;
            top = rects.mainTop;
        }
        else {
            left = rects.subLeft;
            right = rects.subRight;
            bottom = rects.subBottom;
            top = rects.subTop;
        }
        // Converts normalized device coordinates (-1 to 1) to pixels with y measured down from the
        // top. For example, with a 1920-pixel-high view, top 0.0 and bottom -1.0 give y = 1920 -
        // 960 = 960 and height = 1920 - 0 - 960 = 960, the lower half.
        final int x = (int)((1.0f + left) * 0.5f * this.viewWidth);
        final int y = this.viewHeight - (int)((1.0f + top) * 0.5f * this.viewHeight);
        final int width = (int)((1.0f + right) * 0.5f * this.viewWidth) - x;
        final int height = this.viewHeight - (int)((1.0f + bottom) * 0.5f * this.viewHeight) - y;
        NDSGlView.touchInputOf(this.view).setBounds(x, y, width, height);
        // Two quads of six vertices (two triangles each) as x,y pairs: vertices 0 to 5 cover the
        // main screen and vertices 6 to 11 cover the sub screen, matching the draw offsets 0 and 6
        // used in onDrawFrame.
        final float[] data = new float[24];
        data[0] = rects.mainLeft;
        data[1] = rects.mainTop;
        data[2] = rects.mainLeft;
        data[3] = rects.mainBottom;
        data[4] = rects.mainRight;
        data[5] = rects.mainBottom;
        data[6] = rects.mainLeft;
        data[7] = rects.mainTop;
        data[8] = rects.mainRight;
        data[9] = rects.mainBottom;
        data[10] = rects.mainRight;
        data[11] = rects.mainTop;
        data[12] = rects.subLeft;
        data[13] = rects.subTop;
        data[14] = rects.subLeft;
        data[15] = rects.subBottom;
        data[16] = rects.subRight;
        data[17] = rects.subBottom;
        data[18] = rects.subLeft;
        data[19] = rects.subTop;
        data[20] = rects.subRight;
        data[21] = rects.subBottom;
        data[22] = rects.subRight;
        data[23] = rects.subTop;
        buffer.put(data);
        buffer.flip();
        // Overwrites only the first 96 bytes, the positions of vertices 0 to 11, and leaves the
        // full-screen quads from onSurfaceChanged in place.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, 96, buffer);
    }
    
    /**
     * Modes 0 to 4 set both the rotation state and the layout value and schedule updateVertices
     * for the next frame; any other value changes nothing but frameBusy.
     */
    public void setLayoutMode(final int mode) {
        boolean vertical = true;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                NDSGlView.setRotationState(this.view, mode);
                NDSGlView.setScreenLayoutValue(this.view, mode);
                this.needsRedraw = true;
                final VirtualController controller = NDSGlView.touchInputOf(this.view);
                // Only mode 2 selects the vertical controller page, which matches the rule in
                // updateVertices.
                if (mode != 2) {
                    vertical = false;
                }
                controller.setPage(vertical);
                break;
            }
        }
        this.frameBusy = false;
    }
    
    public void setScreenSwapped(final boolean swapped) {
        // Only persists the preference; isFlipped changes when the next frame's updateVertices
        // reads it back.
        EmulatorSettings.saveScreenSwap(NDSGlView.contextOf(this.view), swapped);
        this.needsRedraw = true;
    }
    
    public boolean isFlipped() {
        return this.isFlipped;
    }
    
    /**
     * The gray program turns each pixel into luminance Y plus a fixed tint and scales it by 0.4.
     * For example, white gives (1.191, 0.946, 0.779) * 0.4, about (0.48, 0.38, 0.31), a dimmed
     * sepia.
     */
    public void useGrayProgram() {
        this.activeProgram = this.grayProgram;
    }
    
    public void useCopyProgram() {
        this.activeProgram = this.copyProgram;
    }
    
    /**
     * Dims the screens by switching to the gray program, and turns off the orientation listener if
     * it is running.
     */
    public void onPause() {
        this.activeProgram = this.grayProgram;
        if (NDSGlView.isOrientationEnabled(this.view)) {
            NDSGlView.orientationListenerOf(this.view).disable();
            NDSGlView.setOrientationEnabled(this.view, false);
        }
    }
    
    public void onIdle() {
    }
    
    /**
     * Restarts the frame-timing counters, returns to the copy program and resets the spinner
     * angle. It issues GL calls, so the GL context must be current on the calling thread.
     */
    public void resetAnimation() {
        NDSGlView.setLastTime(this.view, SystemClock.uptimeMillis());
        NDSGlView.setFrameCount(this.view, 0L);
        NDSGlView.setPendingTime(this.view, 0L);
        NDSGlView.setFps(this.view, 0.0f);
        this.activeProgram = this.copyProgram;
        this.spinAngle = 0.0f;
        short filter = GLES20.GL_NEAREST;
        // Filters 1 and 4 magnify with linear sampling and all others with nearest; unlike
        // onSurfaceCreated, only the magnification filter is updated here.
        if (EmulatorSettings.filter == 1 || EmulatorSettings.filter == 4) {
            filter = GLES20.GL_LINEAR;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.screenTexA);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.screenTexB);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
    
    @Override
    public void onDrawFrame(final GL10 gl10) {
        NDSGlView.incrementFrameCount(this.view);
        // The flag is cleared before updateVertices so one request causes exactly one rebuild.
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.updateVertices();
            if (NDSGlView.isMenuOpen(this.view)) {
                NDSGlView.buttonInputOf(this.view).show();
            }
        }
        NDSGlView.touchInputOf(this.view).updateStick();
        if (NDSGlView.isControllerReady(this.view) && NDSGlView.gamepadControllerOf(this.view) != null) {
            this.view.pollController();
        }
        // low 16 bits: loading level, bits 16-23: loading progress, bit 30: saving, bit 31: status flag
        final int status = NLoadJNI.mwuprklcjao(NDSGlView.keysOf(this.view), NDSGlView.touchPointOf(this.view), NDSGlView.getAutoFireMask());
        // For example, a status of 0x00320005 gives loading level 5 and progress 0x32 = 50.
        final int loadingLevel = status & 0xFFFF;
        NDSGlView.setNativeLocked(this.view, (status & Integer.MIN_VALUE) != 0x0);
        // Each report restarts the 2-second window, so saves reported back to back keep the icon
        // up.
        if ((status & 0x40000000) != 0x0) {
            this.spinnerActive = true;
            this.spinnerEndTime = System.currentTimeMillis() + 2000L;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Level 0 means normal play: the game screens are drawn and the orientation listener is
        // turned off.
        if (loadingLevel == 0) {
            if (NDSGlView.isOrientationEnabled(this.view)) {
                NDSGlView.orientationListenerOf(this.view).disable();
                NDSGlView.setOrientationEnabled(this.view, false);
            }
            // lastLoadingLevel holds the previous frame's level, so collection runs once, on
            // the first frame after loading ends.
            if (this.lastLoadingLevel != loadingLevel) {
                System.gc();
            }
            GLES20.glDisable(GLES20.GL_BLEND);
            // The framebuffer is reused for both screens, so the main quad must be drawn from it
            // before the second pass renders the sub screen into it.
            if (EmulatorSettings.filter == 2 || EmulatorSettings.filter == 3) {
                // filters 2 and 3 render each screen into the framebuffer first
                GLES20.glUseProgram(this.altProgram);
                // 512x384 is twice 256x192 and fills the region that the 0 to 0.75 texture
                // coordinates sample from the 512x512 framebuffer texture.
                GLES20.glViewport(0, 0, 512, 384);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.fbo);
                // If the framebuffer is incomplete, nothing is rendered into it, but its texture
                // is still drawn.
                if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    // The second argument is 1 here when flipped and 0 otherwise, and the opposite
                    // for screenTexB below, so the two textures always receive different indices.
                    if (this.isFlipped) {
                        NLoadJNI.brlfqejzpcwkws(this.screenTexA, 1);
                    }
                    else {
                        NLoadJNI.brlfqejzpcwkws(this.screenTexA, 0);
                    }
                }
                // The default framebuffer and the full view size must be restored before drawing
                // to the screen.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                GLES20.glUseProgram(this.activeProgram);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.fboTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
                if (this.useSecondPass) {
                    GLES20.glUseProgram(this.altProgram);
                    GLES20.glViewport(0, 0, 512, 384);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.fbo);
                    if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
                        if (this.isFlipped) {
                            NLoadJNI.brlfqejzpcwkws(this.screenTexB, 0);
                        }
                        else {
                            NLoadJNI.brlfqejzpcwkws(this.screenTexB, 1);
                        }
                    }
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    GLES20.glUseProgram(this.activeProgram);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.fboTexture);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 6, 6);
                }
            }
            else if (EmulatorSettings.filter == 4 && !NDSGlView.isMenuOpen(this.view)) {
                GLES20.glUseProgram(this.altProgram);
                if (this.useSecondPass) {
                    // A second texture id of 0 is passed when the sub screen is hidden.
                    NLoadJNI.zkzlohibukb(this.screenTexA, this.screenTexB, this.isFlipped);
                }
                else {
                    NLoadJNI.zkzlohibukb(this.screenTexA, 0, this.isFlipped);
                }
            }
            else {
                GLES20.glUseProgram(this.activeProgram);
                if (this.useSecondPass) {
                    NLoadJNI.zkzlohibukb(this.screenTexA, this.screenTexB, this.isFlipped);
                }
                else {
                    NLoadJNI.zkzlohibukb(this.screenTexA, 0, this.isFlipped);
                }
            }
        }
        // Updated on every frame, including loading frames, so the comparison above always uses
        // the previous frame's level.
        this.lastLoadingLevel = loadingLevel;
        if (loadingLevel > 0) {
            GLES20.glUseProgram(this.matrixProgram);
            GLES20.glEnable(GLES20.GL_BLEND);
            // Overlay opacity grows with the level: level 5 gives 0.5 and level 10 gives 1.0.
            final float alpha = loadingLevel / 10.0f;
            float aspectScale;
            if (this.viewWidth >= this.viewHeight) {
                // Scales the shorter axis so the quad stays square in pixels. For example, on
                // 1920x1080, x scale is 0.4 * 1080 / 1920 = 0.225, and 0.225 * 960 = 216 pixels
                // equals 0.4 * 540 = 216 pixels.
                aspectScale = 0.4f * ((float)this.viewHeight / this.viewWidth);
            }
            else {
                aspectScale = 0.4f * ((float)this.viewWidth / this.viewHeight);
            }
            GLES20.glUniform1f(this.matrixAlphaLoc, alpha);
            // Progress counts 3.6 degrees per unit, so progress 50 gives a 180 degree sweep and 6
            // segments at 0, 30, ..., 150 degrees, with the pointer drawn at 180.
            final float sweep = 3.6f * (status >>> 16 & 0xFF);
            final int steps = (int)(sweep / 30.0f);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.progressTexture);
            // Each segment reuses the full-screen quad (vertices 12 to 17), rotated in 30 degree
            // steps and scaled to the square overlay size.
            for (int i = 0; i < steps; ++i) {
                Matrix.setIdentityM(this.mvpMatrix, 0);
                Matrix.rotateM(this.mvpMatrix, 0, (float)(i * 30), 0.0f, 0.0f, 1.0f);
                if (this.viewWidth >= this.viewHeight) {
                    Matrix.scaleM(this.mvpMatrix, 0, aspectScale, 0.4f, 1.0f);
                }
                else {
                    Matrix.scaleM(this.mvpMatrix, 0, 0.4f, aspectScale, 1.0f);
                }
                GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
            }
            Matrix.setIdentityM(this.mvpMatrix, 0);
            Matrix.rotateM(this.mvpMatrix, 0, sweep, 0.0f, 0.0f, 1.0f);
            if (this.viewWidth >= this.viewHeight) {
                Matrix.scaleM(this.mvpMatrix, 0, aspectScale, 0.4f, 1.0f);
            }
            else {
                Matrix.scaleM(this.mvpMatrix, 0, 0.4f, aspectScale, 1.0f);
            }
            GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.pointerTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
            Matrix.setIdentityM(this.mvpMatrix, 0);
            // The background turns by the difference between the view's rotation degrees and its
            // display rotation.
            Matrix.rotateM(this.mvpMatrix, 0, (float)NDSGlView.rotationDegreesOf(this.view) - NDSGlView.displayRotationOf(this.view), 0.0f, 0.0f, 1.0f);
            if (this.viewWidth >= this.viewHeight) {
                Matrix.scaleM(this.mvpMatrix, 0, aspectScale, 0.4f, 1.0f);
            }
            else {
                Matrix.scaleM(this.mvpMatrix, 0, 0.4f, aspectScale, 1.0f);
            }
            GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.loadingBgTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
            Matrix.setIdentityM(this.mvpMatrix, 0);
            Matrix.rotateM(this.mvpMatrix, 0, this.spinAngle, 0.0f, 0.0f, 1.0f);
            if (this.viewWidth >= this.viewHeight) {
                Matrix.scaleM(this.mvpMatrix, 0, aspectScale, 0.4f, 1.0f);
            }
            else {
                Matrix.scaleM(this.mvpMatrix, 0, 0.4f, aspectScale, 1.0f);
            }
            // The angle changes after the matrix is built, so this frame uses the old angle and
            // the spinner turns 2 degrees per frame.
            this.spinAngle -= 2.0f;
            GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.loadingTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
            GLES20.glUseProgram(this.activeProgram);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        else if (NDSGlView.isNativeLocked(this.view)) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(this.matrixProgram);
            GLES20.glEnable(GLES20.GL_BLEND);
            Matrix.setIdentityM(this.mvpMatrix, 0);
            if (this.viewWidth >= this.viewHeight) {
                Matrix.scaleM(this.mvpMatrix, 0, 0.4f * ((float)this.viewHeight / this.viewWidth), 0.4f, 1.0f);
            }
            else {
                Matrix.scaleM(this.mvpMatrix, 0, 0.4f, 0.4f * ((float)this.viewWidth / this.viewHeight), 1.0f);
            }
            GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.hingeTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
            GLES20.glUseProgram(this.activeProgram);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        else if (EmulatorSettings.controllerAlpha > 0.0f && !NDSGlView.isUseAltInput(this.view)) {
            GLES20.glUseProgram(this.fadeProgram);
            NDSGlView.touchInputOf(this.view).draw(24, NDSGlView.frameCountOf(this.view));
            GLES20.glUseProgram(this.activeProgram);
        }
        if (NDSGlView.isMenuOpen(this.view)) {
            GLES20.glUseProgram(this.matrixProgram);
            NDSGlView.buttonInputOf(this.view).draw(this.mvpMatrix, this.matrixLoc, this.matrixAlphaLoc, 180);
            GLES20.glUseProgram(this.activeProgram);
        }
        // ufAlpha keeps its value inside the fade program, so it is only re-uploaded when the view
        // asks for it; an open menu fixes it at 0.2.
        if (NDSGlView.needsRedrawOf(this.view)) {
            if (EmulatorSettings.controllerAlpha > 0.2f) {
                GLES20.glUseProgram(this.fadeProgram);
                float controlsAlpha;
                if (NDSGlView.isMenuOpen(this.view)) {
                    controlsAlpha = 0.2f;
                }
                else {
                    controlsAlpha = EmulatorSettings.controllerAlpha;
                }
                GLES20.glUniform1f(this.alphaUniformLoc, controlsAlpha);
            }
            NDSGlView.setNeedsRedraw(this.view, false);
        }
        if (this.spinnerActive) {
            if (System.currentTimeMillis() < this.spinnerEndTime) {
                int iconSize;
                // The icon edge is one tenth of the shorter side, and the viewport sits centred 8
                // pixels below the top. For example, 1080x1920 gives a 108-pixel square at x =
                // 486, y = 1920 - 116 = 1804.
                if (this.viewWidth < this.viewHeight) {
                    iconSize = this.viewWidth / 10;
                }
                else {
                    iconSize = this.viewHeight / 10;
                }
                GLES20.glViewport((this.viewWidth - iconSize) / 2, this.viewHeight - (iconSize + 8), iconSize, iconSize);
                GLES20.glUseProgram(this.matrixProgram);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glUniform1f(this.matrixAlphaLoc, 1.0f);
                Matrix.setIdentityM(this.mvpMatrix, 0);
                Matrix.rotateM(this.mvpMatrix, 0, this.spinAngle, 0.0f, 0.0f, 1.0f);
                this.spinAngle -= 2.0f;
                GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.savingTexture);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
                GLES20.glUseProgram(this.activeProgram);
                GLES20.glDisable(GLES20.GL_BLEND);
                // The full viewport must be restored, because the next frame's screen drawing
                // assumes it.
                GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            }
            else {
                this.spinnerActive = false;
            }
        }
        else if (EmulatorSettings.fastForward && EmulatorSettings.showFfwdIndicator && loadingLevel <= 0 && !NDSGlView.isMenuOpen(this.view)) {
            int iconSize2;
            if (this.viewWidth < this.viewHeight) {
                iconSize2 = this.viewWidth / 10;
            }
            else {
                iconSize2 = this.viewHeight / 10;
            }
            GLES20.glViewport((this.viewWidth - iconSize2) / 2, this.viewHeight - (iconSize2 + 8), iconSize2, iconSize2);
            GLES20.glUseProgram(this.matrixProgram);
            GLES20.glEnable(GLES20.GL_BLEND);
            this.spinAngle += 0.05f;
            // Alpha follows |sin(spinAngle)| + 0.2, capped at 1, so the icon pulses between 0.2
            // and fully opaque.
            GLES20.glUniform1f(this.matrixAlphaLoc, (float)Math.min(Math.abs(Math.sin(this.spinAngle)) + 0.2f, 1.0));
            Matrix.setIdentityM(this.mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, this.mvpMatrix, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.ffwdTexture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 12, 6);
            GLES20.glUseProgram(this.activeProgram);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        }
        // Unbinding the texture leaves a known state for the next frame and for code that binds
        // textures outside this class.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
    
    @Override
    public void onSurfaceChanged(final GL10 gl10, final int viewWidth, final int viewHeight) {
        // GLSurfaceView calls this after onSurfaceCreated, so the vertex buffer it bound is still
        // the target of the uploads below.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        this.checkGlError("init");
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Falls back to the application context when the view has no stored context yet.
        if (NDSGlView.contextOf(this.view) == null) {
            NDSGlView.setContext(this.view, this.view.getContext().getApplicationContext());
        }
        final FloatBuffer buffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Both quads cover the whole clip space; they differ only in the texture coordinates
        // stored for vertices 12 to 17 and 18 to 23.
        final float[] data = new float[12];
        data[0] = -1.0f;
        data[1] = 1.0f;
        data[2] = -1.0f;
        data[3] = -1.0f;
        data[4] = 1.0f;
        data[5] = -1.0f;
        data[6] = -1.0f;
        data[7] = 1.0f;
        data[8] = 1.0f;
        data[9] = -1.0f;
        data[10] = 1.0f;
        data[11] = 1.0f;
        buffer.put(data);
        buffer.flip();
        // Bytes 96 to 143 are the positions of vertices 12 to 17, the quad that every overlay draw
        // scales and rotates.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 96, 48, buffer);
        final FloatBuffer buffer2 = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
        final float[] data2 = new float[12];
        data2[0] = -1.0f;
        data2[1] = 1.0f;
        data2[2] = -1.0f;
        data2[3] = -1.0f;
        data2[4] = 1.0f;
        data2[5] = -1.0f;
        data2[6] = -1.0f;
        data2[7] = 1.0f;
        data2[8] = 1.0f;
        data2[9] = -1.0f;
        data2[10] = 1.0f;
        data2[11] = 1.0f;
        buffer2.put(data2);
        buffer2.flip();
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 144, 48, buffer2);
        // A new layout manager is built for every size change, and needsRedraw makes the next
        // frame apply it through updateVertices.
        this.layout = new ScreenLayoutManager(NDSGlView.contextOf(this.view), viewWidth, viewHeight);
        this.needsRedraw = true;
    }
    
    @Override
    public void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig) {
        // When any program fails to build (returns 0), the method returns early and leaves
        // textures, buffers and attribute setup undone.
        this.fadeProgram = ShaderPrograms.createProgram("attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n", "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform float ufAlpha;\nuniform sampler2D sTexture;\nvoid main() {\n  vec4 col = texture2D(sTexture, vTextureCoord);\n  gl_FragColor = vec4(col.rgb, col.a*ufAlpha);\n}\n");
        if (this.fadeProgram == 0) {
            return;
        }
        GLES20.glUseProgram(this.fadeProgram);
        this.alphaUniformLoc = GLES20.glGetUniformLocation(this.fadeProgram, "ufAlpha");
        // A missing ufAlpha uniform throws, because the controls' opacity could not be set without
        // it.
        if (this.alphaUniformLoc == -1) {
            throw new RuntimeException("Could not get uniform location for ufAlpha");
        }
        GLES20.glUniform1f(this.alphaUniformLoc, EmulatorSettings.controllerAlpha);
        this.grayProgram = ShaderPrograms.createProgram("attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n", "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  vec3 col = texture2D(sTexture, vTextureCoord).xyz ;\n  float Y = dot(vec3(0.299, 0.587, 0.114), col);\n  vec3 sc = vec3(0.191, -0.054, -0.221);\n  col = sc + Y;\n  col = col * 0.4;\n  gl_FragColor.rgb = col;\n}\n");
        if (this.grayProgram == 0) {
            return;
        }
        this.matrixProgram = ShaderPrograms.createProgram("attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nuniform mat4 uMatrixMvPr;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0) * uMatrixMvPr;\n  vTextureCoord = aTextureCoord;\n}\n", "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform float ufAlpha;\nuniform sampler2D sTexture;\nvoid main() {\n  vec4 col = texture2D(sTexture, vTextureCoord);\n  gl_FragColor = vec4(col.rgb, col.a*ufAlpha);\n}\n");
        if (this.matrixProgram == 0) {
            return;
        }
        // Uniform locations are read only once here, and onDrawFrame and the menu drawing reuse
        // them each frame.
        GLES20.glUseProgram(this.matrixProgram);
        this.matrixLoc = GLES20.glGetUniformLocation(this.matrixProgram, "uMatrixMvPr");
        this.matrixAlphaLoc = GLES20.glGetUniformLocation(this.matrixProgram, "ufAlpha");
        this.copyProgram = ShaderPrograms.createProgram("attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n", "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
        if (this.copyProgram == 0) {
            return;
        }
        if (ShaderPrograms.isScalingFilter(EmulatorSettings.filter)) {
            this.altProgram = ShaderPrograms.createFilterShader(EmulatorSettings.filter);
            if (this.altProgram == 0) {
                return;
            }
        }
        GLES20.glUseProgram(this.copyProgram);
        this.activeProgram = this.copyProgram;
        // Attribute locations come from the copy program, and these are the only attribute arrays
        // enabled further down.
        this.positionLoc = GLES20.glGetAttribLocation(this.activeProgram, "aPosition");
        this.checkGlError("glGetAttribLocation aPosition");
        if (this.positionLoc == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        this.texCoordLoc = GLES20.glGetAttribLocation(this.activeProgram, "aTextureCoord");
        this.checkGlError("glGetAttribLocation aTextureCoord");
        if (this.texCoordLoc == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Nine texture ids are generated one at a time, reusing this array; the framebuffer
        // texture is added later only in multi-pass mode.
        final int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        this.screenTexA = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.screenTexB = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.loadingTexture = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.loadingBgTexture = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.progressTexture = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.pointerTexture = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.savingTexture = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.ffwdTexture = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        this.hingeTexture = ids[0];
        // The low-resolution setting changes only the loading, pointer, progress and hinge images;
        // the saving and fast-forward icons always use one asset.
        if (EmulatorSettings.useLowResTextures) {
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_low, this.loadingTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_bg_low, this.loadingBgTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_progress_low, this.progressTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_pointer_low, this.pointerTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.hinge_screen_low, this.hingeTexture);
        }
        else {
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading, this.loadingTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_bg, this.loadingBgTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_progress, this.progressTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.loading_pointer, this.pointerTexture);
            EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.hinge_screen, this.hingeTexture);
        }
        EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.saving, this.savingTexture);
        EmuUtils.loadTextureFromResource(NDSGlView.contextOf(this.view), R.raw.ffwd_tex, this.ffwdTexture);
        short filter;
        if (EmulatorSettings.filter != 1 && EmulatorSettings.filter != 4) {
            filter = GLES20.GL_NEAREST;
        }
        else {
            filter = GLES20.GL_LINEAR;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.screenTexA);
        // Screen textures are 256x256 with no initial data, either RGBA bytes or 16-bit RGB565
        // depending on the setting.
        if (!EmulatorSettings.glUse16Bit) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 256, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
        }
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.screenTexB);
        if (!EmulatorSettings.glUse16Bit) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 256, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
        }
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Native code receives both screen texture ids here, before any frame is drawn.
        NLoadJNI.lplsvkcsgiaf(this.screenTexA, this.screenTexB);
        // The offscreen target exists only for multi-pass filters, and only onDrawFrame's filter 2
        // and 3 path renders into it.
        if (ShaderPrograms.isMultiPass(EmulatorSettings.filter)) {
            GLES20.glGenTextures(1, ids, 0);
            this.fboTexture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.fboTexture);
            if (!EmulatorSettings.glUse16Bit) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 512, 512, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
            else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 512, 512, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
            }
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            final int[] fboIds = new int[1];
            GLES20.glGenFramebuffers(1, fboIds, 0);
            this.fbo = fboIds[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.fbo);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.fboTexture, 0);
            // The attached texture is cleared while the framebuffer is bound, then the default
            // framebuffer is cleared after unbinding.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        final int[] bufferIds = new int[1];
        GLES20.glGenBuffers(1, bufferIds, 0);
        this.vertexBuffer = bufferIds[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
        // Allocated empty: texture coordinates are uploaded next, and positions arrive later from
        // onSurfaceChanged and updateVertices.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4224, null, GLES20.GL_STATIC_DRAW);
        this.uploadTexCoords(false);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        // Stride 0 means tightly packed pairs, so vertex i reads its position at byte i*8 and its
        // texture coordinate at byte 2112 + i*8.
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 2112);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The blend function is set once here; overlays enable blending only around their own
        // draws.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        NDSGlView.setLastTime(this.view, SystemClock.uptimeMillis());
        NDSGlView.setFrameCount(this.view, 0L);
        NDSGlView.setTexUpdateTime(this.view, 0.0f);
        this.spinnerActive = false;
        // Applies the saved layout, which also sets needsRedraw so the first frame after
        // onSurfaceChanged builds the screen quads.
        this.setLayoutMode(EmulatorSettings.getScreenLayout(NDSGlView.contextOf(this.view)));
    }
}
