/*
 * Stand-in for the vendor's native library "O8AppOnApp", which Website.init loads before it builds
 * sgt.utils.website.internal.FdsFacade. It implements FdsFacade's socket natives over a plain TCP
 * framing of its own, spoken by the game server stand-in:
 *
 *   every packet, both ways: int32 big-endian id, int32 big-endian payload length, payload bytes
 *
 * - setDataToNative(loginKey, memberId, -, -, serverIp, serverPort, loginId, -) keeps the server
 *   address and the login (the Java argument names are off; the positions are these).
 * - establishConnection connects and sends the login frame, id loginId (101), payload
 *   {"MemberID":<memberId>,"LoginKey":"<loginKey>"}; a failed connect calls
 *   broadcastConnectionError.
 * - runLoop reads what has arrived without blocking. A frame with the login id is the login reply
 *   {"Result":0,"ServerTime":<epoch ms>}: Result 0 calls updateServerTime then broadcastConnected,
 *   another Result broadcastConnectionError. Any other frame goes to deliverMessage. End of stream
 *   or a socket error closes the socket and calls broadcastConnectionError once.
 * - sendPackage sends one frame (a null payload has length 0); destoryConnection closes the socket.
 *
 * The state is per FdsFacade object, kept in a list keyed by a global reference of the object;
 * create adds the entry and destory frees it. FdsFacade runs every native but create and destory
 * on its own single executor thread, so only the list itself needs the lock.
 */
#include <jni.h>

#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct Fds {
	struct Fds *next;
	jobject self;
	char *loginKey;
	int memberId;
	char *serverIp;
	int serverPort;
	int loginId;
	int fd;
	unsigned char *buf;
	size_t len;
	size_t cap;
} Fds;

static Fds *fdsList = NULL;
static pthread_mutex_t fdsLock = PTHREAD_MUTEX_INITIALIZER;

static Fds *findFds(JNIEnv *env, jobject obj) {
	Fds *fds;
	pthread_mutex_lock(&fdsLock);
	for (fds = fdsList; fds != NULL; fds = fds->next) {
		if ((*env)->IsSameObject(env, fds->self, obj)) {
			break;
		}
	}
	pthread_mutex_unlock(&fdsLock);
	return fds;
}

static char *copyString(JNIEnv *env, jstring str) {
	const char *chars;
	char *copy;
	if (str == NULL) {
		return NULL;
	}
	chars = (*env)->GetStringUTFChars(env, str, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, str, chars);
	return copy;
}

static void closeSocket(Fds *fds) {
	if (fds->fd >= 0) {
		close(fds->fd);
		fds->fd = -1;
	}
	fds->len = 0;
}

/* The upcalls are private instance methods of FdsFacade. */
static void callBack(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
	va_list args;
	(*env)->DeleteLocalRef(env, cls);
	if (method == NULL) {
		return;
	}
	va_start(args, sig);
	(*env)->CallVoidMethodV(env, obj, method, args);
	va_end(args);
}

static void connectionError(JNIEnv *env, jobject obj, const char *message) {
	jstring str = (*env)->NewStringUTF(env, message);
	callBack(env, obj, "broadcastConnectionError", "(Ljava/lang/String;)V", str);
	(*env)->DeleteLocalRef(env, str);
}

static void putInt(unsigned char *p, unsigned int value) {
	p[0] = (unsigned char) (value >> 24);
	p[1] = (unsigned char) (value >> 16);
	p[2] = (unsigned char) (value >> 8);
	p[3] = (unsigned char) value;
}

static unsigned int getInt(const unsigned char *p) {
	return ((unsigned int) p[0] << 24) | ((unsigned int) p[1] << 16) | ((unsigned int) p[2] << 8) | p[3];
}

/* Sends one frame; returns 0 on success, else the errno of the failed send. */
static int sendFrame(Fds *fds, int id, const void *payload, size_t length) {
	unsigned char *frame = malloc(8 + length);
	size_t sent = 0;
	int error = 0;
	putInt(frame, (unsigned int) id);
	putInt(frame + 4, (unsigned int) length);
	if (length > 0) {
		memcpy(frame + 8, payload, length);
	}
	while (sent < 8 + length) {
		ssize_t n = send(fds->fd, frame + sent, 8 + length - sent, MSG_NOSIGNAL);
		if (n < 0) {
			if (errno == EINTR) {
				continue;
			}
			error = errno;
			break;
		}
		sent += (size_t) n;
	}
	free(frame);
	return error;
}

