/*
 * Static helpers for user-ID strings whose first eight characters are a prefix naming the account
 * family, with the rest being the short user ID. Predicates test for a prefix, converters swap
 * cntaobao and cnhhupan or strip a prefix, and the add methods prepend one. isSameAccount builds
 * on these: it first checks the prefixes through isSameAccountFamily, then compares the stripped
 * IDs from getShortUserId. The appId methods pick the cnhhupan form, the cntaobao form or another
 * prefix from a numeric app ID. All fields are constants, so the methods can be called in any
 * order.
 */
package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.AppConstants;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;

import java.util.regex.Pattern;

public class AccountUtils {
	public static final boolean DEBUG = false;

	/**
	 * Every prefix is exactly eight characters long, which is why getIdPrefix, getShortUserId,
	 * getSubMsgId, getPluginId, getSysmsgSuffix and isSameAccountFamily cut at index 8.
	 */
	public static final String TAOBAO_PREFIX = "cntaobao";
	public static final String HUPAN_PREFIX = "cnhhupan";

	public static final String ALICHN_PREFIX = "cnalichn";
	public static final String ALIINT_PREFIX = "enaliint";
	public static final String PUBLIC_PREFIX = "cnpublic";

	public static final String ANONYM_PREFIX = "cnanonym";
	public static final String ENANONYM_PREFIX = "enanonym";

	public static final String PHONE_PREFIX = "cnhphone";

	public static final String SUBMSG_PREFIX = "cnsubmsg";
	public static final String ALIBIZ_PREFIX = "cnalibiz";

	public static final String SYSMSG_PREFIX = "cnsysmsg";

	private static final String TAG = "AccountUtils";
	
	private static final Pattern MAIL_PATTERN = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
	/**
	 * Exactly eleven digits, the first being 1; a ten- or twelve-digit string, or one starting
	 * with another digit, does not match.
	 */
	private static final Pattern TEL_PATTERN = Pattern.compile("^(1)\\d{10}$");

	/**
	 * 将 cntaobao 前缀的ID转换为 cnhhupan 前缀的ID, 其他ID原样返回
	 */
	public static String toHupanId(String fromId){
		// Null, empty and IDs without the cntaobao prefix come back unchanged.
		String hupanId = fromId;
		
		if (IMChannel.DEBUG) {
			LogHelper.v(TAG, "getCnhHupanUserId:" + fromId);
		}
		
		if(!TextUtils.isEmpty(fromId)){
			if(fromId.startsWith(TAOBAO_PREFIX)){
				// replaceFirst takes a regex, but the prefix has no special characters and
				// startsWith puts its first match at index 0, so only the leading prefix changes:
				// cntaobaoabc becomes cnhhupanabc.
				hupanId = fromId.replaceFirst(TAOBAO_PREFIX, HUPAN_PREFIX);
			}
		}
		
		return hupanId;
	}
	
	public static String toTaobaoId(String fromId){
		LogHelper.v(TAG, "getCntaobaoUserId:" + fromId);
		
		String taobaoId = fromId;
		if(!TextUtils.isEmpty(fromId)){
			if(fromId.startsWith(HUPAN_PREFIX)){
				taobaoId= fromId.replaceFirst(HUPAN_PREFIX, TAOBAO_PREFIX);
			}
		}
		
		return taobaoId;
		
	}
	
	/**
	 * Rewrites the given array in place and returns that same array; a null array is returned as
	 * null, and null or empty elements stay as they are.
	 */
	public static String[] toHupanIds(String[] ids){
		
		if(ids != null){
			int size =ids.length;
			for(int i=0;i<size;++i){
				String id = ids[i];
				id = toHupanId(id);
				ids[i] =id;
			}
		}
		
		return ids;
	}

