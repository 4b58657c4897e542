/*
 * Subclass of SollaNorError that adds no fields or constructors.
 */
package com.callarix.net.shortconn;

public class SessionError extends SollaNorError {

}
