/*
 * Builds OpenGL ES 2.0 programs for scaling filters whose GLSL assumes a source texture 256 texels
 * on a side. createFilterShader picks source text by filter type and hands it to createProgram,
 * which compiles each stage through compileShader and links them, returning 0 on any compile or
 * link failure; unknown types give -1. Every GLES20 call needs a GL context current on the calling
 * thread.
 */
package com.selnoto.emu.freends.data;

import android.opengl.GLES20;

import com.selnoto.emu.freends.ui.EmuUtils;

public class ShaderPrograms
{	
	public static int createFilterShader(int type)
	{
		// -1 marks a type with no shader, distinct from createProgram's 0 for a failed build.
		int retval = -1;
		
		switch(type)
		{
			case 2:
			{
				// Hands the fragment stage the texel coordinate and its four axis neighbours one
				// texel (1/256) away, so no offsets are computed per fragment.
				final String vs =
						"attribute vec2 a_position;   \n" +
						"attribute vec2 a_texCoord;   \n" +
						"varying vec2 v_texCoord;     \n" +
						"varying vec2 v_texCoord1;     \n" +
						"varying vec2 v_texCoord2;     \n" +
						"varying vec2 v_texCoord3;     \n" +
						"varying vec2 v_texCoord4;     \n" +
						"void main()                  \n" +
						"{                            \n" +
						"\tvec2 offsetx;\n" +
						"\tvec2 offsety;\n" +
						"   gl_Position = vec4(a_position.xy, 0.0, 1.0); \n" +
						"   v_texCoord = a_texCoord;  \t\n" +
						"\toffsetx.x = 1.0 / 256.0;\t\n" +
						"\toffsetx.y = 0.0;\t\t\t\n" +
						"\toffsety.y = 1.0 / 256.0;\t\n" +
						"\toffsety.x = 0.0;\t\t\t\n" +
						"\tv_texCoord1 = v_texCoord - offsetx;\n" +
						"\tv_texCoord2 = v_texCoord + offsetx;\n" +
						"\tv_texCoord3 = v_texCoord - offsety;\n" +
						"\tv_texCoord4 = v_texCoord + offsety;\n" +
						"}                            \t\n";
				
				// Finds which quarter of its texel the fragment covers and swaps neighbours so
				// col0 is the horizontal and col2 the vertical neighbour on that side; if those
				// match each other and differ from the opposite neighbours, the fragment takes
				// their colour, else the texel's own. Example: fract 0.7, 0.2 swaps only col0 and
				// col1, so col0 is the +x neighbour and col2 the -y one. The uniform is sTexture
				// here but s_texture in types 3 and 4.
				final String pxs =
						"precision mediump float;\t   \n" +
						"varying vec2 v_texCoord;      \n" +
						"varying vec2 v_texCoord1;     \n" +
						"varying vec2 v_texCoord2;     \n" +
						"varying vec2 v_texCoord3;     \n" +
						"varying vec2 v_texCoord4;     \n" +
						"uniform sampler2D sTexture;                        \n" +
						"void main()                                        \n" +
						"{                                                  \n" +
						"\tvec4 colOut, col0, col1, col2, col3, tmp;\t\t\n" +
						"\tvec2 sel, tex;\t\t\t\t\t\t\t\t\t\n" +
						"\ttex.x = 256.0;\t\t\t\t\t\t\t\t\t\n" +
						"\ttex.y = 256.0;\t\t\t\t\t\t\t\t\t\n" +
						"\tcolOut  = texture2D(sTexture, v_texCoord);\t\t\n" +
						"\tcol0 = texture2D(sTexture, v_texCoord1);\t\t\n" +
						"\tcol1 = texture2D(sTexture, v_texCoord2);\t\t\n" +
						"\tcol2 = texture2D(sTexture, v_texCoord3);\t\t\n" +
						"\tcol3 = texture2D(sTexture, v_texCoord4);\t\t\n" +
						"\tsel = fract(v_texCoord.xy * tex.xy);\t\t\t\n" +
						"\tif(sel.y >= 0.5) { tmp = col2; col2 = col3; col3 = tmp; }\t\n" +
						"\tif(sel.x >= 0.5) { tmp = col1; col1 = col0; col0 = tmp; }\t\n" +
						"\tif(col2 == col0 && col2 != col1 && col0 != col3) {\t\t\t\n" +
						"  \t\tcolOut = col0;\t\t\t\t\t\t\t\t\n" +
						"\t}\t\t\t\t\t\t\t\t\t\t\t\t\n" +
						"\tgl_FragColor = colOut;\t\t\t\t\t\t\t\n" +
						"}                                                  \n";
				
				retval = ShaderPrograms.createProgram(vs, pxs);
				
				break;
			}
	
			case 3:
			{
				// d is half a texel, so all eight offsets land midway toward a neighbour; each
				// vec4 packs a diagonal offset in .xy and an axis offset in .zw, fitting eight
				// coordinates into four varyings.
				final String vs =
						"attribute vec2 a_position;   \n" +
						"attribute vec2 a_texCoord;   \n" +
						"varying vec2 v_texCoord;     \n" +
						"varying vec4 v_texCoord1;    \n" +
						"varying vec4 v_texCoord2;    \n" +
						"varying vec4 v_texCoord3;    \n" +
						"varying vec4 v_texCoord4;    \n" +
						"void main()                  \n" +
						"{                            \n" +
						"   float d = 0.5 * (1.0 / 256.0);\t\n" +
						"   vec2 dg1 = vec2(d, d);\t\n" +
						"   vec2 dg2 = vec2(-d, d);\t\n" +
						"   vec2 dx = vec2(d, 0.0);\t\n" +
						"   vec2 dy = vec2(0.0, d);\t\n" +
						"   gl_Position = vec4(a_position.xy, 0.0, 1.0); \n" +
						"   v_texCoord = a_texCoord;  \t\n" +
						"   v_texCoord1.xy = v_texCoord.xy - dg1;\t\n" +
						"   v_texCoord1.zw = v_texCoord.xy - dy;\t\n" +
						"   v_texCoord2.xy = v_texCoord.xy - dg2;\t\n" +
						"   v_texCoord2.zw = v_texCoord.xy + dx;\t\n" +
						"   v_texCoord3.xy = v_texCoord.xy + dg1;\t\n" +
						"   v_texCoord3.zw = v_texCoord.xy + dy;\t\n" +
						"   v_texCoord4.xy = v_texCoord.xy + dg2;\t\n" +
						"   v_texCoord4.zw = v_texCoord.xy - dx;\t\n" +
						"}                            \t\n";
				
				// First c11 is blended with the four corner samples, each weighted by how much the
				// opposite corner differs from the centre times the contrast along the other
				// diagonal; the 0.001 in ww keeps the divisor above zero on flat colour. Then the
				// four axis samples are mixed in, each weight starting at mx, lowered by its
				// difference from the centre times the negative lc1 or lc2, and clamped to
				// min_w..max_w; the centre takes the rest so weights sum to 1. Flat example:
				// differences are 0, each weight 0.325 clamps to 0.25, centre weight 0.
				final String pxs =
						"precision mediump float;                            \n" +
						"varying vec2 v_texCoord;                            \n" +
						"varying vec4 v_texCoord1;     \n" +
						"varying vec4 v_texCoord2;     \n" +
						"varying vec4 v_texCoord3;     \n" +
						"varying vec4 v_texCoord4;     \n" +
						"uniform sampler2D s_texture;                        \n" +
						"const float mx = 0.325;\t\t\n" +
						"const float k = -0.250;\t\t\n" +
						"const float max_w = 0.25;\t\t\n" +
						"const float min_w =-0.05;\t\t\n" +
						"const float lum_add = 0.25;\t\n" +
						"void main()                                         \n" +
						"{                                                   \n" +
						"vec3 c00 = texture2D(s_texture, v_texCoord1.xy).rgb;\n" +
						"vec3 c10 = texture2D(s_texture, v_texCoord1.zw).rgb;\n" +
						"vec3 c20 = texture2D(s_texture, v_texCoord2.xy).rgb;\n" +
						"vec3 c01 = texture2D(s_texture, v_texCoord4.zw).rgb;\n" +
						"vec3 c11 = texture2D(s_texture, v_texCoord.xy).rgb;\n" +
						"vec3 c21 = texture2D(s_texture, v_texCoord2.zw).rgb;\n" +
						"vec3 c02 = texture2D(s_texture, v_texCoord4.xy).rgb;\n" +
						"vec3 c12 = texture2D(s_texture, v_texCoord3.zw).rgb;\n" +
						"vec3 c22 = texture2D(s_texture, v_texCoord3.xy).rgb;\n" +
						"vec3 dt = vec3(1.0, 1.0, 1.0);\n" +
						"float md1 = dot(abs(c00 - c22), dt);\n" +
						"float md2 = dot(abs(c02 - c20), dt);\n" +
						"float w1 = dot(abs(c22 - c11), dt) * md2;\n" +
						"float w2 = dot(abs(c02 - c11), dt) * md1;\n" +
						"float w3 = dot(abs(c00 - c11), dt) * md2;\n" +
						"float w4 = dot(abs(c20 - c11), dt) * md1;\n" +
						"float t1 = w1 + w3;\n" +
						"float t2 = w2 + w4;\n" +
						"float ww = max(t1, t2) + 0.001;\n" +
						"c11 = (w1 * c00 + w2 * c20 + w3 * c22 + w4 * c02 + ww * c11) / (t1 + t2 + ww);\n" +
						"float lc1 = k / (0.12 * dot(c10 + c12 + c11, dt) + lum_add);\n" +
						"float lc2 = k / (0.12 * dot(c01 + c21 + c11, dt) + lum_add);\n" +
						"w1 = clamp(lc1 * dot(abs(c11 - c10), dt) + mx, min_w, max_w);\n" +
						"w2 = clamp(lc2 * dot(abs(c11 - c21), dt) + mx, min_w, max_w);\n" +
						"w3 = clamp(lc1 * dot(abs(c11 - c12), dt) + mx, min_w, max_w);\n" +
						"w4 = clamp(lc2 * dot(abs(c11 - c01), dt) + mx, min_w, max_w);\n" +
						"gl_FragColor.rgb = w1 * c10 + w2 * c21 + w3 * c12 + w4 * c01 + (1.0 - w1 - w2 - w3 - w4) * c11;\n" +
						"gl_FragColor.a = 1.0;                 \n" +
						"}\n";
				
				retval = ShaderPrograms.createProgram(vs, pxs);
				
				break;
			}

			case 4:
			{
				// Attribute names differ from types 2 and 3 (aPosition, aTextureCoord), so a
				// caller looking up locations by name needs these for type 4.
				final String vs =
					"attribute vec2 aPosition;\n"
					+ "attribute vec2 aTextureCoord;\n" 
					+ "varying vec2 v_texCoord;\n" 
					+ "void main() {\n"
					+ "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n"
					+ "  v_texCoord = aTextureCoord;\n" 
					+ "}\n";

				// Converts to texel units shifted by half a texel and replaces the fraction f with
				// 6f^5 - 15f^4 + 10f^3, which keeps 0, 0.5 and 1 but pulls other values toward the
				// nearer texel centre, squeezing any blend between neighbouring texels toward
				// their shared edge. Example: f = 0.25 becomes about 0.104.
				final String pxs = 
					"precision mediump float; \n" +
					"varying vec2 v_texCoord; \n" +
					"uniform sampler2D s_texture; \n" +
					"void main(){ \n" +
					"  vec2 s_tex = vec2(256.0); \n" +
					"  vec2 p = v_texCoord.xy * s_tex + vec2(0.5); \n" +
					"  vec2 i = floor(p); \n" +
					"  vec2 f = p - i; \n" +
					"  f = f * f * f * (f * (f * 6.0 - vec2(15.0)) + vec2(10.0)); \n" +
					"  p = i + f; \n" +
					"  p = (p - vec2(0.5)) / s_tex; \n" +
					"  gl_FragColor.rgb = texture2D(s_texture, p).rgb; \n" +
					"  gl_FragColor.a = 1.0; \n" +
					"}\n";
					
				retval = ShaderPrograms.createProgram(vs, pxs);
			}
		}
		
		return retval;
	}
	