	public static boolean isHupanId(String fromId){
		boolean beHupanId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(HUPAN_PREFIX)){
			beHupanId = true;
		}
		return beHupanId;
	}
	
	public static boolean isTaobaoId(String fromId){
		boolean beTaobaoId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(TAOBAO_PREFIX)){
			beTaobaoId = true;
		}
		return beTaobaoId;
	}

	public static boolean isAnonymId(String fromId){
		boolean beAnonymId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(ANONYM_PREFIX)){
			beAnonymId = true;
		}
		return beAnonymId;
	}

	public static boolean isEnanonymId(String fromId){
		boolean beEnanonymId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(ENANONYM_PREFIX)){
			beEnanonymId = true;
		}
		return beEnanonymId;
	}
	
	public static boolean isAlichnId(String fromId){
		boolean beAlichnId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(ALICHN_PREFIX)){
			beAlichnId = true;
		}
		return beAlichnId;
	}
	
	public static boolean isAliintId(String fromId){
		boolean beAliintId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(ALIINT_PREFIX)){
			beAliintId = true;
		}
		return beAliintId;
	}

	public static boolean isPublicId(String fromId){
		boolean bePublicId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(PUBLIC_PREFIX)){
			bePublicId = true;
		}
		return bePublicId;
	}
	
	public static boolean isPhoneId(String fromId){
		boolean bePhoneId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(PHONE_PREFIX)){
			bePhoneId = true;
		}
		return bePhoneId;
	}
	
	public static boolean isSysmsgId(String fromId){
		boolean beSysmsgId = false;
		if(!TextUtils.isEmpty(fromId) && fromId.startsWith(SYSMSG_PREFIX)){
			beSysmsgId = true;
		}
		return beSysmsgId;
	}

	
	
	/**
	 * Returns null unless the string is longer than eight characters, so cntaobao alone gives null
	 * while cntaobaoabc gives cntaobao.
	 */
	public static String getIdPrefix(String data){
		String id = null;
		if(!TextUtils.isEmpty(data)){
			if(data.length() > 8){
				id = data.substring(0,8);
			}
		}
		return id;
	}
	
	public static String getShortUserId(String fromId){
		LogHelper.v(TAG, "getShortUserID:" + fromId);
		String shortId = fromId;
		
        // Strings of digits only are returned unchanged; otherwise the first matching known prefix
        // in this chain is stripped.
        if (!TextUtils.isEmpty(fromId) && !TextUtils.isDigitsOnly(fromId)) {
            if (fromId.startsWith(HUPAN_PREFIX)) {
                shortId = fromId.replaceFirst(HUPAN_PREFIX, "");
            } else if (fromId.startsWith(TAOBAO_PREFIX)) {
                shortId = fromId.replaceFirst(TAOBAO_PREFIX, "");
            } else if (fromId.startsWith(ALICHN_PREFIX)) {
                shortId = fromId.replaceFirst(ALICHN_PREFIX, "");
            } else if (fromId.startsWith(ALIINT_PREFIX)) {
                shortId = fromId.replaceFirst(ALIINT_PREFIX, "");
            } else if (fromId.startsWith(PUBLIC_PREFIX)) {
                shortId = fromId.replaceFirst(PUBLIC_PREFIX, "");
            } else if (fromId.startsWith(ANONYM_PREFIX)) {
                shortId = fromId.replaceFirst(ANONYM_PREFIX, "");
            } else if (fromId.startsWith(ENANONYM_PREFIX)) {
                shortId = fromId.replaceFirst(ENANONYM_PREFIX, "");
            } else if (fromId.startsWith(PHONE_PREFIX)) {
                shortId = fromId.replaceFirst(PHONE_PREFIX, "");
            } else if (fromId.length() > 8) {
                shortId = fromId.substring(8);
            }
        }
		return shortId;
	}
	
	public static String getSubMsgId(String subId){
		String ret = subId;
		// subId must be non-null, since startsWith is called on it directly.
		if(subId.startsWith(SUBMSG_PREFIX)){
			ret = subId.replaceFirst(SUBMSG_PREFIX, "");
		}else{
			// In debug mode an ID without the cnsubmsg prefix throws; otherwise, when it is longer
			// than eight characters, its first eight are dropped, whatever they are.
			if(IMChannel.DEBUG){
				throw new IllegalArgumentException("getSubMsgId fromId == " + subId);
			}else{
				if(subId.length() > 8){
					ret = subId.substring(8);
				}
			}
			
		}
		
		return ret;
	}

	public static String getPluginId(String data){
		String ret = data;
		// Same rules as getSubMsgId, with cnsysmsg as the expected prefix; data must be non-null.
		if(data.startsWith(SYSMSG_PREFIX)){
			ret = data.replaceFirst(SYSMSG_PREFIX, "");
		}else{
			if(IMChannel.DEBUG){
				throw new IllegalArgumentException("getPluginID fromId == " + data);
			}else{
				if(data.length() > 8){
					ret = data.substring(8);
				}
			}
			
		}
		
		return ret;
	}
	
	/**
	 * The add methods prepend without checking for an existing prefix, so addTaobaoPrefix of
	 * cntaobaoabc gives cntaobaocntaobaoabc; null and empty input come back unchanged.
	 */
	public static String addPublicPrefix(String id) {
		if (!TextUtils.isEmpty(id)) {
			return PUBLIC_PREFIX + id;
		}
		return id;
	}
	
	public static String addTaobaoPrefix(String id) {
		if (!TextUtils.isEmpty(id)) {
			return TAOBAO_PREFIX + id;
		}
		return id;
	}
	
	public static String addAliintPrefix(String id) {
		if (!TextUtils.isEmpty(id)) {
			return ALIINT_PREFIX + id;
		}
		return id;
	}
    public static String addHupanPrefix(String id) {
        if (!TextUtils.isEmpty(id)) {
            return HUPAN_PREFIX + id;
        }
        return id;
    }
	/**
	 * 分析这两个账号是否是同一公司ID
	 */
	private static boolean isSameAccountFamily(String fromId, String toId){
		
		/*
		 * 两个ID都必须长于8个字符, 前8个字符为前缀
		 */
		if( !TextUtils.isEmpty(fromId) && fromId.length()>8
				&&!TextUtils.isEmpty(toId) && toId.length()>8){
			// Both IDs must be longer than eight characters; equal eight-character prefixes make
			// them one family.
			if(fromId.substring(0, 8).equals(toId.substring(0, 8))){
				return true;
			}
			
			/*cntaobao 与 cnhhupan 的ID当作同一家处理*/
			if((isHupanId(fromId) || isTaobaoId(fromId)) && (isHupanId(toId) || isTaobaoId(toId))){
				return true;
			}

			return false;
		}else{
			return false;
		}
		
		
	}
	
	public static boolean isSameAccount(String fromId, String toId){
		boolean ret = false;
		// IDs of eight characters or fewer fail the family check, so they are never the same
		// account, even when equal.
		if( isSameAccountFamily(fromId,toId) ){
			// Within a family the short IDs are compared: cntaobaoabc and cnhhupanabc both reduce
			// to abc and match.
			if(getShortUserId(fromId).equals(getShortUserId(toId))){
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * 是否是系统已知的id
	 * @param shortUserId
	 * @return
	 */
	public static boolean isKnownAccount(String shortUserId){
		if (TextUtils.isEmpty(shortUserId)) {
			return false;
		}
		// In the TAOBAO_COMPATIBLE app any non-empty ID counts as known; elsewhere it must start
		// with one of the nine prefixes tested below.
		if (IMChannel.getAppId() == AppConstants.AppType.TAOBAO_COMPATIBLE) {
			return true;
		}

		return isHupanId(shortUserId) || isTaobaoId(shortUserId)
				|| isAliintId(shortUserId) || isAlichnId(shortUserId)|| isAnonymId(shortUserId) || isEnanonymId(shortUserId)
				|| isPublicId(shortUserId) || isSysmsgId(shortUserId)
				|| isPhoneId(shortUserId);
	}
	
	/**
	 * Maps an account to the form an app ID uses: 1 and 2 give the cnhhupan form, 3, 8, 36 and 100
	 * the cntaobao form, and 0, 6, 31, 32 and 33 leave it unchanged.
	 */
	public static String convertForAppId(String account, int appId){
		switch (appId) {
		case 0:
			return account;
		case 1:
		case 2:
			account = toHupanId(account);
			break;
		case 3:
		case 8:
		case 36:
		case 100:
			account = toTaobaoId(account);
			break;
		case 6:
		case 31:
		case 32:
		case 33:
			break;
		default:
			// Reached only for IDs not listed above; a TAOBAO_COMPATIBLE app gets the cntaobao
			// form and returns at once, skipping the trace log.
			if (appId == AppConstants.AppType.TAOBAO_COMPATIBLE) {
				return toTaobaoId(account);
			}else {
				// Any other app ID is logged as an error, with a new RuntimeException to carry the
				// stack, and the account is returned unchanged.
				LogHelper.e(TAG, "invalid appId! appId="+appId, new RuntimeException());
				break;
			}
		}	
		LogHelper.v(TAG, "getLAccountOrId:" + account);
		return account;
	}
	
	public static String getIdBeforeColon(String twoIds){
		if (!TextUtils.isEmpty(twoIds)) {
			// Splits at the first colon only: a:b:c gives a here and b:c from getIdAfterColon;
			// input that is null, empty or has no colon comes back as is.
			int colon = twoIds.indexOf(":");
			if (colon != -1) {
				return twoIds.substring(0, colon);
			}
		}
		return twoIds;
	}
	
	public static String getIdAfterColon(String twoIds){
		if (!TextUtils.isEmpty(twoIds)) {
			int colon = twoIds.indexOf(":");
			if (colon != -1) {
				return twoIds.substring(colon + 1, twoIds.length());
			}
		}
		return twoIds;
	}
	
	/**
	 * account must be non-null; the mail pattern is tried before the phone pattern, and each
	 * outcome is logged under the devuser tag.
	 */
	public static boolean isMailOrTelAccount(String account){
		boolean result = false;
		if(MAIL_PATTERN.matcher(account).matches()){
			LogHelper.d("devuser", account + " is mail account.");
			result = true;
		}else if(TEL_PATTERN.matcher(account).matches()){
			LogHelper.d("devuser", account + " is tel account.");
			result = true;
		}else{
			LogHelper.d("devuser", account + " is not tel or mail account.");
		}
		return result;
		
	}
	
	//去掉cnsysmsg前缀部分
	public static String getSysmsgSuffix(String userId){
		String ret = "";
		// IDs without the cnsysmsg prefix give an empty string rather than the input; userId must
		// be non-null.
		if(userId.startsWith(SYSMSG_PREFIX)){
			ret = userId.substring(8);
		}
		return ret;
	}

	//根据使用的appId，返回对应帐号的前缀
	public static String getPrefixForAppId(int appId){
		String prefix = TAOBAO_PREFIX;

		// Only 1 and 2 map to cnhhupan, 31 to enaliint and 32 to cnalichn; every other ID, listed
		// or not, falls to cntaobao.
		switch (appId) {
		case 1:
		case 2:
			prefix = HUPAN_PREFIX;
			break;
		case 3:
			prefix = TAOBAO_PREFIX;
			break;
		case 7:
			prefix = TAOBAO_PREFIX;
			break;
		case 8:
			prefix = TAOBAO_PREFIX;
			break;
		case 31:
			prefix = ALIINT_PREFIX;
			break;
		case 32:
			prefix = ALICHN_PREFIX;
			break;
        
		default:
			prefix = TAOBAO_PREFIX;
		break;
		}

		if(prefix==null && IMChannel.DEBUG){
			LogHelper.w(TAG, "Unknown Supported Appid,Add a new one!");
			throw new WXRuntimeException("Unknown Supported Appid");
		}

		return prefix;
	}

	//是否是淘宝或者虎盼帐号
	public static boolean isTaobaoOrHupanId(String userId) {
		return isTaobaoId(userId)||isHupanId(userId);
	}

	//appId 是否为虎盼帐号类型(1 或 2)
	public static boolean isHupanAppId(int id) {
		// These are the same IDs that getPrefixForAppId and convertForAppId map to cnhhupan.
		return (id == 2 || id == 1);
	}




}
