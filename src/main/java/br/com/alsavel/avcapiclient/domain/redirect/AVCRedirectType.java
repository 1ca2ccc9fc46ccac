/*
 * Redirect kinds: SITE goes with a site url, APP with a package name.
 */
package br.com.alsavel.avcapiclient.domain.redirect;

public enum AVCRedirectType {
    SITE,
    APP
}
