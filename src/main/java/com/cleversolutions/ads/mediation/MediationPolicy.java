/*
 * For an agent name, answers whether it is allowed, blocked or enabled, each as a boxed Boolean.
 */
package com.cleversolutions.ads.mediation;

public interface MediationPolicy {

    Boolean isAllowed(String agentName);

    Boolean isBlocked(String agentName);

    Boolean isEnabled(String agentName);

}
