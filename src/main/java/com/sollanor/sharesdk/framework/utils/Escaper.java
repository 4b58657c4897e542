package com.sollanor.sharesdk.framework.utils;

/**
 * Provide contract for variety of escaping library.
 */
public interface Escaper {

    Appendable escape(Appendable appendable);

    String escape(String s);

}
