/*
 * Maps server action numbers 1 to 7, or constant names, to destinations; getId turns a constant
 * back into its number as text.
 */
package com.valvato.app.rosegal.type;

/**
 * Where a banner, push or deep link leads. The server sends the number; a name equal to the
 * constant's name (any case) is accepted too. Parcels carry the ordinal, so keep the order.
 */
public enum ActionType {
    PRODUCT_DETAIL(1), CATEGORY(2), SEARCH_RESULT(3), HTML5(4), LINK(5), PROMOPAGE(6), ACTIVITY(7);

    private final int value;

    ActionType(int value) {
        this.value = value;
    }

    public String getId() {
        return String.valueOf(value);
    }

    public static ActionType fromValue(Integer value) {
        return fromValue(value, null);
    }

    /**
     * Returns null when neither the number nor the name matches.
     */
    public static ActionType fromValue(Integer value, String name) {
        for (ActionType type : values()) {
            // Constants are tried in declaration order and the first match by number or by name
            // wins, e.g. fromValue(1, "category") gives PRODUCT_DETAIL; a null name never matches.
            if ((value != null && value == type.value) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
