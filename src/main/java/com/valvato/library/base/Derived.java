/*
 * Subclass of Base that declares nothing of its own, so it behaves exactly like Base.
 */
package com.valvato.library.base;

public class Derived extends Base {
}
