/*
 * Caches conference participants as beans in two structures holding the same objects: a list in
 * display order and a map keyed by user ID. updateUser adds or returns one user at a time, and
 * removeUser drops a user from both. checkForSdk rebuilds the list in the SDK's order, reusing
 * cached objects. init must supply the Conference before updateUser is called with a negative
 * index or checkForSdk runs, because both read the user count and users from it.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.IGNetTangUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainBusinessCache {
	public static final String tag = "MainBusinessCache";
	
	private Conference m_conference;
	
	// 与会者列表的缓存
	private List<CbTangUser> m_confUserList = new LinkedList<CbTangUser>();
	/**
	 * Lookup by user ID; checkForSdk rebuilds it from the list so both hold the same objects.
	 */
	private Map<Long, CbTangUser> m_confUserMap = new HashMap<Long, CbTangUser>();

	public CbConfProperty m_confProperty = null;

	/**
	 * 更新用户，如果不存在则增加用户
	 * 
	 * @param user
	 * @param propcode
	 *            属性变化时非null，此时不在缓存中的用户不会被增加
	 * @param index
	 *            小于0时追加到末尾并刷新所有用户的索引
	 */
	public CbTangUser updateUser(IGNetTangUser user, CbTangUser.PropertyChangeType propcode, int index) {
		if (user == null) {
			LogUtil.w(tag, "updateUser() null==user!");
			return null;
		}

		Long userID = user.getUserID();
		String propname = propcode == null ? "null" : propcode.name();
		LogUtil.d(tag, "updateUser() userID=" + userID + ",userName=" + user.getUserName() + ",propName=" + propname);
		CbTangUser cuser = null;
		// An existing user is returned unchanged; its fields are not refreshed from the SDK object
		// here.
		if (m_confUserMap.containsKey(userID)) {
			// 更新
			cuser = m_confUserMap.get(userID);
			LogUtil.d(tag, "updateUser() userID="+userID+",update it");
		} else {
			// A property change for an unknown user returns null instead of adding it, so only
			// calls with a null propcode grow the cache.
			if (null != propcode) {
				LogUtil.d(tag, "updateUser() userID="+userID+", userPropChange() no add to cache");
				return null;
			}

			// 增加
			int len = m_confUserList.size();
			// A negative index first takes the list length as a provisional index. Example: with 3
			// cached users and index -1 the new user gets index 3, then refreshAllUserIndex sets
			// each cached user's index to its position in the SDK.
			cuser = CbTangUser.makeUser(user, index >= 0 ? index : len);
			m_confUserMap.put(userID, cuser);
			m_confUserList.add(cuser);
			if (index < 0) {
				refreshAllUserIndex();
			}
			LogUtil.d(tag, "updateUser() userID="+userID+",add it");
		}

		return cuser;
	}

	private void refreshAllUserIndex() {
		// Walks the SDK's user order, not the cached list, so the list's own order is left as it
		// is; SDK users that are not cached are only logged.
		long userCount = m_conference.getUserCount();
		Conference conf = m_conference;
		for (int i = 0; i < userCount; ++i) {
			IGNetTangUser user = conf.getUserByIndex(i);
			if (null == user) {
				LogUtil.e(tag, "refreshAllUserIndex() null==user, i="+i);
				continue;
			}
			long userId = user.getUserID();
			if (m_confUserMap.containsKey(userId)) {
				CbTangUser cuser = m_confUserMap.get(userId);
				if (null == cuser) {
					LogUtil.e(tag, "refreshAllUserIndex() null==cuser, userid="+userId);
					continue;
				}
				cuser.setIndex(i);
			} else {
				LogUtil.e(tag, "refreshAllUserIndex() not containsKey, userid="+userId);
			}
		}
	}

	/**
	 * 更新缓存(只添加)
	 * 
	 * @param user
	 * @param index
	 * @return	more: maybe null, check it please.
	 */
	private CbTangUser updateUserInMap(IGNetTangUser user, int index) {
		if (null == user) {
			return null;
		}

		Long userId = user.getUserID();

		CbTangUser cuser = null;
		// Unlike updateUser, this never touches the list and keeps an existing bean's index as it
		// was; checkForSdk adds the result to the list itself.
		if (m_confUserMap.containsKey(userId)) {
			// 更新
			cuser = m_confUserMap.get(userId);
		} else {
			// 增加
			cuser = CbTangUser.makeUser(user, index);
			m_confUserMap.put(userId, cuser);
		}

		return cuser;
	}

	public CbTangUser removeUser(IGNetTangUser user) {
		if (null == user)
			return null;

		return removeUser(user.getUserID());
	}

	public CbTangUser removeUser(long userId) {
		LogUtil.d(tag, "removeUser() userId="+userId+",before remove listSize="+m_confUserList.size());
		// Only the first list entry with this ID is removed; the map is checked separately, so a
		// user present in only one structure is still removed from it.
		for (int i = 0; i < m_confUserList.size(); ++i) {
			if (m_confUserList.get(i).getUserId() == userId) {
				m_confUserList.remove(i);
				LogUtil.d(tag, "removeUser() userId="+userId+",m_confUserList's index="+i);
				break;
			}
		}
		debug_print_all_list();

		if (m_confUserMap.containsKey(userId)) {
			return m_confUserMap.remove(userId);
		}

		LogUtil.d(tag, "removeUser() userId="+userId+",not find in cache!");
		return null;
	}

	public CbTangUser getUserById(long userId) {
		if (m_confUserMap.containsKey(userId)) {
			return m_confUserMap.get(userId);
		}

		return null;
	}

	/**
	 * Same lookup as getUserById.
	 */
	public CbTangUser getUserByIdSimple(long userId) {
		if (m_confUserMap.containsKey(userId)) {
			return m_confUserMap.get(userId);
		}
		return null;
	}

	/**
	 * 与会者列表
	 * 
	 * @return
	 */
	public List<CbTangUser> getAllUserList() {
		// Returns the live list, so later cache updates show through; getAllUserListClone gives a
		// separate list.
		return m_confUserList;
	}

	public void checkForSdk() {
		long nu = m_conference.getUserCount();
		long cu = m_confUserMap.size();

		String out = "checkForSdk() refresh cache! sdk_usr_cnt=" + nu + ",cache_cnt=" + cu;
		
		LogUtil.i(tag, out);
		
		// The list is always rebuilt from scratch in SDK order.
		m_confUserList.clear();
		int i = 0;

		// With an empty map, each SDK user is added through updateUser at its SDK position. The
		// index is non-negative, so no refresh runs, and null SDK users are skipped there with a
		// warning.
		if (cu == 0) {
			while (i < nu) {
				updateUser(m_conference.getUserByIndex(i), null, i);
				++i;
			}
		} else {
			CbTangUser cuser = null;
			while (i < nu) {
				cuser = updateUserInMap(m_conference.getUserByIndex(i), i);
				// updateUserInMap returns null for a null SDK user, and that null is not added to
				// the list.
				if (null != cuser) {
					m_confUserList.add(cuser);
				}
				++i;
			}

			// Rebuilding the map from the new list drops users the SDK no longer reports. Example:
			// with a cache of {1, 2, 3} and the SDK reporting 1 and 3, user 2 leaves both
			// structures.
			m_confUserMap.clear();
			for (CbTangUser ul : m_confUserList) {
				m_confUserMap.put(ul.getUserId(), ul);
			}
		}
	}

	public void clear() {
		m_confUserMap.clear();
		m_confUserList.clear();
	}

	// get副本
	public List<CbTangUser> getAllUserListClone() {
		// A new list holding the same bean objects: changes to the list stay independent, but
		// changes to the beans are shared.
		List<CbTangUser> out = new LinkedList<CbTangUser>();
		for (CbTangUser temp : m_confUserList) {
			out.add(temp);
		}
		return out;
	}

	public void init(Conference conf) {
		m_conference = conf;
	}

	private void debug_print_all_list() {
	}
}
