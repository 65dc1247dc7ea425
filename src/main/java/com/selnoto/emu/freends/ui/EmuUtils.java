package com.selnoto.emu.freends.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file, display, texture and logging helpers shared by the activities and the renderers.
 */
public class EmuUtils
{
	public static void logDebug(String msg)
	{
		Log.d("EmuDebug", msg);
	}
	
	/**
	 * Copies everything from in to out and closes both, also when the copy fails.
	 */
	public static boolean copyStream(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			out.flush();
		}
		finally
		{
			try
			{
				in.close();
			}
			finally
			{
				out.close();
			}
		}
		
		return true;
	}
	
	/**
	 * Returns false instead of throwing when the copy fails.
	 */
	public static boolean copyFile(File source, File target)
	{
		try
		{
			InputStream in = new FileInputStream(source);
			OutputStream out;
			try
			{
				out = new FileOutputStream(target);
			}
			catch(IOException e)
			{
				in.close();
				throw e;
			}
			return copyStream(in, out);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Reverses the byte order, e.g. 0x11223344 gives 0x44332211.
	 */
	public static int swapEndian(int value)
	{
		return Integer.reverseBytes(value);
	}
	
	/**
	 * A save state is complete when it is larger than its 68-byte header and, if magic bit 0x01
	 * says the header holds the payload size (little-endian at offset 64), when that size plus the
	 * header is the file length. The same rule as StateMenu.loadSlotInfo.
	 */
	public static boolean isCompleteFile(File file)
	{
		boolean complete = file.length() > 68;
		
		try
		{
			DataInputStream dis = new DataInputStream(new FileInputStream(file));
			try
			{
				dis.skipBytes(36);
				int magic = swapEndian(dis.readInt());
				if((magic & 0x01) != 0)
				{
					dis.skipBytes(24);
					complete = swapEndian(dis.readInt()) + 68 == file.length();
				}
			}
			finally
			{
				dis.close();
			}
		}
		catch(Exception e)
		{
		}
		
		return complete;
	}
	
	public static DisplayInfo getDisplayInfo(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		
		// The real size includes the system bars, which a fullscreen activity covers.
		if(isJellyBeanMr1OrLater())
			wm.getDefaultDisplay().getRealMetrics(dm);
		else
			wm.getDefaultDisplay().getMetrics(dm);
		
		DisplayInfo info = new DisplayInfo();
		info.width = dm.widthPixels;
		info.height = dm.heightPixels;
		info.widthMm = dm.widthPixels / dm.xdpi * 25.4f;
		info.heightMm = dm.heightPixels / dm.ydpi * 25.4f;
		
		return info;
	}
	
	public static boolean isJellyBeanMr1OrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static boolean isLargeScreen(Context context)
	{
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Decodes an image from the stream, closes it and uploads the image into the GL texture
	 * textureName, with linear filtering and clamped edges. Needs a current GL context.
	 */
	public static void loadTextureFromStream(InputStream in, int textureName)
	{
		Bitmap bitmap;
		try
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch(IOException e)
			{
			}
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
	
	/**
	 * Same as loadTextureFromStream, for an image in res/raw.
	 */
	public static void loadTextureFromResource(Context context, int resId, int textureName)
	{
		loadTextureFromStream(context.getResources().openRawResource(resId), textureName);
	}
}
