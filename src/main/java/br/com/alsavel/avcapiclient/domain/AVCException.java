/*
 * Checked exception carrying only a message, handed to the superclass.
 */
package br.com.alsavel.avcapiclient.domain;

public class AVCException extends Exception {
    public AVCException(String message) {
        super(message);
    }
}
