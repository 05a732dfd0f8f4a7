/*
 * Exception that pairs a message with a string-keyed map of error texts, exposed as errors.
 */
package uy.dalviren.cadete.data.repo

class ApiValidationException(message: String, val errors: Map<String, String>) : Exception(message)
