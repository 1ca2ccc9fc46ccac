package br.com.alsavel.avcapiclient.data;

/**
 * The version check answer as the server sends it. errorMessage is set only when the server
 * reports an error.
 */
class AVCModel {
    boolean isUpdated;
    int levelNumber;
    String message;
    boolean isAdsEnabled;
    AVCRedirectModel redirect;
    String errorMessage;
}
