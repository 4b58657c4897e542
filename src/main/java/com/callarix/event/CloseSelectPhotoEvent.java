/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package com.callarix.event;

public class CloseSelectPhotoEvent {
}
