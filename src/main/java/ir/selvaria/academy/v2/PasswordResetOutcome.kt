/*
 * Three outcomes a password-reset request can report to its caller.
 */
package ir.selvaria.academy.v2

enum class PasswordResetOutcome { ACCEPTED, RATE_LIMITED, UNAVAILABLE }
