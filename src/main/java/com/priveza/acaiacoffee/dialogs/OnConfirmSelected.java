/*
 * A single-method callback interface taking no arguments and returning nothing.
 */
package com.priveza.acaiacoffee.dialogs;

public interface OnConfirmSelected {
    void onConfirm();
}
