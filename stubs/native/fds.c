/*
 * Stand-in for libfds, the native library behind com.selnoto.main.MainActivity.gsv(int).
 * The original hands out strings that the app keeps hidden; this stand-in holds and decodes no
 * hidden text: gsv returns an empty string for every index.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_selnoto_main_MainActivity_gsv(JNIEnv *e, jobject self, jint index)
{
	return (*e)->NewStringUTF(e, "");
}
