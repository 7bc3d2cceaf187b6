package com.devtodev.analytics.external.analytics

/**
 * How a currency was accrued: earned in the game or bought.
 */
enum class DTDAccrualType {
    Earned,
    Bought
}
