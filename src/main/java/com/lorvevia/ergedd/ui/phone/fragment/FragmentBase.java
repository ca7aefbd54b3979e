/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

public abstract class FragmentBase {
}
