/*
 * Stand-in for the vendor's native utility library "Utils", which Website.init loads with
 * System.loadLibrary("Utils") before anything else. No JNI method of it is reached by the app's
 * jobs, so this library only has to load.
 */
#include <jni.h>
