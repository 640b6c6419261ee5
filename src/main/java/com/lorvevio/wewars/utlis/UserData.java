/*
 * Exposes the player's profile, account bindings, stats and settings as static accessors whose
 * bodies live in native code. Every call crosses JNI, and the native side decides how values are
 * stored and what defaults they have. The calls fail with UnsatisfiedLinkError until a native
 * library that provides them has been loaded, and this class does not load one. getRankScore is
 * the only method with a Java body, and it combines six of the native stat getters.
 */
package com.lorvevio.wewars.utlis;

public class UserData {
    public static native boolean isSoundEnable();

    public static native void setSoundEnable(boolean soundEnable);

    public static native int getGold();

    public static native void setGold(int gold);

    public static native int getCellToday();

    public static native void setCellToday(int cellToday);

    public static native boolean getBGMusicVolume();

    public static native void setBGMusicVolume(boolean openMusic);

    public static native boolean isQuickLogin();

    public static native void setQuickLogin(boolean isQuickLogin);

    public static native String getUid();

    public static native void setUid(String uid);

    /**
     * The matching setter, setTicket, is declared further down with the other setters.
     */
    public static native String getTicket();

    public static native int getPhoneBinding();

    public static native void setPhoneBinding(int phoneBinding);

    public static native String getUserName();

    public static native void setUserName(String userName);

    public static native String getState();

    public static native void setState(String state);

    public static native int getLoginType();

    public static native void setLoginType(int loginType);

    public static native int getQQBinding();

    public static native void setQQBinding(int qqBinding);

    public static native String getWeiboUid();

    public static native void setWeiboUid(String weiboUid);

    public static native int getWeiboBinding();

    /**
     * The setter's name is capitalized differently from getWeiboBinding, so callers must use this
     * exact spelling.
     */
    public static native void setWeiBoBinding(int weiboBinding);

    public static native String getWeiboAccessToken();

    public static native void setWeiboAccessToken(String weiboAccessToken);

    public static native void setTicket(String ticket);

    public static native String getFigure();

    public static native void setFigure(String figure);

    public static native String getCountryCode();

    public static native void setCountryCode(String countryCode);

    public static native String getCity();

    public static native void setCity(String city);

    public static native String getSignature();

    public static native void setSignature(String signature);

    public static native int getWechatBinding();

    public static native void setWechatBinding(int wechatBinding);

    public static native int getCellTotal();

    public static native String getLoginDate();

    public static native void setLoginDate(String loginDate);

    public static native int getLoginWeek();

    public static native void setLoginWeek(int loginWeek);

    public static native void setCellTotal(int cellTotal);

    public static native int getExperience();

    public static native void setExperience(int experience);

    public static native int getNextExperience();

    public static native void setNextExperience(int nextExperience);

    public static native int getCurrentHighestExperience();

    public static native void setCurrentHighestExperience(int currentHighestExperience);

    public static native int getCredits();

    public static native void setCredits(int credits);

    public static native String getBirthday();

    public static native void setBirthday(String birthday);

    public static native int getGender();

    public static native int getLoginDays();

    public static native void setLoginDays(int loginDays);

    public static native void setGender(int gender);

    public static native String getGrade();

    public static native void setGrade(String grade);

    public static native int getGradeid();

    public static native void setGradeid(int gradeid);

    public static native int getLeagueId();

    public static native void setLeagueId(int leagueId);

    public static native String getLeague();

    public static native void setLeague(String league);

    public static native int getRank();

    public static native void setRank(int rank);

    public static native int getSpeed();

    public static native void setSpeed(int speed);

    public static native int getAccuracy();

    public static native void setAccuracy(int accuracy);

    public static native int getMemory();

    public static native void setMemory(int memory);

    public static native int getCalculation();

    public static native void setCalculation(int calculation);

    public static native int getJudgment();

    public static native void setJudgment(int judgment);

    public static native int getOutsight();

    public static native void setOutsight(int outsight);

    public static native int getStamina();

    public static native void setStamina(int stamina);

    /**
     * Multiplies the grade factor for the current league name by the sum of accuracy, calculation,
     * speed, judgment, outsight and memory. Stamina is not part of the sum. The sum is added up in
     * int before the multiplication, and the product is cast to int, so any fractional part is
     * dropped. For example, a factor of 1.25 with stats summing to 101 gives 126.25, which returns
     * 126. Each call makes seven native calls plus the GameDataManager lookup, so the result
     * always reflects the current stored values.
     */
    public static int getRankScore() {
        return (int) (GameDataManager.getInstance().getGradeFactor(getLeague()) *
                (getAccuracy() + getCalculation() + getSpeed() + getJudgment() + getOutsight() +
                        getMemory()));
    }

    /**
     * Still a native call like the others; only the annotation marks it deprecated.
     */
    @Deprecated
    public static native boolean getPushNotification();

    @Deprecated
    public static native void setPushNotification(boolean pushNotification);

    /**
     * Generic string storage by key, alongside the fixed fields. What a key that was never set
     * returns is decided in native code.
     */
    public static native String getString(String key);

    public static native void setString(String key, String value);

    public static native double getLng();

    /**
     * Latitude and longitude are read one at a time but written only as a pair through setLngLat.
     */
    public static native double getLat();

    /**
     * Takes longitude first, then latitude, the reverse of the usual lat/lng order, so check the
     * argument order at call sites.
     */
    public static native void setLngLat(double lng, double lat);
}
