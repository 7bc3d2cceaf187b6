/*
 * JEST_ONE compares for equality, EXCEPT_ONE for inequality, each binding one argument.
 */
package app.storage.sql

internal enum class SqlOperator(val symbol: String) {
    JEST_ONE("=?"),
    EXCEPT_ONE("!=?")
}