/* The number after "key": in a JSON object, or fallback when the key is missing. */
static long long jsonNumber(const char *json, const char *key, long long fallback) {
	char quoted[64];
	const char *p;
	snprintf(quoted, sizeof(quoted), "\"%s\"", key);
	p = strstr(json, quoted);
	if (p == NULL) {
		return fallback;
	}
	p += strlen(quoted);
	while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n' || *p == ':') {
		p++;
	}
	return strtoll(p, NULL, 10);
}

static void loginReply(JNIEnv *env, jobject obj, const unsigned char *payload, size_t length) {
	char *json = malloc(length + 1);
	long long result;
	memcpy(json, payload, length);
	json[length] = '\0';
	result = jsonNumber(json, "Result", -1);
	if (result == 0) {
		callBack(env, obj, "updateServerTime", "(J)V", (jlong) jsonNumber(json, "ServerTime", 0));
		if (!(*env)->ExceptionCheck(env)) {
			callBack(env, obj, "broadcastConnected", "()V");
		}
	} else {
		char message[64];
		snprintf(message, sizeof(message), "login refused, Result %lld", result);
		connectionError(env, obj, message);
	}
	free(json);
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_create(JNIEnv *env, jobject obj) {
	Fds *fds = calloc(1, sizeof(Fds));
	fds->self = (*env)->NewGlobalRef(env, obj);
	fds->fd = -1;
	pthread_mutex_lock(&fdsLock);
	fds->next = fdsList;
	fdsList = fds;
	pthread_mutex_unlock(&fdsLock);
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_destory(JNIEnv *env, jobject obj) {
	Fds **link;
	Fds *fds = NULL;
	pthread_mutex_lock(&fdsLock);
	for (link = &fdsList; *link != NULL; link = &(*link)->next) {
		if ((*env)->IsSameObject(env, (*link)->self, obj)) {
			fds = *link;
			*link = fds->next;
			break;
		}
	}
	pthread_mutex_unlock(&fdsLock);
	if (fds == NULL) {
		return;
	}
	closeSocket(fds);
	(*env)->DeleteGlobalRef(env, fds->self);
	free(fds->loginKey);
	free(fds->serverIp);
	free(fds->buf);
	free(fds);
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_setDataToNative(JNIEnv *env, jobject obj,
		jstring loginKey, jint memberId, jstring unused1, jstring unused2, jstring serverIp, jint serverPort,
		jint loginId, jstring unused3) {
	Fds *fds = findFds(env, obj);
	if (fds == NULL) {
		return;
	}
	free(fds->loginKey);
	free(fds->serverIp);
	fds->loginKey = copyString(env, loginKey);
	fds->memberId = memberId;
	fds->serverIp = copyString(env, serverIp);
	fds->serverPort = serverPort;
	fds->loginId = loginId;
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_establishConnection(JNIEnv *env, jobject obj) {
	Fds *fds = findFds(env, obj);
	struct addrinfo hints, *addrs = NULL, *addr;
	char service[16];
	char message[256];
	char *login;
	const char *k;
	size_t n;
	int status, error;
	if (fds == NULL) {
		return;
	}
	closeSocket(fds);
	if (fds->serverIp == NULL) {
		connectionError(env, obj, "no server address was set");
		return;
	}
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof(service), "%d", fds->serverPort);
	status = getaddrinfo(fds->serverIp, service, &hints, &addrs);
	if (status != 0) {
		snprintf(message, sizeof(message), "cannot resolve %s: %s", fds->serverIp, gai_strerror(status));
		connectionError(env, obj, message);
		return;
	}
	error = 0;
	for (addr = addrs; addr != NULL; addr = addr->ai_next) {
		int fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
		if (fd < 0) {
			error = errno;
			continue;
		}
		if (connect(fd, addr->ai_addr, addr->ai_addrlen) == 0) {
			fds->fd = fd;
			break;
		}
		error = errno;
		close(fd);
	}
	freeaddrinfo(addrs);
	if (fds->fd < 0) {
		snprintf(message, sizeof(message), "cannot connect to %s:%d: %s", fds->serverIp, fds->serverPort, strerror(error));
		connectionError(env, obj, message);
		return;
	}

	/* {"MemberID":<memberId>,"LoginKey":"<loginKey>"}, the key's quotes and backslashes escaped */
	k = fds->loginKey != NULL ? fds->loginKey : "";
	login = malloc(64 + 2 * strlen(k));
	n = (size_t) sprintf(login, "{\"MemberID\":%d,\"LoginKey\":\"", fds->memberId);
	for (; *k != '\0'; k++) {
		if (*k == '"' || *k == '\\') {
			login[n++] = '\\';
		}
		login[n++] = *k;
	}
	n += (size_t) sprintf(login + n, "\"}");
	error = sendFrame(fds, fds->loginId, login, n);
	free(login);
	if (error != 0) {
		closeSocket(fds);
		snprintf(message, sizeof(message), "cannot send the login: %s", strerror(error));
		connectionError(env, obj, message);
	}
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_destoryConnection(JNIEnv *env, jobject obj) {
	Fds *fds = findFds(env, obj);
	if (fds != NULL) {
		closeSocket(fds);
	}
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_sendPackage(JNIEnv *env, jobject obj, jint command, jbyteArray data) {
	Fds *fds = findFds(env, obj);
	jsize length;
	jbyte *bytes = NULL;
	int error;
	if (fds == NULL || fds->fd < 0) {
		return;
	}
	length = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
	if (length > 0) {
		bytes = (*env)->GetByteArrayElements(env, data, NULL);
	}
	error = sendFrame(fds, command, bytes, (size_t) length);
	if (bytes != NULL) {
		(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	}
	if (error != 0) {
		char message[128];
		closeSocket(fds);
		snprintf(message, sizeof(message), "connection lost: %s", strerror(error));
		connectionError(env, obj, message);
	}
}

JNIEXPORT void JNICALL Java_sgt_utils_website_internal_FdsFacade_runLoop(JNIEnv *env, jobject obj) {
	Fds *fds = findFds(env, obj);
	size_t offset = 0;
	if (fds == NULL || fds->fd < 0) {
		return;
	}
	for (;;) {
		ssize_t n;
		if (fds->cap - fds->len < 4096) {
			fds->cap = fds->cap * 2 + 4096;
			fds->buf = realloc(fds->buf, fds->cap);
		}
		n = recv(fds->fd, fds->buf + fds->len, fds->cap - fds->len, MSG_DONTWAIT);
		if (n > 0) {
			fds->len += (size_t) n;
		} else if (n < 0 && errno == EINTR) {
			continue;
		} else if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK)) {
			break;
		} else {
			char message[128];
			if (n == 0) {
				snprintf(message, sizeof(message), "connection closed by the server");
			} else {
				snprintf(message, sizeof(message), "connection lost: %s", strerror(errno));
			}
			closeSocket(fds);
			connectionError(env, obj, message);
			return;
		}
	}

	/* Stops at the first upcall that throws; the rest is handled on the next poll. */
	while (fds->len - offset >= 8 && !(*env)->ExceptionCheck(env)) {
		const unsigned char *frame = fds->buf + offset;
		int id = (int) getInt(frame);
		size_t length = getInt(frame + 4);
		if (fds->len - offset - 8 < length) {
			break;
		}
		offset += 8 + length;
		if (id == fds->loginId) {
			loginReply(env, obj, frame + 8, length);
		} else {
			jbyteArray data = (*env)->NewByteArray(env, (jsize) length);
			(*env)->SetByteArrayRegion(env, data, 0, (jsize) length, (const jbyte *) frame + 8);
			callBack(env, obj, "deliverMessage", "(I[B)V", id, data);
			(*env)->DeleteLocalRef(env, data);
		}
	}
	if (fds->fd >= 0 && offset > 0) {
		memmove(fds->buf, fds->buf + offset, fds->len - offset);
		fds->len -= offset;
	}
}
