/*
 * Stand-in for the HotSync manager's native library "jni-hotsync" (a Windows DLL over the
 * Palm HotSync Manager API), which com.tallelin.palm.hotsync.HotSync, HotSyncUser, User and
 * Slot load with System.loadLibrary. It implements exactly their native methods, over a folder
 * that plays the HotSync manager's data:
 *
 *   <dir>/<user name>/                  a HotSync user; the folder is the user's path
 *   <dir>/<user name>/Install/          where an install to the user's RAM puts the file
 *   <dir>/<user name>/Slots/<slot>/     a memory-card slot of the user; an install to it puts
 *                                       the file there
 *   <dir>/<creator id>.conduit          a file that registers a conduit for that creator ID
 *
 * <dir> is the Java system property "hotsync.dir", else the environment variable HOTSYNC_DIR.
 * With neither set (or no such folder) there are no users. Users and slots are listed in name
 * order and numbered from 1; slots have the media type 'sdig' (an SD card, a VFS slot).
 *
 * Build (see the README):
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libjni-hotsync.so stubs/jni-hotsync.c
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#define SLOT_MEDIA_TYPE 0x73646967 /* 'sdig' */
#define MAX_ENTRIES 256

static int is_dir(const char *path) {
	struct stat st;
	return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

/* the data folder, into buf; 0 when none is set or it is not a folder */
static int data_dir(JNIEnv *env, char *buf, size_t size) {
	const char *value = NULL;
	jstring prop = NULL;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	prop = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "hotsync.dir"));
	if (prop != NULL) {
		value = (*env)->GetStringUTFChars(env, prop, NULL);
		snprintf(buf, size, "%s", value);
		(*env)->ReleaseStringUTFChars(env, prop, value);
	}
	else if ((value = getenv("HOTSYNC_DIR")) != NULL) {
		snprintf(buf, size, "%s", value);
	}
	else {
		return 0;
	}
	return buf[0] != '\0' && is_dir(buf);
}

static int compare_names(const void *a, const void *b) {
	return strcmp(*(char * const *) a, *(char * const *) b);
}

/* the subfolders of dir in name order; returns their count, names to be freed by free_names */
static int list_dirs(const char *dir, char **names) {
	char path[4096];
	struct dirent *entry;
	int count = 0;
	DIR *d = opendir(dir);
	if (d == NULL) return 0;
	while ((entry = readdir(d)) != NULL && count < MAX_ENTRIES) {
		if (entry->d_name[0] == '.') continue;
		snprintf(path, sizeof(path), "%s/%s", dir, entry->d_name);
		if (is_dir(path)) names[count++] = strdup(entry->d_name);
	}
	closedir(d);
	qsort(names, count, sizeof(char *), compare_names);
	return count;
}

static void free_names(char **names, int count) {
	int i;
	for (i = 0; i < count; i++) free(names[i]);
}

/* the folder of the named user (case-insensitive, as User.getUser), into buf; 0 if none */
static int user_dir(JNIEnv *env, const char *name, char *buf, size_t size) {
	char root[4096];
	char *names[MAX_ENTRIES];
	int i, count, found = 0;
	if (!data_dir(env, root, sizeof(root))) return 0;
	count = list_dirs(root, names);
	for (i = 0; i < count && !found; i++) {
		if (strcasecmp(names[i], name) == 0) {
			snprintf(buf, size, "%s/%s", root, names[i]);
			found = 1;
		}
	}
	free_names(names, count);
	return found;
}

/* copies the file into the folder dir (made if missing); 0 on success */
static int install(const char *file, const char *dir) {
	char target[4096];
	char data[8192];
	size_t n;
	int result = 0;
	FILE *in, *out;
	const char *base = strrchr(file, '/');
	base = (base == NULL) ? file : base + 1;
	mkdir(dir, 0777);
	if (!is_dir(dir)) return -3;
	if ((in = fopen(file, "rb")) == NULL) return -2;
	snprintf(target, sizeof(target), "%s/%s", dir, base);
	if ((out = fopen(target, "wb")) == NULL) {
		fclose(in);
		return -3;
	}
	while ((n = fread(data, 1, sizeof(data), in)) > 0) {
		if (fwrite(data, 1, n, out) != n) result = -3;
	}
	fclose(in);
	if (fclose(out) != 0) result = -3;
	return result;
}

