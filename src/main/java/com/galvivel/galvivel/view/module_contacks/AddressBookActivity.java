/*
 * Declares an empty class with no fields or methods.
 */
package com.galvivel.galvivel.view.module_contacks;

public class AddressBookActivity {
}
