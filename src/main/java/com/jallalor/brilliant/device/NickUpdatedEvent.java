/*
 * Carries a saved nickname and the list position whose cell should be redrawn.
 */
package com.jallalor.brilliant.device;

public class NickUpdatedEvent {
    public NickUpdatedEvent(int position, MeshDevice device){
        this.position=position;
        this.device=device;
    }

    public int position;
    public MeshDevice device;
}
