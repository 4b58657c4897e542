/*
 * Four support grades; TagMarkView picks the mark icon from these.
 */
package com.callarix.widget.tags;

public enum SupportType {BEST, NICE, GENERAL, POOR};
