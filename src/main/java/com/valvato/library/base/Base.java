/*
 * Empty class with no fields or methods, which Derived extends without adding anything.
 */
package com.valvato.library.base;

public class Base {
}
