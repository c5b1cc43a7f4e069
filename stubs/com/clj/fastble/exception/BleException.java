/*
 * Stand-in for FastBle's BleException (com.clj.fastble), which no registry here serves: why a
 * connection or an operation failed.
 */
package com.clj.fastble.exception;

/**
 * Extends Exception and carries only a message here; FastBle's BleException holds an error code as
 * well as a description.
 */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
