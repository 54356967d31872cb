/*
 * Maps a localized rule title to a rule page URL by comparing it with four string resources. Each
 * match selects a different ru query value, and any other title gets an empty ru value.
 */
package com.cydetro.prime.util;

import android.content.Context;

import com.cydetro.prime.R;

public class RuleUrlProvider {
    private final String baseUrl = "http://service.example/CSCenter/userRule.html?ru=";
    private Context context;

    public RuleUrlProvider(Context context){
        this.context = context;
    }

    public String getRuleUrl(String title){
        // title must be non-null, since equals is called on it, and it must exactly match the
        // resource text.
        if (title.equals(context.getString(R.string.profile_hint_terms_of_service)))
            return "http://service.example/CSCenter/userRule.html?ru=2";
        else if (title.equals(context.getString(R.string.profile_hint_game_rule)))
            return "http://service.example/CSCenter/userRule.html?ru=1";
        else if (title.equals(context.getString(R.string.profile_hint_personal_information)))
            return "http://service.example/CSCenter/userRule.html?ru=4";
        else if (title.equals(context.getString(R.string.profile_hint_privacy_policy)))
            return "http://service.example/CSCenter/userRule.html?ru=3";
        else
            return "http://service.example/CSCenter/userRule.html?ru=";
    }
}
