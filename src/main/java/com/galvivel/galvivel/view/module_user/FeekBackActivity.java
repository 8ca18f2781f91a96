/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.galvivel.galvivel.view.module_user;

public class FeekBackActivity {

}
