/*
 * Stand-in for the SearchableSpinner library, which no package registry serves: a Spinner whose
 * touch opens a dialog listing its items under the given title, with the given close button; a tap
 * on an item selects it.
 */
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            String[] items = new String[getAdapter().getCount()];
            for (int i = 0; i < items.length; i++)
                items[i] = String.valueOf(getAdapter().getItem(i));
            new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setSelection(which);
                        }
                    })
                    .setPositiveButton(positiveButton, null)
                    .show();
        }
        return true;
    }
}
