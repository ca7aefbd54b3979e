/*
 * Copies each view of the vocabulary layout into the matching public field of the fragment, and
 * clears those fields again on unbind. ButterKnife.bind in the fragment's initView creates this
 * binder, so the fields are ready before the fragment uses any of them.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.FilmListMineDeleteView;

public class VocabularyFragment_ViewBinding implements Unbinder {
    public VocabularyFragment target;

    @UiThread
    public VocabularyFragment_ViewBinding(VocabularyFragment target, View source) {
        this.target = target;

        // Each lookup is required; the quoted field name appears in the error raised when a view
        // with that id is missing or has another type.
        target.vocabularyBookList = Utils.findRequiredViewAsType(source, R.id.vocabulary_book_list, "field 'vocabularyBookList'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
        target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
        target.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
        target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
        target.editView = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'editView'", FilmListMineDeleteView.class);
    }

    @Override
    public void unbind() {
        VocabularyFragment target = this.target;
        // The target is cleared before the fields, so a second unbind throws; after unbinding,
        // every bound field is null and the fragment must not touch those views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vocabularyBookList = null;
        target.progressBar = null;
        target.mErrorImageView = null;
        target.mErrorTextView = null;
        target.mErrorTitleView = null;
        target.errorLayout = null;
        target.editView = null;
    }
}
