/*
 * Stand-in for the persistent SearchBox library, which no package registry serves: a search field
 * that tells its SearchListener when it opens, and each term typed in it.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private final EditText search;
    private SearchListener searchListener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        search = new EditText(context);
        search.setHint("Rechercher");
        search.setSingleLine(true);
        addView(search, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Nothing here calls onSearch or onSearchClosed, which the library calls on submit and
        // close.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener != null)
                    searchListener.onSearchTermChanged(s.toString());
            }
        });
    }

    /**
     * Ignores both arguments; the library finds that menu item's view through them to animate the
     * reveal.
     */
    public void revealFromMenuItem(int id, Activity activity) {
        setVisibility(View.VISIBLE);
        search.requestFocus();
        if (searchListener != null)
            searchListener.onSearchOpened();
    }

    public void setMenuListener(MenuListener menuListener) {
        // This stand-in shows no menu button, so nothing calls the listener.
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public String getSearchText() {
        return search.getText().toString();
    }

    public void setSearchString(String text) {
        search.setText(text);
    }
}
