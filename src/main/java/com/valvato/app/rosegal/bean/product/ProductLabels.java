/*
 * Mutable holder for three strings, label, value and code, each null until its setter is called.
 */
package com.valvato.app.rosegal.bean.product;

public class ProductLabels {

    private String label,value,code;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
