/*
 * Exception that carries only a message and adds no fields of its own.
 */
package uy.dalviren.cadete.data.repo

class ApiNotEditableException(message: String) : Exception(message)
