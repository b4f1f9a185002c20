/*
 * A single static, process-wide reference to a LastPageAgent, null until assigned.
 */
package com.cleversolutions.internal.lastpagead;

public final class LastPageAdHolder {
    public static LastPageAgent current;
}
