/*
 * Declares a public class with no fields or methods.
 */
package com.galvivel.galvivel.view.module_share;

public class Share {
}
