/*
 * Turns Pangle load failure codes into onAdFailedToLoad calls on the agent, with a fixed mediation
 * code for each known group of Pangle codes.
 */
package com.cleversolutions.adapters.pangle

import com.cleversolutions.ads.mediation.AdAgent

fun reportLostInstance(agent: AdAgent) {
    agent.onAdFailedToLoad("Loaded but instance is lost", 0)
}

// Maps Pangle error codes to mediation failure codes
fun reportError(agent: AdAgent, code: Int, message: String?) {
    when (code) {
        -2 ->
            agent.onAdFailedToLoad("No connection", 2)
        -16, 20001 ->
            agent.onAdFailedToLoad(message, 3)
        // Codes -2, 601 and 602 all report code 2 with the same fixed text in place of Pangle's
        // message.
        601, 602 ->
            agent.onAdFailedToLoad("No connection", 2)
        -11 ->
            agent.onAdFailedToLoad(message, 1001, 1.0f)
        // Every code from 101 to 109, every code from -10 to -3, and every code from 40000 to
        // 40034 inclusive reports code 6.
        101, 102, 103, 104, 105, 106, 107, 108, 109,
        -10, -9, -8, -6, -7, -5, -4, -3,
        in 40000..40034 ->
            agent.onAdFailedToLoad(message, 6)
        // Any code not matched above goes to the last branch, which appends the code to the
        // message, so a null message with code 7 reads "null Code: 7".
        10000 ->
            agent.onAdFailedToLoad("Not initialized", 0)
        else ->
            agent.onAdFailedToLoad(message + " Code: " + code, 0)
    }
}
