/*
 * Holds the two suggestion lists of a search: matching merchants with id, logo and name, and
 * suggested query strings.
 */
package com.gardelin.model;

import java.util.ArrayList;

/**
 * Search suggestions of user/suggest.
 */
public class SuggestModel {

    /**
     * Null when the response has no such key; callers test for that before iterating.
     */
    private ArrayList<SuggestMerchantBean> suggest_merchant;

    public ArrayList<SuggestMerchantBean> getSuggest_merchant() {
        return suggest_merchant;
    }

    private ArrayList<SuggestQueryBean> suggest_query;

    public ArrayList<SuggestQueryBean> getSuggest_query() {
        return suggest_query;
    }

    public static class SuggestMerchantBean {

        private int id;

        public int getId() {
            return id;
        }

        private String logo;

        public String getLogo() {
            return logo;
        }

        private String name;

        public String getName() {
            return name;
        }

    }

    /**
     * A suggested search term, for example one that is put into the search box when tapped.
     */
    public static class SuggestQueryBean {

        private String suggestion;

        public String getSuggestion() {
            return suggestion;
        }

    }

}
