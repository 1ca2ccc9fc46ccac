package br.com.alsavel.avcapiclient.domain.redirect;

import java.io.Serializable;

/**
 * path is the site url for SITE and the package name for APP.
 */
public class AVCRedirectEntity implements Serializable {
    public AVCRedirectType type;
    public String path;
    public String productName;

    @Override
    public String toString() {
        return "AVCRedirectEntity{" +
                "type=" + type +
                ", path='" + path + '\'' +
                ", productName='" + productName + '\'' +
                '}';
    }
}
