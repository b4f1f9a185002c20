package com.cleversolutions.internal.mediation

/**
 * The network class of an adapter that names no SDK class.
 */
class NetworkStub
