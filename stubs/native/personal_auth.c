/*
 * Stand-in for the maker's sign-in client (HymakeHome64.dll, the natives of
 * com.drametia.home.PersonalAuth) and its member server. That server is also a licence server,
 * so this never logs anyone in and never grants a feature. The offline trial session, the TCP
 * connection test and the SMS code for registration are real.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_drametia_home_PersonalAuth_##name

static char url[1024], reg_url[1024], last_error[256];
static char proxy_host[256], proxy_port[16], proxy_user[256];
static int proxy_type, proxy_enabled;
static int timeout_ms = 5000;
static jlong trial_start;
static char sent_mobile[64], sent_code[8];

static void copy(JNIEnv *env, jstring value, char *buf, size_t size) {
	buf[0] = 0;
	if (value == NULL) {
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

static jstring str(JNIEnv *env, const char *value) {
	return (*env)->NewStringUTF(env, value);
}

/* One line on the program's standard output (System.out). */
static void print_line(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, field);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, str(env, line));
}

static void fail(const char *msg) {
	snprintf(last_error, sizeof last_error, "%s", msg);
}

void FN(setURL)(JNIEnv *env, jclass cls, jstring value) { copy(env, value, url, sizeof url); }
void FN(setRegURL)(JNIEnv *env, jclass cls, jstring value) { copy(env, value, reg_url, sizeof reg_url); }
void FN(setTimeout)(JNIEnv *env, jclass cls, jint ms) { timeout_ms = ms; }

void FN(enableHttpProxy)(JNIEnv *env, jclass cls, jstring host, jstring port, jstring user, jint type) {
	copy(env, host, proxy_host, sizeof proxy_host);
	copy(env, port, proxy_port, sizeof proxy_port);
	copy(env, user, proxy_user, sizeof proxy_user);
	proxy_type = type;
	proxy_enabled = 1;
}

void FN(disableHttpProxy)(JNIEnv *env, jclass cls) { proxy_enabled = 0; }

/* A TCP connection to the host and port of the login URL, within the timeout. */
jboolean FN(testConnect)(JNIEnv *env, jclass cls) {
	char host[256] = "", port[16] = "80";
	const char *start = strstr(url, "://");
	if (strncmp(url, "https", 5) == 0) {
		strcpy(port, "443");
	}
	start = start ? start + 3 : url;
	size_t len = strcspn(start, ":/");
	if (len == 0 || len >= sizeof host) {
		return JNI_FALSE;
	}
	memcpy(host, start, len);
	if (start[len] == ':') {
		snprintf(port, sizeof port, "%.*s", (int) strcspn(start + len + 1, "/"), start + len + 1);
	}
	struct addrinfo hints = { 0 }, *addrs, *addr;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &addrs) != 0) {
		return JNI_FALSE;
	}
	jboolean connected = JNI_FALSE;
	for (addr = addrs; addr != NULL && !connected; addr = addr->ai_next) {
		int fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
		if (fd < 0) {
			continue;
		}
		fcntl(fd, F_SETFL, O_NONBLOCK);
		if (connect(fd, addr->ai_addr, addr->ai_addrlen) == 0) {
			connected = JNI_TRUE;
		} else if (errno == EINPROGRESS) {
			struct pollfd pfd = { fd, POLLOUT, 0 };
			int error = 0;
			socklen_t size = sizeof error;
			connected = poll(&pfd, 1, timeout_ms) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &error, &size) == 0
					&& error == 0;
		}
		close(fd);
	}
	freeaddrinfo(addrs);
	return connected;
}

jint FN(login)(JNIEnv *env, jclass cls, jstring name, jstring pwd, jstring guid, jstring version) {
	fail("会员服务器拒绝了本次登录。");
	return 1;
}

jstring FN(getLastError)(JNIEnv *env, jclass cls) { return str(env, last_error); }

void FN(trialLogin)(JNIEnv *env, jclass cls) {
	struct timeval now;
	gettimeofday(&now, NULL);
	trial_start = (jlong) now.tv_sec * 1000 + now.tv_usec / 1000;
}

