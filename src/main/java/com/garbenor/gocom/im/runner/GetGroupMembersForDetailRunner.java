/*
 * Fetches a page of a group's members and returns three values in order: the users, then the
 * "creator" attribute, then the "total" attribute.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Grp;

public class GetGroupMembersForDetailRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// 未指定区间时，默认从服务器获取从0开始的15个成员
		String groupId = (String) event.getParamAtIndex(0);
		int start;
		int size;
		// If either bound is null, both fall back: start 5 with a null size becomes start 0, size
		// 15.
		if (event.getParamAtIndex(1) == null || event.getParamAtIndex(2) == null) {
			start = 0;
			size = 15;
		} else {
			start = (Integer) event.getParamAtIndex(1);
			size = (Integer) event.getParamAtIndex(2);
		}
		boolean active = false;
		// Parameter 3 is optional and counts as false when absent.
		if (event.getParamAtIndex(3) != null) {
			active = (Boolean) event.getParamAtIndex(3);
		}
		Grp grp = GCIMSystem.mConnection.getGroupMembersByIndex(groupId, start, size, active);
		event.addReturnParam(grp.getUsers());
		event.addReturnParam(grp.mAttris.getAttributeValue("creator"));
		event.addReturnParam(grp.mAttris.getAttributeValue("total"));
		return true;
	}

}
