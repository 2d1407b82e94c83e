/*
 * Callback that receives the item the user picked from a list.
 */
package com.fenrolin.akua_cliente.layouts;

public interface OnSelectItemListener<Item> {
    void onSelectItem(Item item);
}
