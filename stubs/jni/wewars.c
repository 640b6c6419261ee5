/*
 * Stand-in for the game's native library (the cocos2d-x game core), loaded by the name in the
 * manifest meta-data android.app.lib_name. It holds the natives the Java code declares:
 * UserData's profile and settings, JavaDBMgr's memory data, and the game screen's scene calls.
 * Values live in one table in memory for the life of the process; getters give 0, false or ""
 * for what was never set. The scene calls do no engine work and return as if the scene ran.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
	char *key;
	char *value;
	struct entry *next;
};

static struct entry *table;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct entry *find(const char *key)
{
	struct entry *e;
	for (e = table; e != NULL; e = e->next)
		if (strcmp(e->key, key) == 0)
			return e;
	return NULL;
}

static void put(const char *key, const char *value)
{
	pthread_mutex_lock(&lock);
	struct entry *e = find(key);
	if (e == NULL) {
		e = calloc(1, sizeof(*e));
		e->key = strdup(key);
		e->next = table;
		table = e;
	} else {
		free(e->value);
	}
	e->value = strdup(value);
	pthread_mutex_unlock(&lock);
}

/* Copies the value of key (or "" when unset) into a new Java string. */
static jstring get_jstring(JNIEnv *env, const char *key)
{
	pthread_mutex_lock(&lock);
	struct entry *e = find(key);
	jstring s = (*env)->NewStringUTF(env, e != NULL ? e->value : "");
	pthread_mutex_unlock(&lock);
	return s;
}

static double get_number(const char *key)
{
	pthread_mutex_lock(&lock);
	struct entry *e = find(key);
	double d = e != NULL ? strtod(e->value, NULL) : 0;
	pthread_mutex_unlock(&lock);
	return d;
}

static void put_number(const char *key, double d)
{
	char buf[32];
	snprintf(buf, sizeof(buf), "%.17g", d);
	put(key, buf);
}

/* Stores a Java string under prefix + key; a null value is stored as "". */
static void put_jstring(JNIEnv *env, const char *prefix, jstring key, jstring value)
{
	const char *k = key != NULL ? (*env)->GetStringUTFChars(env, key, NULL) : "";
	const char *v = value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : "";
	char *full = malloc(strlen(prefix) + strlen(k) + 1);
	strcpy(full, prefix);
	strcat(full, k);
	put(full, v);
	free(full);
	if (key != NULL)
		(*env)->ReleaseStringUTFChars(env, key, k);
	if (value != NULL)
		(*env)->ReleaseStringUTFChars(env, value, v);
}

static jstring get_keyed(JNIEnv *env, const char *prefix, jstring key)
{
	const char *k = key != NULL ? (*env)->GetStringUTFChars(env, key, NULL) : "";
	char *full = malloc(strlen(prefix) + strlen(k) + 1);
	strcpy(full, prefix);
	strcat(full, k);
	jstring s = get_jstring(env, full);
	free(full);
	if (key != NULL)
		(*env)->ReleaseStringUTFChars(env, key, k);
	return s;
}

#define USERDATA(name) Java_com_lorvevio_wewars_utlis_UserData_##name

#define GETTER(type, name, key) \
	JNIEXPORT type JNICALL USERDATA(name)(JNIEnv *env, jclass cls) \
	{ return (type) get_number(key); }

#define INT_FIELD(get, set, key) \
	GETTER(jint, get, key) \
	JNIEXPORT void JNICALL USERDATA(set)(JNIEnv *env, jclass cls, jint v) \
	{ put_number(key, v); }

#define BOOL_FIELD(get, set, key) \
	GETTER(jboolean, get, key) \
	JNIEXPORT void JNICALL USERDATA(set)(JNIEnv *env, jclass cls, jboolean v) \
	{ put_number(key, v ? 1 : 0); }

#define STRING_FIELD(get, set, key) \
	JNIEXPORT jstring JNICALL USERDATA(get)(JNIEnv *env, jclass cls) \
	{ return get_jstring(env, key); } \
	JNIEXPORT void JNICALL USERDATA(set)(JNIEnv *env, jclass cls, jstring v) \
	{ put_jstring(env, key, NULL, v); }

BOOL_FIELD(isSoundEnable, setSoundEnable, "soundEnable")
BOOL_FIELD(getBGMusicVolume, setBGMusicVolume, "bgMusic")
BOOL_FIELD(isQuickLogin, setQuickLogin, "quickLogin")
BOOL_FIELD(getPushNotification, setPushNotification, "pushNotification")