void FN(logout)(JNIEnv *env, jclass cls) { trial_start = 0; }
jlong FN(getLoginDate)(JNIEnv *env, jclass cls) { return trial_start; }
jlong FN(getHeartBeatTime)(JNIEnv *env, jclass cls) { return 0; }
jint FN(refreshHeartBeat)(JNIEnv *env, jclass cls) { return -1; }
jint FN(queryFeature)(JNIEnv *env, jclass cls, jint id) { return 0; }
jint FN(queryFeatures)(JNIEnv *env, jclass cls, jintArray ids) { return 0; }
jlong FN(getCurUserID)(JNIEnv *env, jclass cls) { return 0; }
jint FN(getAuthType)(JNIEnv *env, jclass cls) { return 0; }
jstring FN(getCurUser)(JNIEnv *env, jclass cls) { return str(env, ""); }
jstring FN(getCurIP)(JNIEnv *env, jclass cls) { return str(env, ""); }
jstring FN(getCurToken)(JNIEnv *env, jclass cls) { return str(env, ""); }
jstring FN(getAuthCode)(JNIEnv *env, jclass cls) { return str(env, ""); }
jstring FN(getAuthName)(JNIEnv *env, jclass cls) { return str(env, ""); }
jstring FN(getAuthTime)(JNIEnv *env, jclass cls) { return str(env, ""); }
jstring FN(getValidMonMonth)(JNIEnv *env, jclass cls, jstring monUrl, jstring code) { return str(env, ""); }
jboolean FN(showKickUser)(JNIEnv *env, jclass cls, jlong handle) { return JNI_FALSE; }

/* Sends a random 6-digit code: the SMS is one line on standard output. */
jint FN(regSendMobile)(JNIEnv *env, jclass cls, jstring mobile) {
	static int seeded;
	char line[128];
	if (!seeded) {
		srand((unsigned) time(NULL) ^ (unsigned) getpid());
		seeded = 1;
	}
	copy(env, mobile, sent_mobile, sizeof sent_mobile);
	snprintf(sent_code, sizeof sent_code, "%06d", rand() % 1000000);
	snprintf(line, sizeof line, "SMS %s: %s", sent_mobile, sent_code);
	print_line(env, line);
	return 0;
}

jboolean FN(regCheckCode)(JNIEnv *env, jclass cls, jstring code) {
	char value[64];
	copy(env, code, value, sizeof value);
	if (sent_code[0] != 0 && strcmp(value, sent_code) == 0) {
		return JNI_TRUE;
	}
	fail("验证码错误。");
	return JNI_FALSE;
}

jint FN(regMobile)(JNIEnv *env, jclass cls, jstring mobile, jstring pwd, jstring code, jstring source) {
	char number[64], value[64];
	copy(env, mobile, number, sizeof number);
	copy(env, code, value, sizeof value);
	if (sent_code[0] != 0 && strcmp(value, sent_code) == 0 && strcmp(number, sent_mobile) == 0) {
		return 0;
	}
	fail("验证码与手机号码不符，注册失败。");
	return 2;
}

void FN(showOnlineInfo)(JNIEnv *env, jclass cls, jlong handle, jstring title) {
	char text[256], line[300];
	copy(env, title, text, sizeof text);
	snprintf(line, sizeof line, "授权信息：%s", text);
	print_line(env, line);
}

void FN(showOfflineInfo)(JNIEnv *env, jclass cls, jlong handle, jstring title, jstring code, jint level, jstring no,
		jstring ip, jstring date, jstring remark) {
	jstring values[] = { title, code, no, ip, date, remark };
	char text[6][256], line[1600];
	for (int i = 0; i < 6; i++) {
		copy(env, values[i], text[i], sizeof text[i]);
	}
	snprintf(line, sizeof line, "授权信息：%s %s %d %s %s %s %s", text[0], text[1], level, text[2], text[3], text[4],
			text[5]);
	print_line(env, line);
}
