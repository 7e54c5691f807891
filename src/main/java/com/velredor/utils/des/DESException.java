/*
 * Checked exception, carrying only a message, that DESUtils.decode throws on any failure.
 */
package com.velredor.utils.des;

@SuppressWarnings("serial")
public class DESException extends Exception {

    public DESException(String msg) {
        super(msg);
    }
}
