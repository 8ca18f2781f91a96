/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvivel.galvivel.view.module_search;

public class Search {
}
