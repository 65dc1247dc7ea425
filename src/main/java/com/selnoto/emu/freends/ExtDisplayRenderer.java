/*
 * A GLSurfaceView renderer whose GL work happens only in its three callbacks. onSurfaceCreated
 * builds the shader program, the frame texture and the vertex buffer, then leaves the buffer and
 * program bound with their attributes set. onSurfaceChanged records the size, and onDrawFrame
 * rebuilds the quad or the filter only when a flag asks for it. setLayoutMode and updateFilter
 * only raise flags and make no GL calls. release leaves program 0, so drawing stops at the clear
 * until the surface is created again.
 */
package com.selnoto.emu.freends;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.ShaderPrograms;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one DS screen on the external display: the top screen, or the bottom one when
 * extDisplayScreen is 1. The screen keeps 4:3 (layout 4 stretches it over the display) and is
 * shrunk by extDisplayBorder percent. As in NdsRenderer, the core uploads the frame and draws
 * quad 0 of the bound buffer with the bound program.
 */
final class ExtDisplayRenderer implements GLSurfaceView.Renderer
{
	private final NDSExtGlView view;
	/**
	 * Stays 0 when building the program fails; onDrawFrame then only clears the screen.
	 */
	private int program;
	private int texture;
	private int vertexBuffer;
	/**
	 * Last size from onSurfaceChanged; while it is still 0 the aspect fit is skipped and the quad
	 * spans the whole view before the border scale.
	 */
	private int viewWidth;
	private int viewHeight;
	private int layoutMode;
	/**
	 * Set whenever an input of the quad's size changes; onDrawFrame rebuilds the vertex data once
	 * and clears it.
	 */
	private boolean needsRedraw;
	private boolean filterChanged;
	
	ExtDisplayRenderer(NDSExtGlView view)
	{
		this.view = view;
	}
	
	/** GL names die with the context when the view pauses; they are made again on resume. */
	public void release()
	{
		this.program = 0;
		this.texture = 0;
		this.vertexBuffer = 0;
	}
	
	/** Applies the filter setting (linear for 1 and 4) on the next frame. */
	public void updateFilter()
	{
		this.filterChanged = true;
	}
	
	public void setLayoutMode(int mode)
	{
		this.layoutMode = mode;
		this.needsRedraw = true;
	}
	
	private void updateVertices()
	{
		float w = 1.0f;
		float h = 1.0f;
		
		// Fit 4:3 into the display, in normalized device coordinates.
		if (this.layoutMode != 4 && this.viewWidth > 0 && this.viewHeight > 0) {
			// The display's aspect against 4:3. Example: a 1920x1080 view gives 4320/5760 = 0.75,
			// so w = 0.75 and h = 1, and the quad covers 1440 of the 1920 pixels.
			float aspect = (4.0f * this.viewHeight) / (3.0f * this.viewWidth);
			if (aspect < 1.0f) {
				w = aspect;
			} else {
				// Example: a 1080x1920 portrait view gives aspect 7680/3240 ≈ 2.37, so h ≈ 0.42
				// and w stays 1.
				h = 1.0f / aspect;
			}
		}
		
		// extDisplayBorder 10 gives scale 0.9, turning the landscape example into w = 0.675 and h
		// = 0.9.
		float scale = (100 - EmulatorSettings.extDisplayBorder) / 100.0f;
		w *= scale;
		h *= scale;
		
		// 96 bytes hold 24 floats: 12 position floats, then 12 texture coordinates starting at
		// byte 48, matching the attribute offsets set in onSurfaceCreated.
		final FloatBuffer buffer = ByteBuffer.allocateDirect(96).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Two triangles, top-left, bottom-left, bottom-right and top-left, bottom-right,
		// top-right, with texture v 0 at the top edge.
		buffer.put(new float[] { -w, h, -w, -h, w, -h, -w, h, w, -h, w, h });
		// The 256x256 texture holds the 256x192 frame in its upper 0.75.
		buffer.put(new float[] { 0.0f, 0.0f, 0.0f, 0.75f, 1.0f, 0.75f, 0.0f, 0.0f, 1.0f, 0.75f, 1.0f, 0.0f });
		((Buffer) buffer).flip();
		// Writes into the buffer still bound to GL_ARRAY_BUFFER from onSurfaceCreated, replacing
		// its whole 96-byte store.
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, 96, buffer);
	}
	
	private void applyFilter()
	{
		int filter = (EmulatorSettings.filter == 1 || EmulatorSettings.filter == 4) ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		this.program = ShaderPrograms.createProgram("attribute vec2 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n  vTextureCoord = aTextureCoord;\n}\n", "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
		// With no program, no texture or buffer is made at all.
		if (this.program == 0) {
			return;
		}
		
		// One array is reused for both the texture name and the buffer name.
		final int[] ids = new int[1];
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glGenTextures(1, ids, 0);
		this.texture = ids[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
		if (!EmulatorSettings.glUse16Bit) {
			// Storage only, with no pixels; the 16-bit setting picks RGB565 instead of RGBA with 8
			// bits per channel.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 256, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		} else {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
		}
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		applyFilter();
		
		GLES20.glGenBuffers(1, ids, 0);
		this.vertexBuffer = ids[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
		// Allocates the store empty; the first frame fills it because needsRedraw is set below.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 96, null, GLES20.GL_STATIC_DRAW);
		
		GLES20.glUseProgram(this.program);
		int positionLoc = GLES20.glGetAttribLocation(this.program, "aPosition");
		int texCoordLoc = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
		GLES20.glEnableVertexAttribArray(positionLoc);
		GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glEnableVertexAttribArray(texCoordLoc);
		// Texture coordinates begin at byte 48, right after the six position pairs.
		GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, 48);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		// The filter was just applied, so a request made before creation is already met.
		this.filterChanged = false;
		this.needsRedraw = true;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		this.viewWidth = width;
		this.viewHeight = height;
		// A new size changes the aspect, so the quad must be rebuilt.
		this.needsRedraw = true;
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Clearing first keeps the border and letterbox areas black, also when nothing else is
		// drawn.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (this.program == 0) {
			return;
		}
		
		// GL calls for layout and filter happen only here on the renderer thread; the setters only
		// set flags.
		if (this.needsRedraw) {
			this.needsRedraw = false;
			updateVertices();
		}
		
		if (this.filterChanged) {
			this.filterChanged = false;
			applyFilter();
		}
		
		GLES20.glUseProgram(this.program);
		// Relies on the program, buffer and attributes that onSurfaceCreated left bound.
		NLoadJNI.zkzlohibukb(this.texture, 0, EmulatorSettings.extDisplayScreen == 1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
}
