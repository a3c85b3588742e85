/*
 * Stand-in for the native library "ngsm" of the game security module (com.callalin.ngsm.Ngsm), which cannot
 * be had here. It is a debug build ("_dbg" in its version) and implements every native method of Ngsm:
 * - init keeps a global ref to the Ngsm object and calls back onInitComplete(0);
 * - run reads the certificate file and calls back onRunComplete with 0 when it can be read and is not empty,
 *   NGSM_RUN_CERT_UNREADABLE or NGSM_RUN_CERT_EMPTY otherwise;
 * - resume/pause keep the paused state; the last touch-down position (while not paused) is recorded;
 * - secure data is a table of handles, each holding one typed value (vartype 0 long, 1 float, 2 double);
 *   an operation of another type than the value's, or on a released handle, fails (false, get answers 0).
 * It detects no abuse of its own: onAbuseDetect is left to the real module.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

#define NGSM_VERSION "4.3.0-stand-in_dbg"

#define NGSM_RUN_OK 0
#define NGSM_RUN_CERT_UNREADABLE 0x101
#define NGSM_RUN_CERT_EMPTY 0x102

#define SECU_LONG 0
#define SECU_FLOAT 1
#define SECU_DOUBLE 2

typedef struct {
	jlong handle;
	int vartype;
	union {
		jlong l;
		jfloat f;
		jdouble d;
	} value;
} SecuData;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject g_ngsm;
static int g_paused;
static jfloat g_touchX, g_touchY;

static SecuData *g_secuData;
static int g_secuDataCount, g_secuDataCapacity;
static jlong g_lastHandle;

static void callBack(JNIEnv *env, const char *name, jint code) {
	jobject ngsm;
	pthread_mutex_lock(&g_lock);
	ngsm = g_ngsm ? (*env)->NewLocalRef(env, g_ngsm) : NULL;
	pthread_mutex_unlock(&g_lock);
	if (ngsm == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, ngsm);
	jmethodID method = (*env)->GetMethodID(env, cls, name, "(I)V");
	if (method != NULL)
		(*env)->CallVoidMethod(env, ngsm, method, code);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, ngsm);
}

JNIEXPORT jstring JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeVersion(JNIEnv *env, jobject thiz) {
	return (*env)->NewStringUTF(env, NGSM_VERSION);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeInit(JNIEnv *env, jobject thiz, jobject activity,
		jobject context, jobject ngsm, jint option) {
	pthread_mutex_lock(&g_lock);
	if (g_ngsm != NULL)
		(*env)->DeleteGlobalRef(env, g_ngsm);
	g_ngsm = (*env)->NewGlobalRef(env, ngsm);
	g_paused = 0;
	pthread_mutex_unlock(&g_lock);
	callBack(env, "onInitComplete", 0);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeResume(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&g_lock);
	g_paused = 0;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativePause(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&g_lock);
	g_paused = 1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeRun(JNIEnv *env, jobject thiz, jstring certPath,
		jstring certPW) {
	jint code = NGSM_RUN_CERT_UNREADABLE;
	const char *path = (*env)->GetStringUTFChars(env, certPath, NULL);
	if (path == NULL)
		return;
	FILE *cert = fopen(path, "rb");
	if (cert != NULL) {
		code = fgetc(cert) == EOF ? NGSM_RUN_CERT_EMPTY : NGSM_RUN_OK;
		fclose(cert);
	}
	(*env)->ReleaseStringUTFChars(env, certPath, path);
	callBack(env, "onRunComplete", code);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeSetTouchPosition(JNIEnv *env, jobject thiz, jfloat x,
		jfloat y) {
	pthread_mutex_lock(&g_lock);
	if (!g_paused) {
		g_touchX = x;
		g_touchY = y;
	}
	pthread_mutex_unlock(&g_lock);
}

/* com.callalin.stub.ngsm.NgsmStandIn.lastTouch(): the recorded position, for a reader of the stand-in. */
JNIEXPORT jfloatArray JNICALL Java_com_callalin_stub_ngsm_NgsmStandIn_lastTouch(JNIEnv *env, jclass cls) {
	jfloat touch[2];
	pthread_mutex_lock(&g_lock);
	touch[0] = g_touchX;
	touch[1] = g_touchY;
	pthread_mutex_unlock(&g_lock);
	jfloatArray array = (*env)->NewFloatArray(env, 2);
	(*env)->SetFloatArrayRegion(env, array, 0, 2, touch);
	return array;
}

