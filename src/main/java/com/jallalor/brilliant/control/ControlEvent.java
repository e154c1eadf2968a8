/*
 * Event carrying a raw command for ControlPanelActivity to write.
 */
package com.jallalor.brilliant.control;

public class ControlEvent {
    public byte[] cmd;

    public ControlEvent(byte[] cmd){
        this.cmd=cmd;
    }
}
