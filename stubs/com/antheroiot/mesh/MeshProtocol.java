// Stand-in for the lamp mesh SDK's MeshProtocol: the GATT services and characteristics of a lamp (this
// stand-in's own mesh UUIDs; the info service is Bluetooth's Device Information service).
package com.antheroiot.mesh;

import java.util.UUID;

public class MeshProtocol {
    public static final UUID SERVICE_MESH = UUID.fromString("0000a000-5370-6563-7472-756d00000000");
    public static final UUID CHARA_COMMAND = UUID.fromString("0000a001-5370-6563-7472-756d00000000");
    public static final UUID CHARA_OTA = UUID.fromString("0000a002-5370-6563-7472-756d00000000");
    public static final UUID SERVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARA_FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
}
