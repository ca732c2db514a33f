/*
 * Stand-in for the app's native-lib, which hides the ad ids from a reader. It holds no id:
 * each call answers an empty string, so MainActivity loads and runs its ad code on the ad
 * stand-ins in stubs/.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_brivira_iptvonline_activities_MainActivity_publisherId(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_brivira_iptvonline_activities_MainActivity_bannerId(JNIEnv *env, jclass clazz) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_brivira_iptvonline_activities_MainActivity_interstitialId(JNIEnv *env, jclass clazz) {
    return empty(env);
}