/* Secure data table; callers hold g_lock. */
static SecuData *findSecuData(jlong handle, int vartype) {
	for (int i = 0; i < g_secuDataCount; i++) {
		if (g_secuData[i].handle == handle)
			return g_secuData[i].vartype == vartype ? &g_secuData[i] : NULL;
	}
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeCreateSecuData(JNIEnv *env, jobject thiz,
		jint vartype) {
	jlong handle = 0;
	if (vartype != SECU_LONG && vartype != SECU_FLOAT && vartype != SECU_DOUBLE)
		return 0;
	pthread_mutex_lock(&g_lock);
	if (g_secuDataCount == g_secuDataCapacity) {
		int capacity = g_secuDataCapacity ? g_secuDataCapacity * 2 : 16;
		SecuData *table = realloc(g_secuData, capacity * sizeof(SecuData));
		if (table != NULL) {
			g_secuData = table;
			g_secuDataCapacity = capacity;
		}
	}
	if (g_secuDataCount < g_secuDataCapacity) {
		SecuData *data = &g_secuData[g_secuDataCount++];
		data->handle = handle = ++g_lastHandle;
		data->vartype = vartype;
		data->value.d = 0; /* all bits zero: 0 of each type */
	}
	pthread_mutex_unlock(&g_lock);
	return handle;
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuData(JNIEnv *env, jobject thiz,
		jlong hsdata) {
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < g_secuDataCount; i++) {
		if (g_secuData[i].handle == hsdata) {
			g_secuData[i] = g_secuData[--g_secuDataCount];
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNativeReleaseSecuDataAll(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&g_lock);
	g_secuDataCount = 0;
	pthread_mutex_unlock(&g_lock);
}

/* One function per type and operation: set (op '='), add ('+'), subtract ('-'). */
#define SECU_UPDATE(name, jtype, vartype, field, op)                                                        \
	JNIEXPORT jboolean JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNative##name(JNIEnv *env, jobject thiz,        \
			jlong hsdata, jtype data) {                                                                     \
		pthread_mutex_lock(&g_lock);                                                                        \
		SecuData *secuData = findSecuData(hsdata, vartype);                                                 \
		if (secuData != NULL) {                                                                             \
			if (op == '=')                                                                                  \
				secuData->value.field = data;                                                               \
			else if (op == '+')                                                                             \
				secuData->value.field += data;                                                              \
			else                                                                                            \
				secuData->value.field -= data;                                                              \
		}                                                                                                   \
		pthread_mutex_unlock(&g_lock);                                                                      \
		return secuData != NULL ? JNI_TRUE : JNI_FALSE;                                                     \
	}

#define SECU_GET(name, jtype, vartype, field)                                                               \
	JNIEXPORT jtype JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNative##name(JNIEnv *env, jobject thiz,           \
			jlong hsdata) {                                                                                 \
		jtype value = 0;                                                                                    \
		pthread_mutex_lock(&g_lock);                                                                        \
		SecuData *secuData = findSecuData(hsdata, vartype);                                                 \
		if (secuData != NULL)                                                                               \
			value = secuData->value.field;                                                                  \
		pthread_mutex_unlock(&g_lock);                                                                      \
		return value;                                                                                       \
	}

SECU_UPDATE(SetSecuData, jlong, SECU_LONG, l, '=')
SECU_UPDATE(AddSecuData, jlong, SECU_LONG, l, '+')
SECU_UPDATE(SubSecuData, jlong, SECU_LONG, l, '-')
SECU_GET(GetSecuData, jlong, SECU_LONG, l)

SECU_UPDATE(SetSecuDataFloat, jfloat, SECU_FLOAT, f, '=')
SECU_UPDATE(AddSecuDataFloat, jfloat, SECU_FLOAT, f, '+')
SECU_UPDATE(SubSecuDataFloat, jfloat, SECU_FLOAT, f, '-')
SECU_GET(GetSecuDataFloat, jfloat, SECU_FLOAT, f)

SECU_UPDATE(SetSecuDataDouble, jdouble, SECU_DOUBLE, d, '=')
SECU_UPDATE(AddSecuDataDouble, jdouble, SECU_DOUBLE, d, '+')
SECU_UPDATE(SubSecuDataDouble, jdouble, SECU_DOUBLE, d, '-')
SECU_GET(GetSecuDataDouble, jdouble, SECU_DOUBLE, d)
