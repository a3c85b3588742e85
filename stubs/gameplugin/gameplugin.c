/*
 * Stand-in for the game's engine plugin library: the native side of every `native` method that
 * kr.co.callalin.npaccount.jnisupport declares (in the game, the plugin hands each callback to game
 * code; that library is not part of this project). Built by the pom into target/native/libgameplugin.so
 * and loaded by the engine stand-in (com.unity3d.player.UnityPlayerActivity) when it is created, as the
 * engine loads its plugins.
 *
 * Each call is recorded as one line "Class.Method(pointer, argument, ...)" (a null string shows as
 * null); gameplugin.GamePluginCalls.take() returns the lines recorded so far, oldest first, and
 * clears them. Calls may come from any thread (finalizers call Finalize), so the record is locked.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t record_lock = PTHREAD_MUTEX_INITIALIZER;
static char **recorded_calls = NULL;
static size_t recorded_count = 0;
static size_t recorded_capacity = 0;

typedef struct {
    char *text;
    size_t length;
    size_t capacity;
} line_buffer;

static void append(line_buffer *line, const char *part) {
    size_t part_length = strlen(part);
    if (line->length + part_length + 1 > line->capacity) {
        size_t capacity = line->capacity ? line->capacity : 128;
        while (line->length + part_length + 1 > capacity) {
            capacity *= 2;
        }
        line->text = realloc(line->text, capacity);
        line->capacity = capacity;
    }
    memcpy(line->text + line->length, part, part_length + 1);
    line->length += part_length;
}

static void append_string(JNIEnv *env, line_buffer *line, jstring value) {
    append(line, ", ");
    if (value == NULL) {
        append(line, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars != NULL) {
        append(line, chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

/* Records Class.Method(pointer[, number][, first][, second]); strings counts the string arguments. */
static void record(JNIEnv *env, const char *class_name, const char *method, jlong pointer,
                   const jint *number, int strings, jstring first, jstring second) {
    char digits[32];
    line_buffer line = {NULL, 0, 0};
    append(&line, class_name);
    append(&line, ".");
    append(&line, method);
    snprintf(digits, sizeof digits, "(%lld", (long long) pointer);
    append(&line, digits);
    if (number != NULL) {
        snprintf(digits, sizeof digits, ", %d", (int) *number);
        append(&line, digits);
    }
    if (strings > 0) {
        append_string(env, &line, first);
    }
    if (strings > 1) {
        append_string(env, &line, second);
    }
    append(&line, ")");

    pthread_mutex_lock(&record_lock);
    if (recorded_count == recorded_capacity) {
        recorded_capacity = recorded_capacity ? recorded_capacity * 2 : 32;
        recorded_calls = realloc(recorded_calls, recorded_capacity * sizeof(char *));
    }
    recorded_calls[recorded_count++] = line.text;
    pthread_mutex_unlock(&record_lock);
}

JNIEXPORT jobjectArray JNICALL Java_gameplugin_GamePluginCalls_take(JNIEnv *env, jclass caller) {
    pthread_mutex_lock(&record_lock);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray calls = (*env)->NewObjectArray(env, (jsize) recorded_count, string_class, NULL);
    for (size_t index = 0; index < recorded_count; index++) {
        if (calls != NULL) {
            jstring call = (*env)->NewStringUTF(env, recorded_calls[index]);
            (*env)->SetObjectArrayElement(env, calls, (jsize) index, call);
            (*env)->DeleteLocalRef(env, call);
        }
        free(recorded_calls[index]);
    }
    recorded_count = 0;
    pthread_mutex_unlock(&record_lock);
    return calls;
}

#define JNI_NAME(class_name, method) Java_kr_co_callalin_npaccount_jnisupport_##class_name##_##method

