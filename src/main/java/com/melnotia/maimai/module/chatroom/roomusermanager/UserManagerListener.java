/*
 * Callbacks UserManagerActivity implements and hands to its list adapter: refreshing rows, add and
 * remove dialogs, tips and the room type.
 */
package com.melnotia.maimai.module.chatroom.roomusermanager;

public interface UserManagerListener {
    void refreshList();

    void showAddAdminDialog();
    void showAddReceptionistDialog();
    void confirmRemoveAdmin(int index);
    void confirmRemoveReceptionist(int index);
    void showManageTips();
    void showManageTipsAgain();
    int getRoomType();
}
