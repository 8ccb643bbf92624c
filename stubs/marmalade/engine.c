/*
 * Stand-in for the game engine's native side, which this project can't have: it answers each
 * callback the extensions make into the engine by printing its name and arguments (through
 * System.out, so the Java side sees the same stream), and no more. See README.md, "Stand-ins".
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* head is the call up to its string argument: "OnError(" or "native_INITIALIZATION(2, ". */
static void sayString(JNIEnv *env, const char *head, jstring value)
{
    char line[512];
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(line, sizeof line, "[engine] %s%s)", head, text ? text : "null");
    if (text)
        (*env)->ReleaseStringUTFChars(env, value, text);
    say(env, line);
}

static void sayInts(JNIEnv *env, const char *name, int count, int a, int b)
{
    char line[256];
    if (count == 0)
        snprintf(line, sizeof line, "[engine] %s()", name);
    else if (count == 1)
        snprintf(line, sizeof line, "[engine] %s(%d)", name, a);
    else
        snprintf(line, sizeof line, "[engine] %s(%d, %d)", name, a, b);
    say(env, line);
}

/* s3eTokenAds (default package) */
JNIEXPORT void JNICALL Java_s3eTokenAds_OnStarted(JNIEnv *env, jobject self) { sayInts(env, "OnStarted", 0, 0, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnStopped(JNIEnv *env, jobject self) { sayInts(env, "OnStopped", 0, 0, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnShowOffers(JNIEnv *env, jobject self) { sayInts(env, "OnShowOffers", 0, 0, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnCloseOffers(JNIEnv *env, jobject self) { sayInts(env, "OnCloseOffers", 0, 0, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnShowPopup(JNIEnv *env, jobject self) { sayInts(env, "OnShowPopup", 0, 0, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnClosePopup(JNIEnv *env, jobject self) { sayInts(env, "OnClosePopup", 0, 0, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnOffersCount(JNIEnv *env, jobject self, jint count) { sayInts(env, "OnOffersCount", 1, count, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnPopupCount(JNIEnv *env, jobject self, jint count, jint type) { sayInts(env, "OnPopupCount", 2, count, type); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnReceivePoints(JNIEnv *env, jobject self, jint credits) { sayInts(env, "OnReceivePoints", 1, credits, 0); }
JNIEXPORT void JNICALL Java_s3eTokenAds_OnError(JNIEnv *env, jobject self, jstring error) { sayString(env, "OnError(", error); }

/* com.cytelor.marmalade.s3egoogleplaygames.s3eGooglePlayGames */
JNIEXPORT void JNICALL Java_com_cytelor_marmalade_s3egoogleplaygames_s3eGooglePlayGames_native_1ACCESSTOKEN(
    JNIEnv *env, jclass cls, jstring token)
{
    sayString(env, "native_ACCESSTOKEN(", token);
}

JNIEXPORT void JNICALL Java_com_cytelor_marmalade_s3egoogleplaygames_s3eGooglePlayGames_native_1INITIALIZATION(
    JNIEnv *env, jclass cls, jint result, jstring parameter)
{
    char head[64];
    snprintf(head, sizeof head, "native_INITIALIZATION(%d, ", result);
    sayString(env, head, parameter);
}