/* (long nativePtr) */
#define POINTER_ONLY(class_name, method) \
    JNIEXPORT void JNICALL JNI_NAME(class_name, method)(JNIEnv *env, jclass caller, jlong pointer) { \
        record(env, #class_name, #method, pointer, NULL, 0, NULL, NULL); \
    }
/* (long nativePtr, String) */
#define ONE_STRING(class_name, method) \
    JNIEXPORT void JNICALL JNI_NAME(class_name, method)(JNIEnv *env, jclass caller, jlong pointer, jstring first) { \
        record(env, #class_name, #method, pointer, NULL, 1, first, NULL); \
    }
/* (long nativePtr, String, String) */
#define TWO_STRINGS(class_name, method) \
    JNIEXPORT void JNICALL JNI_NAME(class_name, method)(JNIEnv *env, jclass caller, jlong pointer, jstring first, jstring second) { \
        record(env, #class_name, #method, pointer, NULL, 2, first, second); \
    }
/* (long nativePtr, int) */
#define ONE_INT(class_name, method) \
    JNIEXPORT void JNICALL JNI_NAME(class_name, method)(JNIEnv *env, jclass caller, jlong pointer, jint number) { \
        record(env, #class_name, #method, pointer, &number, 0, NULL, NULL); \
    }
/* (long nativePtr, int, String) */
#define INT_AND_STRING(class_name, method) \
    JNIEXPORT void JNICALL JNI_NAME(class_name, method)(JNIEnv *env, jclass caller, jlong pointer, jint number, jstring first) { \
        record(env, #class_name, #method, pointer, &number, 1, first, NULL); \
    }

POINTER_ONLY(NPCloseListenerJNISupport, Finalize)
ONE_STRING(NPCloseListenerJNISupport, OnClose)

ONE_INT(NPGCMListenerJNISupport, OnResult)
POINTER_ONLY(NPGCMListenerJNISupport, Finalize)

POINTER_ONLY(NXPBannerClickListenerJNISupport, Finalize)
ONE_STRING(NXPBannerClickListenerJNISupport, OnClickBanner)

ONE_STRING(NXPBannerListenerJNISupport, OnBannerClick)
ONE_STRING(NXPBannerListenerJNISupport, OnFailed)
POINTER_ONLY(NXPBannerListenerJNISupport, OnDismissBanner)
POINTER_ONLY(NXPBannerListenerJNISupport, Finalize)

ONE_STRING(NXPEndingBannerListenerJNISupport, OnBannerClick)
ONE_STRING(NXPEndingBannerListenerJNISupport, OnFailed)
POINTER_ONLY(NXPEndingBannerListenerJNISupport, OnDismissBanner)
POINTER_ONLY(NXPEndingBannerListenerJNISupport, Finalize)
POINTER_ONLY(NXPEndingBannerListenerJNISupport, OnExit)

POINTER_ONLY(NXPListenerJNISupport, Finalize)
ONE_STRING(NXPListenerJNISupport, OnResult)

ONE_STRING(NXPMailboxEventObserverJNISupport, OnNewMail)
POINTER_ONLY(NXPMailboxEventObserverJNISupport, Finalize)

ONE_STRING(NXPMailboxListenerJNISupport, OnResult)
POINTER_ONLY(NXPMailboxListenerJNISupport, Finalize)

ONE_STRING(NXPMailboxSettingListenerJNISupport, OnResult)
POINTER_ONLY(NXPMailboxSettingListenerJNISupport, Finalize)

INT_AND_STRING(NXPPlateListenerJNISupport, OnActionPerformed)
POINTER_ONLY(NXPPlateListenerJNISupport, Finalize)

ONE_STRING(NXPRuntimePermissionListenerJNISupport, OnResult)
POINTER_ONLY(NXPRuntimePermissionListenerJNISupport, Finalize)

ONE_STRING(NXPSessionMessageObserverJNISupport, OnMessage)

ONE_STRING(NXPTodayListenerJNISupport, OnClick)
ONE_STRING(NXPTodayListenerJNISupport, OnClose)
POINTER_ONLY(NXPTodayListenerJNISupport, Finalize)

ONE_STRING(NXPTwitchPrimeMembershipListenerJNISupport, OnResult)
POINTER_ONLY(NXPTwitchPrimeMembershipListenerJNISupport, Finalize)

ONE_STRING(NXPTwitchPrimeOffersListenerJNISupport, OnResult)
POINTER_ONLY(NXPTwitchPrimeOffersListenerJNISupport, Finalize)

POINTER_ONLY(NXPWebListenerJNISupport, Finalize)
ONE_STRING(NXPWebListenerJNISupport, OnResult)

POINTER_ONLY(NXPWebSchemeActionListenerJNISupport, Finalize)
TWO_STRINGS(NXPWebSchemeActionListenerJNISupport, ActionPerformed)
