/* Stand-in for the app's native library "EncAndDecJni": the DES key and IV come from SHOP_DES_KEY and SHOP_DES_IV. */
#include <jni.h>
#include <stdlib.h>

static jstring fromEnv(JNIEnv *env, const char *name, const char *unsetMessage) {
    const char *value = getenv(name);
    if (value == NULL) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (error != NULL) {
            (*env)->ThrowNew(env, error, unsetMessage);
        }
        return NULL;
    }
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL
Java_com_valvato_app_rosegal_natives_EncryptionAndDecryption_getRoseWholesaleDESApiKey(JNIEnv *env, jclass cls) {
    return fromEnv(env, "SHOP_DES_KEY", "SHOP_DES_KEY is not set");
}

JNIEXPORT jstring JNICALL
Java_com_valvato_app_rosegal_natives_EncryptionAndDecryption_getRoseWholesaleDESApiVI(JNIEnv *env, jclass cls) {
    return fromEnv(env, "SHOP_DES_IV", "SHOP_DES_IV is not set");
}
