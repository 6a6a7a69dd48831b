/*
 * Stand-in for the native library "jpipe" (licence checker and Windows help viewer).
 * The licence answers always refuse: nothing is licensed, registered or in a trial, counters
 * and days are 0, key, user name and dates are empty. The fingerprint is a digest of this
 * machine's host name. openHelp reports the file and topic on stderr and answers whether the
 * file exists.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define REG(name) Java_com_dravitix_jpipe_admin_Registration_##name
#define START(name) Java_com_dravitix_jpipe_admin_Startup_##name

JNIEXPORT jboolean JNICALL START(initNative)(JNIEnv *env, jclass cls, jstring base) { return JNI_TRUE; }

static jboolean showHelp(JNIEnv *env, jstring path, jstring topic) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	const char *t = topic ? (*env)->GetStringUTFChars(env, topic, NULL) : NULL;
	jboolean found = access(p, R_OK) == 0;
	fprintf(stderr, "help viewer stand-in: file %s, topic %s%s\n", p, t ? t : "(none)", found ? "" : " (file not found)");
	if (t) (*env)->ReleaseStringUTFChars(env, topic, t);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return found;
}

JNIEXPORT jboolean JNICALL START(openHelp__Ljava_lang_String_2)(JNIEnv *env, jclass cls, jstring path) {
	return showHelp(env, path, NULL);
}

JNIEXPORT jboolean JNICALL START(openHelp__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass cls, jstring path, jstring topic) {
	return showHelp(env, path, topic);
}

JNIEXPORT jboolean JNICALL REG(isLicensed)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL REG(isRegistered)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL REG(isEvaluationVersion)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL REG(isFirstRun)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL REG(installKey)(JNIEnv *env, jclass cls, jstring name, jstring value) { return JNI_FALSE; }
JNIEXPORT jint JNICALL REG(getUsageCount)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL REG(getUsesLeft)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL REG(getDaysInstalled)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL REG(getDaysLeft)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jstring JNICALL REG(getLicensedUsername)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL REG(getKey)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL REG(getDateLastRun)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL REG(getDateKeyCreated)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }

/* FNV-1a digest of the host name, as 16 hex digits in groups of four. */
JNIEXPORT jstring JNICALL REG(getFingerprint)(JNIEnv *env, jclass cls) {
	char host[256] = "";
	char out[20];
	unsigned long long h = 1469598103934665603ULL;
	const char *c;
	gethostname(host, sizeof host - 1);
	for (c = host; *c; c++) h = (h ^ (unsigned char) *c) * 1099511628211ULL;
	snprintf(out, sizeof out, "%04X-%04X-%04X-%04X", (unsigned) (h >> 48) & 0xFFFF,
		(unsigned) (h >> 32) & 0xFFFF, (unsigned) (h >> 16) & 0xFFFF, (unsigned) h & 0xFFFF);
	return (*env)->NewStringUTF(env, out);
}
