/*
 * Pairs a GroupDB with an isAdd flag in public, mutable fields.
 */
package com.jallalor.brilliant.group;

public class SceneChangedEvent {
    public GroupDB group;
    public boolean isAdd;
}
