/*
 * Stand-in for the native library "onebattery" that BatteryExec loads. It implements exactly the
 * natives BatteryExec declares and reads the phone from the device stand-in folder: every
 * absolute path (/sys/..., /proc/..., /system/bin/sh) is taken inside the device root, which is
 * the Java system property battery.device.root (read on each call), else the environment variable
 * BATTERY_DEVICE_ROOT. Without a root nothing is read and no shell is started.
 * battery_path hands over no tweak script (an empty string).
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <pty.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/syscall.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <termios.h>
#include <utmp.h>
#include <unistd.h>

#define POWER_SUPPLY "/sys/class/power_supply/"
#define CPUFREQ "/sys/devices/system/cpu/cpu0/cpufreq/"

/* format flags of android.os.Process.readProcFile */
#define PROC_TERM_MASK 0xff
#define PROC_COMBINE 0x100
#define PROC_PARENS 0x200
#define PROC_QUOTES 0x400
#define PROC_CHAR 0x800
#define PROC_OUT_STRING 0x1000
#define PROC_OUT_LONG 0x2000
#define PROC_OUT_FLOAT 0x4000

/* The device root without a trailing '/'; 0 when none is set. */
static int device_root(JNIEnv *env, char *out, size_t size)
{
	const char *root = NULL;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "battery.device.root");
	jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty, key);

	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		value = NULL;
	}
	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, system);
	out[0] = 0;
	if (value != NULL) {
		root = (*env)->GetStringUTFChars(env, value, NULL);
		if (strlen(root) < size)
			strcpy(out, root);
		(*env)->ReleaseStringUTFChars(env, value, root);
		(*env)->DeleteLocalRef(env, value);
	} else if ((root = getenv("BATTERY_DEVICE_ROOT")) != NULL && strlen(root) < size) {
		strcpy(out, root);
	}
	size = strlen(out);
	while (size > 1 && out[size - 1] == '/')
		out[--size] = 0;
	return size > 0;
}

/* Maps a device path into the device root; 0 when there is no root or the path climbs out. */
static int device_path(JNIEnv *env, const char *path, char *out, size_t size)
{
	char root[PATH_MAX];
	const char *p;

	if (path == NULL || !device_root(env, root, sizeof(root)))
		return 0;
	for (p = strstr(path, ".."); p != NULL; p = strstr(p + 2, ".."))
		if ((p == path || p[-1] == '/') && (p[2] == 0 || p[2] == '/'))
			return 0;
	return snprintf(out, size, "%s%s%s", root, path[0] == '/' ? "" : "/", path) < (int) size;
}

static int device_jpath(JNIEnv *env, jstring path, char *out, size_t size)
{
	const char *chars;
	int ok;

	if (path == NULL)
		return 0;
	chars = (*env)->GetStringUTFChars(env, path, NULL);
	ok = device_path(env, chars, out, size);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	return ok;
}

/* Reads a whole device file into a malloc'd, 0-terminated buffer; NULL when it is missing. */
static char *read_device_file(JNIEnv *env, const char *path, int *length)
{
	char file[PATH_MAX];
	char *buffer = NULL;
	int fd, used = 0, capacity = 0;
	ssize_t n;

	if (!device_path(env, path, file, sizeof(file)) || (fd = open(file, O_RDONLY | O_CLOEXEC)) < 0)
		return NULL;
	do {
		if (capacity - used < 1025) {
			capacity += 4096;
			buffer = realloc(buffer, capacity);
		}
		n = read(fd, buffer + used, capacity - used - 1);
		if (n > 0)
			used += n;
	} while (n > 0 || (n < 0 && errno == EINTR));
	close(fd);
	buffer[used] = 0;
	if (length != NULL)
		*length = used;
	return buffer;
}

