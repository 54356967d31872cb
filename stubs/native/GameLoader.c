/*
 * Stand-in for the vendor's native library "GameLoader", which sgt.utils.loader.GameLoader loads
 * with System.loadLibrary("GameLoader"). It loads and unloads a downloaded game module by path:
 *
 * - load(path) dlopens the module and calls its entry point JNI_OnLoad, as the VM does for a
 *   library it loads itself; there the module registers its JNI methods (RegisterNatives), since
 *   the VM looks natives up only in libraries it loaded. The answer is "Success", or the reason the
 *   module could not be loaded (dlerror's text, a missing path or entry point).
 * - unload(path) calls the module's JNI_OnUnload, where it unregisters its methods, and dlcloses
 *   it; the answer is "Success", or "not loaded" for a path that is not loaded.
 *
 * The loaded modules are kept in a list by path.
 */
#include <jni.h>

#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct Module {
	struct Module *next;
	char *path;
	void *handle;
} Module;

static Module *modules = NULL;
static pthread_mutex_t modulesLock = PTHREAD_MUTEX_INITIALIZER;

static jstring loadModule(JNIEnv *env, const char *path) {
	JavaVM *vm;
	void *handle = dlopen(path, RTLD_NOW | RTLD_LOCAL);
	if (handle == NULL) {
		return (*env)->NewStringUTF(env, dlerror());
	}
	jint (*onLoad)(JavaVM *, void *) = (jint (*)(JavaVM *, void *)) dlsym(handle, "JNI_OnLoad");
	if (onLoad == NULL) {
		dlclose(handle);
		return (*env)->NewStringUTF(env, "the module has no JNI_OnLoad");
	}
	(*env)->GetJavaVM(env, &vm);
	if (onLoad(vm, NULL) < JNI_VERSION_1_2 || (*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		dlclose(handle);
		return (*env)->NewStringUTF(env, "the module's JNI_OnLoad failed");
	}
	Module *module = malloc(sizeof(Module));
	module->path = strdup(path);
	module->handle = handle;
	pthread_mutex_lock(&modulesLock);
	module->next = modules;
	modules = module;
	pthread_mutex_unlock(&modulesLock);
	return (*env)->NewStringUTF(env, "Success");
}

JNIEXPORT jstring JNICALL Java_sgt_utils_loader_GameLoader_load(JNIEnv *env, jclass cls, jstring fullPath) {
	if (fullPath == NULL) {
		return (*env)->NewStringUTF(env, "no module path");
	}
	const char *path = (*env)->GetStringUTFChars(env, fullPath, NULL);
	if (path == NULL) {
		return NULL;
	}
	jstring result = loadModule(env, path);
	(*env)->ReleaseStringUTFChars(env, fullPath, path);
	return result;
}

JNIEXPORT jstring JNICALL Java_sgt_utils_loader_GameLoader_unload(JNIEnv *env, jclass cls, jstring fullPath) {
	Module **link;
	Module *module = NULL;
	JavaVM *vm;
	const char *path = (*env)->GetStringUTFChars(env, fullPath, NULL);
	if (path == NULL) {
		return NULL;
	}
	pthread_mutex_lock(&modulesLock);
	for (link = &modules; *link != NULL; link = &(*link)->next) {
		if (strcmp((*link)->path, path) == 0) {
			module = *link;
			*link = module->next;
			break;
		}
	}
	pthread_mutex_unlock(&modulesLock);
	(*env)->ReleaseStringUTFChars(env, fullPath, path);
	if (module == NULL) {
		return (*env)->NewStringUTF(env, "not loaded");
	}
	void (*onUnload)(JavaVM *, void *) = (void (*)(JavaVM *, void *)) dlsym(module->handle, "JNI_OnUnload");
	if (onUnload != NULL) {
		(*env)->GetJavaVM(env, &vm);
		onUnload(vm, NULL);
	}
	dlclose(module->handle);
	free(module->path);
	free(module);
	return (*env)->NewStringUTF(env, "Success");
}
