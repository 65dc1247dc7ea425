package com.selnoto.emu.freends;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.selnoto.main.MainActivity;

/** An OpenGL ES view used as a display surface.
 */
public class NDSExtGlView extends GLSurfaceView {
	
	private ExtDisplayRenderer renderer;
	private Context context;
	
	private float fps;
	private float texUpdateTime;
	/**
	 * Main constructor for an OpenGL ES view
	 * @param context the view's context
	 */
	public NDSExtGlView(Context context) {
		super(context);
		this.context = context;
		// Each constructor overwrites the static context, so the last view created wins.
		MainActivity.glViewContext = context;
		initRenderer();
	}
	
	public NDSExtGlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		MainActivity.glViewContext = context;
		initRenderer();
	}
	
	/**
	 * The EGL version and config must be set before setRenderer; GLSurfaceView rejects them
	 * afterwards.
	 */
	private void initRenderer()
	{
		// Use OpenGL ES 2.0 for shaders.
		setEGLContextClientVersion(2);

		// 16-bit color.
		setEGLConfigChooser(5, 6, 5, 0, 0, 0);

		// Create the renderer.
		renderer = new ExtDisplayRenderer(this);
		setRenderer(renderer);

		// Render continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		// Keep the screen on while visible.
		setKeepScreenOn(true);
	}
	
	public float getFps() {
		return fps;
	}

	public float getTexUpdateTime() { return texUpdateTime; }
			
	@Override
	public void onPause()
	{
		super.onPause();

		renderer.release();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		renderer.updateFilter();
	}
	
	public void setScreenLayout( int layout )
	{
		renderer.setLayoutMode(layout);
	}
}
