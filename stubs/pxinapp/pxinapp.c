/*
 * Stand-in for libpxinapp, the native core of the SMS billing SDK behind PXInapp, which this
 * project can't have. It is a billing service that answers unpaid: it initialises, knows no paid
 * product, never makes a payment, and every check says not unlocked. Nothing makes it answer
 * paid. See README.md, "Stand-ins".
 */
#include <jni.h>

/* PXInapp's result codes */
#define RESULT_SUCCESS 1
#define RESULT_NO 0
#define RESULT_ERROR_BAD_INAPPPRODUCT (-101)
#define RESULT_ERROR_WRONG_CODE (-109)
#define RESULT_FAILED (-114)

#define PX(name) Java_fr_jalrevan_pxinapp_PXInapp_##name

JNIEXPORT jint JNICALL PX(pxinit)(JNIEnv *env, jobject self, jobject activity, jstring key, jboolean test)
{
    return RESULT_SUCCESS;
}

/* No product is known, so none can be bought, priced or cleared. */
JNIEXPORT jint JNICALL PX(checkproductid)(JNIEnv *env, jobject self, jshort id) { return RESULT_ERROR_BAD_INAPPPRODUCT; }
JNIEXPORT jint JNICALL PX(initiate)(JNIEnv *env, jobject self, jshort id) { return RESULT_ERROR_BAD_INAPPPRODUCT; }
JNIEXPORT jint JNICALL PX(clearitem)(JNIEnv *env, jobject self, jshort id) { return RESULT_ERROR_BAD_INAPPPRODUCT; }
JNIEXPORT jint JNICALL PX(getpaymentprice)(JNIEnv *env, jobject self, jshort id) { return RESULT_ERROR_BAD_INAPPPRODUCT; }
JNIEXPORT jint JNICALL PX(getpaymentcurrency)(JNIEnv *env, jobject self, jshort id) { return RESULT_ERROR_BAD_INAPPPRODUCT; }
JNIEXPORT jint JNICALL PX(getproduitamount)(JNIEnv *env, jobject self, jshort id) { return RESULT_ERROR_BAD_INAPPPRODUCT; }
JNIEXPORT jstring JNICALL PX(getpaymentpricestring)(JNIEnv *env, jobject self, jshort id) { return NULL; }

/* Nothing is ever unlocked, no code is right, and no payment waits to be reported. */
JNIEXPORT jint JNICALL PX(checkunlock)(JNIEnv *env, jobject self, jshort id, jboolean callback) { return RESULT_NO; }
JNIEXPORT jint JNICALL PX(checkcode)(JNIEnv *env, jobject self, jstring code) { return RESULT_ERROR_WRONG_CODE; }
JNIEXPORT jint JNICALL PX(getproduitcheck)(JNIEnv *env, jobject self) { return -1; }
JNIEXPORT jint JNICALL PX(getsmspaymentcode)(JNIEnv *env, jobject self) { return RESULT_NO; }
JNIEXPORT jint JNICALL PX(checkinbox)(JNIEnv *env, jobject self) { return RESULT_NO; }
JNIEXPORT jint JNICALL PX(onsmsmtreceiver)(JNIEnv *env, jobject self, jobject intent) { return RESULT_NO; }
JNIEXPORT jstring JNICALL PX(geturl)(JNIEnv *env, jobject self, jstring key) { return NULL; }

/* The service can't be reached: no connection succeeds. */
JNIEXPORT jint JNICALL PX(httpparam)(JNIEnv *env, jobject self) { return RESULT_FAILED; }
JNIEXPORT jint JNICALL PX(httpconnect)(JNIEnv *env, jobject self, jint id) { return RESULT_FAILED; }
JNIEXPORT jint JNICALL PX(httperror)(JNIEnv *env, jobject self, jint id) { return RESULT_SUCCESS; }

/* There is nothing to reset, store or release. */
JNIEXPORT jint JNICALL PX(resetpayment)(JNIEnv *env, jobject self) { return RESULT_SUCCESS; }
JNIEXPORT void JNICALL PX(write)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PX(ondestroy)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL PX(onsmsmosent)(JNIEnv *env, jobject self, jobject receiver, jint id, jint sent) {}
JNIEXPORT void JNICALL PX(onsmsmoreceiver)(JNIEnv *env, jobject self, jobject receiver, jint id, jint received) {}
