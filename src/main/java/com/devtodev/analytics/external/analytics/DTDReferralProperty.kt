package com.devtodev.analytics.external.analytics

/**
 * The referrer fields of a user source (the rf event).
 */
enum class DTDReferralProperty {
    /**
     * Each entry's name() is its name as written, so renaming an entry changes that string.
     */
    Source,
    Medium,
    Campaign,
    Content,
    Term
}
