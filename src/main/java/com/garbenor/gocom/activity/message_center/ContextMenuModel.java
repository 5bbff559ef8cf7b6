/*
 * Holds one long-press menu entry as four values fixed at construction. Only the menu id and the
 * title can be read back, so the group and order values are stored but never exposed.
 */
package com.garbenor.gocom.activity.message_center;

/**
 * One entry of a message's long-press menu, as ContextMenuManager collects them: the menu id the
 * chat acts on and the title shown.
 */
public class ContextMenuModel {

    private int groupId;
    private int menuId;
    private int order;
    private String title;

    public ContextMenuModel(int groupId, int menuId, int order, String title) {
        this.groupId = groupId;
        this.menuId = menuId;
        this.order = order;
        this.title = title;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }
}