static int install_to_ram(JNIEnv *env, const char *userName, const char *file) {
	char dir[4096];
	if (!user_dir(env, userName, dir, sizeof(dir))) return -1;
	strncat(dir, "/Install", sizeof(dir) - strlen(dir) - 1);
	return install(file, dir);
}

/* installs to the slot numbered slotId (from 1) of the user */
static int install_to_slot(JNIEnv *env, const char *userName, int slotId, const char *file) {
	char dir[4096];
	char *names[MAX_ENTRIES];
	int count, result = -1;
	if (!user_dir(env, userName, dir, sizeof(dir))) return -1;
	strncat(dir, "/Slots", sizeof(dir) - strlen(dir) - 1);
	count = list_dirs(dir, names);
	if (slotId >= 1 && slotId <= count) {
		strncat(dir, "/", sizeof(dir) - strlen(dir) - 1);
		strncat(dir, names[slotId - 1], sizeof(dir) - strlen(dir) - 1);
		result = install(file, dir);
	}
	free_names(names, count);
	return result;
}

static int slot_count(JNIEnv *env, const char *userName) {
	char dir[4096];
	char *names[MAX_ENTRIES];
	int count;
	if (!user_dir(env, userName, dir, sizeof(dir))) return 0;
	strncat(dir, "/Slots", sizeof(dir) - strlen(dir) - 1);
	count = list_dirs(dir, names);
	free_names(names, count);
	return count;
}

/* ---- com.tallelin.palm.hotsync.HotSync ---- */

JNIEXPORT jint JNICALL Java_com_tallelin_palm_hotsync_HotSync_doCheckConduit(JNIEnv *env,
		jclass cls, jstring creatorId) {
	char path[4096];
	const char *id;
	int len;
	if (!data_dir(env, path, sizeof(path))) return -1;
	id = (*env)->GetStringUTFChars(env, creatorId, NULL);
	len = strlen(path);
	snprintf(path + len, sizeof(path) - len, "/%s.conduit", id);
	(*env)->ReleaseStringUTFChars(env, creatorId, id);
	return access(path, F_OK) == 0 ? 0 : -1;
}

/* ---- com.tallelin.palm.hotsync.User and Slot ---- */

JNIEXPORT jobjectArray JNICALL Java_com_tallelin_palm_hotsync_User_populate(JNIEnv *env,
		jclass cls) {
	char root[4096], path[4096], slots[4096];
	char *names[MAX_ENTRIES], *slotNames[MAX_ENTRIES];
	int i, j, count = 0, slotCount;
	jobjectArray users, slotArray;
	jclass slotClass = (*env)->FindClass(env, "com/tallelin/palm/hotsync/Slot");
	jmethodID newUser = (*env)->GetMethodID(env, cls, "<init>",
			"(ILjava/lang/String;Ljava/lang/String;[Lcom/tallelin/palm/hotsync/Slot;)V");
	jmethodID newSlot = (*env)->GetMethodID(env, slotClass, "<init>", "(ILjava/lang/String;I)V");
	if (data_dir(env, root, sizeof(root))) count = list_dirs(root, names);
	users = (*env)->NewObjectArray(env, count, cls, NULL);
	for (i = 0; i < count; i++) {
		snprintf(path, sizeof(path), "%s/%s", root, names[i]);
		snprintf(slots, sizeof(slots), "%s/Slots", path);
		slotCount = list_dirs(slots, slotNames);
		slotArray = (*env)->NewObjectArray(env, slotCount, slotClass, NULL);
		for (j = 0; j < slotCount; j++) {
			(*env)->SetObjectArrayElement(env, slotArray, j, (*env)->NewObject(env, slotClass,
					newSlot, j + 1, (*env)->NewStringUTF(env, slotNames[j]), SLOT_MEDIA_TYPE));
		}
		free_names(slotNames, slotCount);
		(*env)->SetObjectArrayElement(env, users, i, (*env)->NewObject(env, cls, newUser, i + 1,
				(*env)->NewStringUTF(env, names[i]), (*env)->NewStringUTF(env, path), slotArray));
	}
	free_names(names, count);
	return users;
}

