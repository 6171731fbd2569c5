/*
 * Holds one stored search keyword with its id, set through setters.
 */
package com.gardelin.model;

public class SearchHistory {

    private int id;

    public void setId(int id) {
        this.id = id;
    }

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
