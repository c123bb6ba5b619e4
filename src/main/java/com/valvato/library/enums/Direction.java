/*
 * Enum of two constants, UP then DOWN, so their ordinals are 0 and 1.
 */
package com.valvato.library.enums;

public enum Direction {

    /**
     * 向上
     */
    UP,

    /**
     * 向下
     */
    DOWN
    
}
