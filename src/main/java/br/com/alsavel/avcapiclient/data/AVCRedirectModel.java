/*
 * Redirect part of the server's version check answer, kept as sent.
 */
package br.com.alsavel.avcapiclient.data;

class AVCRedirectModel {
    String url;
    String androidPackage;
    String productName;
}
