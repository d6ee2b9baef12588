/*
 * Stand-in for the ID-card reader SDK's listener. No line of the library calls one of its
 * members, so it declares none.
 */
package com.dzioe.id_card_reader_library;

public interface OnReadIDCardListener {
}