/* A sysfs value without its trailing whitespace; NULL when the file is missing. */
static char *read_value(JNIEnv *env, const char *dir, const char *name)
{
	char path[PATH_MAX];
	char *value;
	size_t n;

	snprintf(path, sizeof(path), "%s%s", dir, name);
	value = read_device_file(env, path, NULL);
	if (value != NULL) {
		for (n = strlen(value); n > 0 && strchr(" \t\r\n", value[n - 1]) != NULL; n--)
			value[n - 1] = 0;
	}
	return value;
}

static int read_int(JNIEnv *env, const char *dir, const char *name, int missing)
{
	char *value = read_value(env, dir, name);
	int result = missing;

	if (value != NULL) {
		result = atoi(value);
		free(value);
	}
	return result;
}

static void set_int(JNIEnv *env, jobject obj, const char *field, int value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "I");
	(*env)->SetIntField(env, obj, id, value);
}

static void set_boolean(JNIEnv *env, jobject obj, const char *field, int value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "Z");
	(*env)->SetBooleanField(env, obj, id, value ? JNI_TRUE : JNI_FALSE);
}

/* Sets a String field; a missing value (NULL) sets null. Frees the value. */
static void set_string(JNIEnv *env, jobject obj, const char *field, char *value)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field,
			"Ljava/lang/String;");
	jstring str = value != NULL ? (*env)->NewStringUTF(env, value) : NULL;
	(*env)->SetObjectField(env, obj, id, str);
	free(value);
}

