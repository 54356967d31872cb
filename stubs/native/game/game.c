/*
 * Stand-in for a downloadable game module (the game and the Cocos2d-x engine it is built with):
 * a plain engine with no game scene of its own. The server stand-in serves it as a module file,
 * the updater downloads it, and GameLoader loads it and calls JNI_OnLoad, where it registers the
 * natives it implements under their JNI-visible names:
 *
 * - GameMenuFragment initGame notes the game to play; initMember, setConfig and joinGame bring
 *   nothing a plain engine uses.
 * - Cocos2dxActivity nativeInit: the engine starts once its frame is up. It hides the connecting
 *   dialog (getDialogResponse type 4), reports loadFin, and shows its one screen as a system
 *   dialog (type 2): the game's name with the buttons "Leave" and "Menu".
 * - GameActivity setDialogResponse: "Menu" opens the swipe menu (showMenu); "Leave" leaves to the
 *   lobby page with a message (showMessageWhenLeave, then gameToSystem event 1 with ExitGame).
 * - GameActivity finishGame: the engine ends and leaves the same way, without the message.
 * - GameActivity systemToGame, stopAutoPlay: the plain engine has no scene to pass a message to
 *   and never plays by itself, so they change nothing.
 *
 * JNI_OnUnload unregisters them again when GameLoader unloads the module.
 */
#include <jni.h>

#include <stdio.h>

#define SCENE_DIALOG_ID 1
/* MainActivity's game lobby page, as GameActivity.startActivity counts pages */
#define LOBBY_PAGE 3

static jclass menuClass = NULL;
static jclass gameClass = NULL;
static jclass engineClass = NULL;