	private static int compileShader(final int shaderType, final String source)
	{
		// glCreateShader gives 0 on failure, which is also this method's failure value.
		int shader = GLES20.glCreateShader(shaderType);
		if(shader != 0)
		{
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			// The info log is read before the shader is deleted, since deleting discards it.
			if(compiled[0] == 0)
			{
				EmuUtils.logDebug("Could not compile shader " + shaderType + ":");
				EmuUtils.logDebug(GLES20.glGetShaderInfoLog(shader));
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}
	
	public static int createProgram(String vertexSource, String fragmentSource)
	{
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if(vertexShader == 0)
		{
			return 0;
		}

		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if(fragmentShader == 0)
		{
			// The vertex shader already exists, so it is freed when only the fragment stage fails.
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if(program != 0)
		{
			GLES20.glAttachShader(program, vertexShader);
			// Clears queued GL errors so later glGetError checks don't see stale ones; attach
			// problems show up in the link status.
			checkGlError("glAttachShader");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader");
			GLES20.glLinkProgram(program);
			
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if(linkStatus[0] != GLES20.GL_TRUE)
			{
				// A program that fails to link is deleted, with its shaders, and 0 is returned.
				GLES20.glDeleteProgram(program);
				GLES20.glDeleteShader(vertexShader);
				GLES20.glDeleteShader(fragmentShader);
				program = 0;
			}
		}
		return program;
	}
	
	// Drains all pending GL errors
	private static void checkGlError(String op)
	{
		// glGetError reports one flag per call, so this loops until GL_NO_ERROR.
		while(true)
		{
			int error;
			if((error = GLES20.glGetError()) == GLES20.GL_NO_ERROR)
			{
				break;
			}
		}
	}

	public static boolean isScalingFilter(int type)
	{
		// Exactly the types createFilterShader builds; any other type gets -1 there and false
		// here.
		return (type == 2) || (type == 3) || (type == 4);
	}

	public static boolean isMultiPass(int type)
	{
		// Type 4 counts as scaling but not multi-pass.
		return (type == 2) || (type == 3);
	}
}
