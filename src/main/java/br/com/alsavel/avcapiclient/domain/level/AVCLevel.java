/*
 * Five named levels, declared in order from UP_TO_DATE to DEATH.
 */
package br.com.alsavel.avcapiclient.domain.level;

public enum AVCLevel {
    UP_TO_DATE,
    SIMPLE,
    MEDIUM,
    CRITICAL,
    DEATH
}