static jstring string_field(JNIEnv *env, jobject obj, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	return (jstring) (*env)->GetObjectField(env, obj,
			(*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
}

JNIEXPORT jint JNICALL Java_com_tallelin_palm_hotsync_User_doInstall(JNIEnv *env, jobject user,
		jstring prcPath) {
	jstring name = string_field(env, user, "name");
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *file = (*env)->GetStringUTFChars(env, prcPath, NULL);
	int result = install_to_ram(env, n, file);
	(*env)->ReleaseStringUTFChars(env, prcPath, file);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return result;
}

JNIEXPORT jint JNICALL Java_com_tallelin_palm_hotsync_Slot_doInstall(JNIEnv *env, jobject slot,
		jstring prcPath) {
	jclass cls = (*env)->GetObjectClass(env, slot);
	jint id = (*env)->GetIntField(env, slot, (*env)->GetFieldID(env, cls, "id", "I"));
	jobject user = (*env)->GetObjectField(env, slot,
			(*env)->GetFieldID(env, cls, "user", "Lcom/tallelin/palm/hotsync/User;"));
	jstring name = string_field(env, user, "name");
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *file = (*env)->GetStringUTFChars(env, prcPath, NULL);
	int result = install_to_slot(env, n, id, file);
	(*env)->ReleaseStringUTFChars(env, prcPath, file);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return result;
}

/* ---- com.tallelin.palm.hotsync.HotSyncUser ---- */

JNIEXPORT jobjectArray JNICALL Java_com_tallelin_palm_hotsync_HotSyncUser_getUsers(JNIEnv *env,
		jclass cls) {
	char root[4096];
	char *names[MAX_ENTRIES];
	int i, count = 0;
	jobjectArray result;
	if (data_dir(env, root, sizeof(root))) count = list_dirs(root, names);
	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < count; i++) {
		(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
	}
	free_names(names, count);
	return result;
}

JNIEXPORT jint JNICALL Java_com_tallelin_palm_hotsync_HotSyncUser_getSlotCount(JNIEnv *env,
		jclass cls, jstring userName) {
	const char *n = (*env)->GetStringUTFChars(env, userName, NULL);
	int result = slot_count(env, n);
	(*env)->ReleaseStringUTFChars(env, userName, n);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_tallelin_palm_hotsync_HotSyncUser_getPath(JNIEnv *env,
		jclass cls, jstring userName) {
	char dir[4096];
	const char *n = (*env)->GetStringUTFChars(env, userName, NULL);
	int found = user_dir(env, n, dir, sizeof(dir));
	(*env)->ReleaseStringUTFChars(env, userName, n);
	return found ? (*env)->NewStringUTF(env, dir) : NULL;
}

JNIEXPORT jint JNICALL Java_com_tallelin_palm_hotsync_HotSyncUser_installToCard(JNIEnv *env,
		jclass cls, jstring userName, jstring filePath) {
	const char *n = (*env)->GetStringUTFChars(env, userName, NULL);
	const char *file = (*env)->GetStringUTFChars(env, filePath, NULL);
	int result = install_to_slot(env, n, 1, file);
	(*env)->ReleaseStringUTFChars(env, filePath, file);
	(*env)->ReleaseStringUTFChars(env, userName, n);
	return result;
}

JNIEXPORT jint JNICALL Java_com_tallelin_palm_hotsync_HotSyncUser_installToRAM(JNIEnv *env,
		jclass cls, jstring userName, jstring filePath) {
	const char *n = (*env)->GetStringUTFChars(env, userName, NULL);
	const char *file = (*env)->GetStringUTFChars(env, filePath, NULL);
	int result = install_to_ram(env, n, file);
	(*env)->ReleaseStringUTFChars(env, filePath, file);
	(*env)->ReleaseStringUTFChars(env, userName, n);
	return result;
}
