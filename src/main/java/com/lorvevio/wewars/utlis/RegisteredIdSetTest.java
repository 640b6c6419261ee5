/*
 * Runs checks on the shared static RegisteredIdSet and logs the first failure and returns, or logs
 * a pass at the end. It clears the set first and again at the end, so any ids that other code
 * registered are lost.
 */
package com.lorvevio.wewars.utlis;

public class RegisteredIdSetTest {
	public static void runTest(){
		RegisteredIdSet.clear();
		RegisteredIdSet.add(1000);
		if(!RegisteredIdSet.contains(1000)){
			DebugLog.error("InviteRecordTest -> Test faild! add element or check element has exist failed!");
			return;
		}
		// remove returns the removed element itself, so success means getting 1000 back.
		if(RegisteredIdSet.remove(1000) != 1000){
			DebugLog.error("InviteRecordTest -> Test faild! remove element failed!");
			return;
		}
		
		RegisteredIdSet.add(99999);
		RegisteredIdSet.add(20000);
		// Only the two new ids should remain, because 1000 was removed above.
		if(RegisteredIdSet.size() != 2){
			DebugLog.error("InviteRecordTest -> Test faild! count element failed!");
			return;
		}
		
		RegisteredIdSet.clear();
		if(RegisteredIdSet.size() != 0){
			DebugLog.error("InviteRecordTest -> Test faild! clear elements failed!");
			return;
		}
		DebugLog.debug("InviteRecordTest -> Test passed!");
	}
}
