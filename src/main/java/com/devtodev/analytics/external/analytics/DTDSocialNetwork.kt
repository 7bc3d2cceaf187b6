package com.devtodev.analytics.external.analytics

/**
 * A social network, named by the short code the events carry.
 */
class DTDSocialNetwork(val codeName: String)
