package com.lorvevia.ergedd.view.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs; each one inflates its own layout and sizes its own window.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
