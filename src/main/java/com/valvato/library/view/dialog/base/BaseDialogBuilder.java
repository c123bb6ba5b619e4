/*
 * Base for dialog builders: subclasses collect texts through chained setters and turn them into a
 * Bundle. show builds a new fragment of dialogClass with that Bundle and shows it with the class's
 * simple name as its tag. Each show call makes another instance.
 */
package com.valvato.library.view.dialog.base;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.Bundle;

/**
 * Collects a dialog's texts; show() creates the dialog fragment of the given class with
 * prepareArguments() as its arguments.
 */
public abstract class BaseDialogBuilder {

    protected final Context context;
    protected final FragmentManager fragmentManager;
    protected final Class<?> dialogClass;

    protected String textTitle;
    protected CharSequence textMessage;
    protected String textPositiveButton;
    protected String textNegativeButton;
    protected String textNeutralButton;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<?> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    /** The builder itself, as its own type. */
    protected abstract BaseDialogBuilder getBuilder();

    /**
     * Called once per show; the returned Bundle becomes the new fragment's arguments, so it
     * survives re-creation of the fragment.
     */
    protected abstract Bundle prepareArguments();

    /**
     * Returns getBuilder so that calls can be chained.
     */
    public BaseDialogBuilder setChooserTitle(String title) {
        this.textTitle = title;
        return getBuilder();
    }

    public void show() {
        // Fragment.instantiate needs a public no-argument constructor, and the cast throws
        // ClassCastException unless dialogClass extends the support DialogFragment.
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(context, dialogClass.getName(), prepareArguments());
        // Two shows of the same class use the same tag.
        dialog.show(fragmentManager, dialogClass.getSimpleName());
    }
}
