/*
 * Row model for a scene: its mesh group id, which is the primary key, and its display name.
 */
package com.jallalor.brilliant.group;

public class GroupDB {

    public GroupDB() {

    }

    public GroupDB(int groupId) {
        this.groupId = groupId;
    }

    public int groupId;

    public String sceneName;
}