static int gameId = -1;

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameMenuFragment_initMember(JNIEnv *env, jclass cls, jint memberId, jint memberKind, jint vipLevel, jstring nickname) {
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameMenuFragment_setConfig(JNIEnv *env, jclass cls, jstring config) {
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameMenuFragment_initGame(JNIEnv *env, jclass cls, jint game, jint group, jstring ip, jint port,
		jstring token, jstring machineId, jstring aesKey, jstring subPath) {
	gameId = game;
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameMenuFragment_joinGame(JNIEnv *env, jclass cls, jint joinType, jint seatNumber) {
}

static void callString(JNIEnv *env, jobject activity, const char *name, const char *text) {
	jmethodID method = (*env)->GetMethodID(env, gameClass, name, "(Ljava/lang/String;)V");
	jstring string = (*env)->NewStringUTF(env, text);
	(*env)->CallVoidMethod(env, activity, method, string);
	(*env)->DeleteLocalRef(env, string);
}

static void dialog(JNIEnv *env, jobject activity, jint type, jint id, const char *json) {
	jmethodID method = (*env)->GetMethodID(env, gameClass, "getDialogResponse", "(IILjava/lang/String;)V");
	jstring string = (*env)->NewStringUTF(env, json);
	(*env)->CallVoidMethod(env, activity, method, type, id, string);
	(*env)->DeleteLocalRef(env, string);
}

static void leave(JNIEnv *env, jobject activity) {
	jmethodID method = (*env)->GetMethodID(env, gameClass, "startActivity", "(IZ)V");
	(*env)->CallVoidMethod(env, activity, method, LOBBY_PAGE, JNI_TRUE);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeInit(JNIEnv *env, jclass cls) {
	char json[160];
	jmethodID getGameActivity = (*env)->GetStaticMethodID(env, gameClass, "getGameActivity", "()Lsgt/o8app/ui/game/GameActivity;");
	jobject activity = (*env)->CallStaticObjectMethod(env, gameClass, getGameActivity);
	if (activity == NULL) {
		return;
	}
	dialog(env, activity, 4, -1, "{}");
	(*env)->CallVoidMethod(env, activity, (*env)->GetMethodID(env, gameClass, "loadFin", "()V"));
	snprintf(json, sizeof json, "{\"title\":\"Game %d\",\"message\":\"The game is running.\",\"button_text_array\":[\"Leave\",\"Menu\"]}", gameId);
	dialog(env, activity, 2, SCENE_DIALOG_ID, json);
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameActivity_systemToGame(JNIEnv *env, jobject self, jstring msg) {
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameActivity_setDialogResponse(JNIEnv *env, jobject self, jint id, jint state) {
	char json[160];
	if (id != SCENE_DIALOG_ID) {
		return;
	}
	if (state == 1) {
		(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, gameClass, "showMenu", "()V"));
		return;
	}
	snprintf(json, sizeof json, "{\"title\":\"You left the game.\",\"message\":\"Game %d has ended.\"}", gameId);
	callString(env, self, "showMessageWhenLeave", json);
	snprintf(json, sizeof json, "{\"EVENT\":1,\"DATA\":{\"PageIndex\":%d,\"ExitGame\":true}}", LOBBY_PAGE);
	callString(env, self, "gameToSystem", json);
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameActivity_stopAutoPlay(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_sgt_o8app_ui_game_GameActivity_finishGame(JNIEnv *env, jobject self) {
	leave(env, self);
}

static const JNINativeMethod menuMethods[] = {
	{ "initMember", "(IIILjava/lang/String;)V", (void *) Java_sgt_o8app_ui_game_GameMenuFragment_initMember },
	{ "setConfig", "(Ljava/lang/String;)V", (void *) Java_sgt_o8app_ui_game_GameMenuFragment_setConfig },
	{ "initGame", "(IILjava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
			(void *) Java_sgt_o8app_ui_game_GameMenuFragment_initGame },
	{ "joinGame", "(II)V", (void *) Java_sgt_o8app_ui_game_GameMenuFragment_joinGame },
};

static const JNINativeMethod gameMethods[] = {
	{ "systemToGame", "(Ljava/lang/String;)V", (void *) Java_sgt_o8app_ui_game_GameActivity_systemToGame },
	{ "setDialogResponse", "(II)V", (void *) Java_sgt_o8app_ui_game_GameActivity_setDialogResponse },
	{ "stopAutoPlay", "()V", (void *) Java_sgt_o8app_ui_game_GameActivity_stopAutoPlay },
	{ "finishGame", "()V", (void *) Java_sgt_o8app_ui_game_GameActivity_finishGame },
};

static const JNINativeMethod engineMethods[] = {
	{ "nativeInit", "()V", (void *) Java_org_cocos2dx_lib_Cocos2dxActivity_nativeInit },
};

static jclass registered(JNIEnv *env, const char *name, const JNINativeMethod *methods, jint count) {
	jclass cls = (*env)->FindClass(env, name);
	if (cls == NULL || (*env)->RegisterNatives(env, cls, methods, count) != JNI_OK) {
		return NULL;
	}
	jclass global = (*env)->NewGlobalRef(env, cls);
	(*env)->DeleteLocalRef(env, cls);
	return global;
}

JNIEXPORT void JNICALL JNI_OnUnload(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	jclass *classes[] = { &menuClass, &gameClass, &engineClass };
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
		return;
	}
	for (int i = 0; i < 3; i++) {
		if (*classes[i] != NULL) {
			(*env)->UnregisterNatives(env, *classes[i]);
			(*env)->DeleteGlobalRef(env, *classes[i]);
			*classes[i] = NULL;
		}
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
		return JNI_ERR;
	}
	menuClass = registered(env, "sgt/o8app/ui/game/GameMenuFragment", menuMethods, sizeof menuMethods / sizeof menuMethods[0]);
	gameClass = registered(env, "sgt/o8app/ui/game/GameActivity", gameMethods, sizeof gameMethods / sizeof gameMethods[0]);
	engineClass = registered(env, "org/cocos2dx/lib/Cocos2dxActivity", engineMethods, sizeof engineMethods / sizeof engineMethods[0]);
	if (menuClass == NULL || gameClass == NULL || engineClass == NULL) {
		JNI_OnUnload(vm, reserved);
		return JNI_ERR;
	}
	return JNI_VERSION_1_6;
}
