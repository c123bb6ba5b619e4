/*
 * Three list modes; OrderDetailActivity passes SELECT as its SELECT_STATUS extra.
 */
package com.valvato.app.rosegal.constants;

/**
 * Mode of the address list: pick one address, manage (delete) addresses, or open one to edit.
 */
public enum AddressSelectStatus {
    SELECT, NORMAL, EDIT
}
