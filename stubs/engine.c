/* Stand-in for the game's native engine (libjgxcore, libjgxgpv3, libhasoffers): keeps the Java
 * objects handed to it and prints what it is told through Java's System.out. */
#include <jni.h>
#include <stdio.h>

static jobject purchase, hasoffers;

static jobject keep(JNIEnv *env, jobject old, jobject obj)
{
	if (old)
		(*env)->DeleteGlobalRef(env, old);
	return (*env)->NewGlobalRef(env, obj);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_gpv3purchase_GPV3Purchase_setJavaObject(JNIEnv *env, jobject obj)
{
	purchase = keep(env, purchase, obj);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_platform_hasoffers_Hasoffers_setJavaObject(JNIEnv *env, jobject obj)
{
	hasoffers = keep(env, hasoffers, obj);
}

JNIEXPORT void JNICALL Java_com_zennobex_android_gpv3purchase_GPV3Purchase_nativeOnPurchaseDone(JNIEnv *env,
		jobject obj, jint status, jstring message, jstring orderid, jstring userdata)
{
	char line[1024];
	const char *m = (*env)->GetStringUTFChars(env, message, NULL);
	const char *o = (*env)->GetStringUTFChars(env, orderid, NULL);
	const char *u = (*env)->GetStringUTFChars(env, userdata, NULL);
	snprintf(line, sizeof line, "nativeOnPurchaseDone(%d, \"%s\", \"%s\", \"%s\")", status, m, o, u);
	(*env)->ReleaseStringUTFChars(env, message, m);
	(*env)->ReleaseStringUTFChars(env, orderid, o);
	(*env)->ReleaseStringUTFChars(env, userdata, u);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, line));
}
