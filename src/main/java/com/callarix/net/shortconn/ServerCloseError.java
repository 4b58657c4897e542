package com.callarix.net.shortconn;

/**
 * Indicates that Server close.
 */
public class ServerCloseError extends SollaNorError {

}
