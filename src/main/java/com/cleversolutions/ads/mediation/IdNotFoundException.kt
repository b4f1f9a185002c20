/*
 * Signals a lookup that found no ID, naming the missing key in the message.
 */
package com.cleversolutions.ads.mediation

class IdNotFoundException(key: String) : Exception("ID not found with key $key")
