/*
 * Holds a device's MAC and the nickname stored for it.
 */
package com.jallalor.brilliant.device;

public class MeshDevice {

    public String mac;

    public String nick;

    public MeshDevice(){}

    public MeshDevice(String mac){
        this.mac=mac;
    }
}
