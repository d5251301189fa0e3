/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.mitavio.testsuite.ui;

public abstract class BaseModel {

}
