/*
 * An abstract builder whose setValue takes a string and returns a builder for chaining.
 */
package com.valvato.app.rosegal.util.convert;

public abstract  class ParamBuilder {

    public abstract ParamBuilder setValue(String param);
}