INT_FIELD(getGold, setGold, "gold")
INT_FIELD(getCellToday, setCellToday, "cellToday")
INT_FIELD(getCellTotal, setCellTotal, "cellTotal")
INT_FIELD(getPhoneBinding, setPhoneBinding, "phoneBinding")
INT_FIELD(getLoginType, setLoginType, "loginType")
INT_FIELD(getQQBinding, setQQBinding, "qqBinding")
INT_FIELD(getWeiboBinding, setWeiBoBinding, "weiboBinding")
INT_FIELD(getWechatBinding, setWechatBinding, "wechatBinding")
INT_FIELD(getLoginWeek, setLoginWeek, "loginWeek")
INT_FIELD(getLoginDays, setLoginDays, "loginDays")
INT_FIELD(getExperience, setExperience, "experience")
INT_FIELD(getNextExperience, setNextExperience, "nextExperience")
INT_FIELD(getCurrentHighestExperience, setCurrentHighestExperience, "currentHighestExperience")
INT_FIELD(getCredits, setCredits, "credits")
INT_FIELD(getGender, setGender, "gender")
INT_FIELD(getGradeid, setGradeid, "gradeid")
INT_FIELD(getLeagueId, setLeagueId, "leagueId")
INT_FIELD(getRank, setRank, "rank")
INT_FIELD(getSpeed, setSpeed, "speed")
INT_FIELD(getAccuracy, setAccuracy, "accuracy")
INT_FIELD(getMemory, setMemory, "memory")
INT_FIELD(getCalculation, setCalculation, "calculation")
INT_FIELD(getJudgment, setJudgment, "judgment")
INT_FIELD(getOutsight, setOutsight, "outsight")
INT_FIELD(getStamina, setStamina, "stamina")

STRING_FIELD(getUid, setUid, "uid")
STRING_FIELD(getTicket, setTicket, "ticket")
STRING_FIELD(getUserName, setUserName, "userName")
STRING_FIELD(getState, setState, "state")
STRING_FIELD(getWeiboUid, setWeiboUid, "weiboUid")
STRING_FIELD(getWeiboAccessToken, setWeiboAccessToken, "weiboAccessToken")
STRING_FIELD(getFigure, setFigure, "figure")
STRING_FIELD(getCountryCode, setCountryCode, "countryCode")
STRING_FIELD(getCity, setCity, "city")
STRING_FIELD(getSignature, setSignature, "signature")
STRING_FIELD(getLoginDate, setLoginDate, "loginDate")
STRING_FIELD(getBirthday, setBirthday, "birthday")
STRING_FIELD(getGrade, setGrade, "grade")
STRING_FIELD(getLeague, setLeague, "league")

GETTER(jdouble, getLng, "lng")
GETTER(jdouble, getLat, "lat")

JNIEXPORT void JNICALL USERDATA(setLngLat)(JNIEnv *env, jclass cls, jdouble lng, jdouble lat)
{
	put_number("lng", lng);
	put_number("lat", lat);
}

/* Keyed strings get their own prefixes, so no key can clash with a field above. */
JNIEXPORT jstring JNICALL USERDATA(getString)(JNIEnv *env, jclass cls, jstring key)
{
	return get_keyed(env, "string:", key);
}

JNIEXPORT void JNICALL USERDATA(setString)(JNIEnv *env, jclass cls, jstring key, jstring value)
{
	put_jstring(env, "string:", key, value);
}

JNIEXPORT jstring JNICALL Java_com_lorvevio_wewars_utlis_JavaDBMgr_getMemoryData(JNIEnv *env, jclass cls, jstring key)
{
	return get_keyed(env, "memory:", key);
}

JNIEXPORT void JNICALL Java_com_lorvevio_wewars_utlis_JavaDBMgr_saveMemoryData(JNIEnv *env, jclass cls, jstring key, jstring value)
{
	put_jstring(env, "memory:", key, value);
}

/* The game screen: no engine runs here, so each call returns as if its scene had run. */
JNIEXPORT void JNICALL Java_com_lorvevio_wewars_frame_GameRootActivity_initPKID(JNIEnv *env, jclass cls, jstring pkid)
{
}

JNIEXPORT jboolean JNICALL Java_com_lorvevio_wewars_frame_GameRootActivity_runWithScene(JNIEnv *env, jclass cls, jint gameId)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lorvevio_wewars_frame_GameRootActivity_executeJavaScript(JNIEnv *env, jclass cls, jint gameId)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lorvevio_wewars_frame_GameRootActivity_executeLuaScript(JNIEnv *env, jclass cls, jstring script)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorvevio_wewars_frame_GameRootActivity_initGameInterface(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_lorvevio_wewars_frame_GameRootActivity_initPKRound(JNIEnv *env, jclass cls, jint round)
{
}

JNIEXPORT void JNICALL Java_com_lorvevio_wewars_frame_MainTabActivity_onNativeDestroy(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_lorvevio_wewars_utlis_Cocos2dxUIHelper_destroyInstance(JNIEnv *env, jclass cls)
{
}