/* Index of text in names, plus first; 1 (unknown) when absent, as BatteryManager numbers them. */
static int lookup(const char *text, const char *const names[], int first)
{
	int i;

	for (i = 0; text != NULL && names[i] != NULL; i++)
		if (strcmp(text, names[i]) == 0)
			return first + i;
	return 1;
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_battery_1update(JNIEnv *env, jobject obj)
{
	static const char *const statuses[] = { "Charging", "Discharging", "Not charging", "Full", NULL };
	static const char *const healths[] = { "Good", "Overheat", "Dead", "Over voltage",
			"Unspecified failure", "Cold", NULL };
	char *value;
	int microvolts;

	value = read_value(env, POWER_SUPPLY "battery/", "status");
	set_int(env, obj, "mBatteryStatus", lookup(value, statuses, 2));
	free(value);
	value = read_value(env, POWER_SUPPLY "battery/", "health");
	set_int(env, obj, "mBatteryHealth", lookup(value, healths, 2));
	free(value);
	set_boolean(env, obj, "mBatteryPresent", read_int(env, POWER_SUPPLY "battery/", "present", 0));
	set_int(env, obj, "mBatteryLevel", read_int(env, POWER_SUPPLY "battery/", "capacity", 0));
	/* voltage_now is in microvolts, the older batt_vol in millivolts */
	microvolts = read_int(env, POWER_SUPPLY "battery/", "voltage_now", -1);
	set_int(env, obj, "mBatteryVoltage", microvolts >= 0 ? microvolts / 1000
			: read_int(env, POWER_SUPPLY "battery/", "batt_vol", 0));
	/* tenths of a degree Celsius */
	set_int(env, obj, "mBatteryTemperature", read_int(env, POWER_SUPPLY "battery/", "temp",
			read_int(env, POWER_SUPPLY "battery/", "batt_temp", 0)));
	set_string(env, obj, "mBatteryTechnology", read_value(env, POWER_SUPPLY "battery/", "technology"));
	set_boolean(env, obj, "mAcOnline", read_int(env, POWER_SUPPLY "ac/", "online", 0));
	set_boolean(env, obj, "mUsbOnline", read_int(env, POWER_SUPPLY "usb/", "online", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_battery_1path(JNIEnv *env, jobject obj)
{
	/* the tweak script is hidden data of the real library: the stand-in hands over none */
	set_string(env, obj, "mBatteryPath", strdup(""));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_cpuinfo_1max_1freq(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "cpuinfoMaxFreq", read_int(env, CPUFREQ, "cpuinfo_max_freq", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_cpuinfo_1min_1freq(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "cpuinfoMinFreq", read_int(env, CPUFREQ, "cpuinfo_min_freq", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_cpuinfo_1transition_1latency(JNIEnv *env,
		jobject obj)
{
	set_int(env, obj, "cpuinfoTransitionLatency",
			read_int(env, CPUFREQ, "cpuinfo_transition_latency", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_scaling_1available_1frequencies(JNIEnv *env,
		jobject obj)
{
	set_string(env, obj, "scalingAvailableFrequencies",
			read_value(env, CPUFREQ, "scaling_available_frequencies"));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_scaling_1available_1governors(JNIEnv *env,
		jobject obj)
{
	set_string(env, obj, "scalingAvailableGovernors",
			read_value(env, CPUFREQ, "scaling_available_governors"));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_scaling_1cur_1freq(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "scalingCurFreq", read_int(env, CPUFREQ, "scaling_cur_freq", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_scaling_1governor(JNIEnv *env, jobject obj)
{
	set_string(env, obj, "scalingGovernor", read_value(env, CPUFREQ, "scaling_governor"));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_scaling_1max_1freq(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "scalingMaxFreq", read_int(env, CPUFREQ, "scaling_max_freq", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_scaling_1min_1Freq(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "scalingMinFreq", read_int(env, CPUFREQ, "scaling_min_freq", 0));
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_cpufreq_1update_1all(JNIEnv *env, jobject obj)
{
	set_int(env, obj, "affectedCpus", read_int(env, CPUFREQ, "affected_cpus", 0));
	Java_com_elravia_battery_BatteryExec_cpuinfo_1max_1freq(env, obj);
	Java_com_elravia_battery_BatteryExec_cpuinfo_1min_1freq(env, obj);
	Java_com_elravia_battery_BatteryExec_cpuinfo_1transition_1latency(env, obj);
	set_int(env, obj, "relatedCpus", read_int(env, CPUFREQ, "related_cpus", 0));
	Java_com_elravia_battery_BatteryExec_scaling_1available_1frequencies(env, obj);
	Java_com_elravia_battery_BatteryExec_scaling_1available_1governors(env, obj);
	Java_com_elravia_battery_BatteryExec_scaling_1cur_1freq(env, obj);
	set_string(env, obj, "scalingDriver", read_value(env, CPUFREQ, "scaling_driver"));
	Java_com_elravia_battery_BatteryExec_scaling_1governor(env, obj);
	Java_com_elravia_battery_BatteryExec_scaling_1max_1freq(env, obj);
	Java_com_elravia_battery_BatteryExec_scaling_1min_1Freq(env, obj);
	set_int(env, obj, "scalingSetspeed", read_int(env, CPUFREQ, "scaling_setspeed", 0));
}

/*
 * Parses a proc file as android.os.Process.readProcFile does: each format entry takes the text
 * up to its terminator character and, with an OUT flag, stores it in the next output slot.
 */
JNIEXPORT jboolean JNICALL Java_com_elravia_battery_BatteryExec_readProcFile(JNIEnv *env, jclass clazz,
		jstring file, jintArray format, jobjectArray outStrings, jlongArray outLongs,
		jfloatArray outFloats)
{
	const char *path;
	char *buffer;
	int end, length = 0;
	jsize fi, i = 0, di = 0;
	jsize nf = format != NULL ? (*env)->GetArrayLength(env, format) : 0;
	jsize ns = outStrings != NULL ? (*env)->GetArrayLength(env, outStrings) : 0;
	jsize nl = outLongs != NULL ? (*env)->GetArrayLength(env, outLongs) : 0;
	jsize nr = outFloats != NULL ? (*env)->GetArrayLength(env, outFloats) : 0;
	jboolean result = JNI_TRUE;
	jint *formats;

	if (file == NULL)
		return JNI_FALSE;
	path = (*env)->GetStringUTFChars(env, file, NULL);
	buffer = read_device_file(env, path, &length);
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (buffer == NULL)
		return JNI_FALSE;
	formats = nf > 0 ? (*env)->GetIntArrayElements(env, format, NULL) : NULL;
	for (fi = 0; fi < nf; fi++) {
		jint mode = formats[fi];
		char term, saved;
		jsize start;

		if ((mode & PROC_PARENS) != 0) {
			i++;
		} else if ((mode & PROC_QUOTES) != 0) {
			if (buffer[i] == '"')
				i++;
			else
				mode &= ~PROC_QUOTES;
		}
		term = (char) (mode & PROC_TERM_MASK);
		start = i;
		if (i >= length) {
			result = JNI_FALSE;
			break;
		}
		end = -1;
		if ((mode & PROC_PARENS) != 0) {
			while (i < length && buffer[i] != ')')
				i++;
			end = i++;
		} else if ((mode & PROC_QUOTES) != 0) {
			while (i < length && buffer[i] != '"')
				i++;
			end = i++;
		}
		while (i < length && buffer[i] != term)
			i++;
		if (end < 0)
			end = i;
		if (i < length) {
			i++;
			if ((mode & PROC_COMBINE) != 0)
				while (i < length && buffer[i] == term)
					i++;
		}
		if ((mode & (PROC_OUT_FLOAT | PROC_OUT_LONG | PROC_OUT_STRING)) != 0) {
			saved = buffer[end];
			buffer[end] = 0;
			if ((mode & PROC_OUT_FLOAT) != 0 && di < nr) {
				jfloat f = strtof(buffer + start, NULL);
				(*env)->SetFloatArrayRegion(env, outFloats, di, 1, &f);
			}
			if ((mode & PROC_OUT_LONG) != 0 && di < nl) {
				jlong l = (mode & PROC_CHAR) != 0 ? buffer[start] : strtoll(buffer + start, NULL, 10);
				(*env)->SetLongArrayRegion(env, outLongs, di, 1, &l);
			}
			if ((mode & PROC_OUT_STRING) != 0 && di < ns)
				(*env)->SetObjectArrayElement(env, outStrings, di,
						(*env)->NewStringUTF(env, buffer + start));
			buffer[end] = saved;
			di++;
		}
	}
	if (formats != NULL)
		(*env)->ReleaseIntArrayElements(env, format, formats, JNI_ABORT);
	free(buffer);
	return result;
}

/* Sum of one statistics counter over the network interfaces except lo; -1 when unsupported. */
static jlong total_bytes(JNIEnv *env, const char *counter)
{
	char dir[PATH_MAX], path[PATH_MAX * 2];
	struct dirent *entry;
	jlong total = 0;
	DIR *net;

	if (!device_path(env, "/sys/class/net", dir, sizeof(dir)) || (net = opendir(dir)) == NULL)
		return -1;
	while ((entry = readdir(net)) != NULL) {
		char *value;

		if (entry->d_name[0] == '.' || strcmp(entry->d_name, "lo") == 0)
			continue;
		snprintf(path, sizeof(path), "/sys/class/net/%s/statistics/%s", entry->d_name, counter);
		if ((value = read_device_file(env, path, NULL)) != NULL) {
			total += strtoll(value, NULL, 10);
			free(value);
		}
	}
	closedir(net);
	return total;
}

/* One counter of /proc/uid_stat/<uid>; -1 when the uid has none. */
static jlong uid_bytes(JNIEnv *env, jint uid, const char *counter)
{
	char path[64];
	char *value;
	jlong result = -1;

	snprintf(path, sizeof(path), "/proc/uid_stat/%d/%s", (int) uid, counter);
	if ((value = read_device_file(env, path, NULL)) != NULL) {
		result = strtoll(value, NULL, 10);
		free(value);
	}
	return result;
}

JNIEXPORT jlong JNICALL Java_com_elravia_battery_BatteryExec_getTotalRxBytes(JNIEnv *env, jclass clazz)
{
	return total_bytes(env, "rx_bytes");
}

JNIEXPORT jlong JNICALL Java_com_elravia_battery_BatteryExec_getTotalTxBytes(JNIEnv *env, jclass clazz)
{
	return total_bytes(env, "tx_bytes");
}

JNIEXPORT jlong JNICALL Java_com_elravia_battery_BatteryExec_getUidRxBytes(JNIEnv *env, jclass clazz,
		jint uid)
{
	return uid_bytes(env, uid, "tcp_rcv");
}

JNIEXPORT jlong JNICALL Java_com_elravia_battery_BatteryExec_getUidTxBytes(JNIEnv *env, jclass clazz,
		jint uid)
{
	return uid_bytes(env, uid, "tcp_snd");
}

/*
 * Starts cmd (a device path, e.g. /system/bin/sh, so the device's stand-in shell) with up to two
 * arguments on a new pseudo-terminal in its own session. Returns the master side. The terminal
 * does not echo: the stand-in shell echoes each line when it reads it, so an echo never runs
 * ahead of the answer to the line before.
 */
JNIEXPORT jobject JNICALL Java_com_elravia_battery_BatteryExec_createSubprocess(JNIEnv *env,
		jclass clazz, jstring cmd, jstring arg0, jstring arg1, jintArray processId)
{
	char path[PATH_MAX];
	char *argv[4] = { path, NULL, NULL, NULL };
	const char *a0 = arg0 != NULL ? (*env)->GetStringUTFChars(env, arg0, NULL) : NULL;
	const char *a1 = arg1 != NULL ? (*env)->GetStringUTFChars(env, arg1, NULL) : NULL;
	struct termios tio;
	jclass fdClass;
	jobject fdObject;
	int master, slave;
	jint pid = -1;

	argv[1] = (char *) a0;
	argv[2] = a0 != NULL ? (char *) a1 : NULL;
	if (device_jpath(env, cmd, path, sizeof(path)) && openpty(&master, &slave, NULL, NULL, NULL) == 0) {
		tcgetattr(slave, &tio);
		tio.c_lflag &= ~ECHO;
		tcsetattr(slave, TCSANOW, &tio);
		pid = fork();
		if (pid == 0) {
			close(master);
			login_tty(slave);
#ifdef SYS_close_range
			syscall(SYS_close_range, 3, ~0U, 0);
#endif
			execv(path, argv);
			_exit(127);
		}
		close(slave);
		if (pid < 0)
			close(master);
	}
	if (a0 != NULL)
		(*env)->ReleaseStringUTFChars(env, arg0, a0);
	if (a1 != NULL)
		(*env)->ReleaseStringUTFChars(env, arg1, a1);
	if (pid < 0) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"),
				"cannot start the device shell (is battery.device.root set?)");
		return NULL;
	}
	fcntl(master, F_SETFD, FD_CLOEXEC);
	if (processId != NULL && (*env)->GetArrayLength(env, processId) > 0)
		(*env)->SetIntArrayRegion(env, processId, 0, 1, &pid);
	fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	fdObject = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	(*env)->SetIntField(env, fdObject, (*env)->GetFieldID(env, fdClass, "fd", "I"), master);
	return fdObject;
}

JNIEXPORT jint JNICALL Java_com_elravia_battery_BatteryExec_waitFor(JNIEnv *env, jclass clazz, jint pid)
{
	int status = 0;

	while (waitpid(pid, &status, 0) < 0 && errno == EINTR)
		;
	return WIFEXITED(status) ? WEXITSTATUS(status) : 0;
}

JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_hangupProcessGroup(JNIEnv *env, jclass clazz,
		jint pid)
{
	/* only a started shell's own group: 0 or -1 would reach this process's group or every process */
	if (pid > 0)
		kill(-pid, SIGHUP);
}

/* Closes the descriptor and marks it closed, so the streams on it do not close it again. */
JNIEXPORT void JNICALL Java_com_elravia_battery_BatteryExec_close(JNIEnv *env, jclass clazz,
		jobject fileDescriptor)
{
	jfieldID id;
	int fd;

	if (fileDescriptor == NULL)
		return;
	id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fileDescriptor), "fd", "I");
	fd = (*env)->GetIntField(env, fileDescriptor, id);
	if (fd >= 0) {
		close(fd);
		(*env)->SetIntField(env, fileDescriptor, id, -1);
	}
}
