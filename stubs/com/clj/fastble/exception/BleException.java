// Stand-in for FastBle's BleException: why a connect, write, read or notify failed.
package com.clj.fastble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
