/*
 * Stand-in for the persistent SearchBox library, which no package registry serves: a result the
 * box can list under its field.
 */
package com.quinny898.library.persistentsearch;

public class SearchResult {

    public String title;

    public SearchResult(String title) {
        this.title = title;
    }
}
