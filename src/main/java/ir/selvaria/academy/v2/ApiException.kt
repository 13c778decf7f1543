/*
 * Declares an exception type that carries only a message and no cause.
 */
package ir.selvaria.academy.v2

class ApiException(message: String) : Exception(message)
