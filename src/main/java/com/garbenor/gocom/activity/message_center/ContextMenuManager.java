/*
 * Collects context-menu entries as ContextMenuModel items in mList, in the order they are added.
 * add and addSubMenu append the same flat entry. The int overloads first turn a string resource id
 * into its text through mContext.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.Context;

import java.util.ArrayList;

public class ContextMenuManager {

    public Context mContext;
    public ContextMenuManager(Context context){
        this.mContext = context;
    }

    public ArrayList<ContextMenuModel> mList = new ArrayList<ContextMenuModel>();

    public ArrayList<ContextMenuModel> getmList() {
        return mList;
    }

    /**
     * Replaces the list outright; later add calls append to the new list.
     */
    public void setmList(ArrayList<ContextMenuModel> mList) {
        this.mList = mList;
    }

    public void addSubMenu(int groupId,int menuId,int order,String title){
        ContextMenuModel model = new ContextMenuModel(groupId, menuId, order, title);
        mList.add(model);
    }

    public void add(int groupId,int menuId,int order,String title){
        ContextMenuModel model = new ContextMenuModel(groupId, menuId, order, title);
        mList.add(model);
    }

    /**
     * getString throws Resources.NotFoundException for an unknown id, and then nothing is
     * appended.
     */
    public void addSubMenu(int groupId,int menuId,int order,int titleRes){
        String title = mContext.getResources().getString(titleRes);
        ContextMenuModel model = new ContextMenuModel(groupId, menuId, order, title);
        mList.add(model);
    }

    public void add(int groupId,int menuId,int order,int titleRes){
        String title = mContext.getResources().getString(titleRes);
        ContextMenuModel model = new ContextMenuModel(groupId, menuId, order, title);
        mList.add(model);
    }
}
