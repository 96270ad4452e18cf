package com.dorlatro.plan.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits URL query strings into maps. Values are not percent-decoded.
 */
public class UrlParamParser {

    private static UrlParamParser instance;

    public static UrlParamParser getInstance(){
        if(instance ==  null){
            instance = new UrlParamParser();
        }
        return instance;
    }

    /**
     * Extract the query string from an URL
     *
     * @param url the URL to extract the query string
     * @return the query string, or <code>null</code> if not found
     */
    private String extractQuery(String url) {
        url = url.trim();
        // The limit of 2 keeps any later "?" inside the query, so "a?b=1?c" gives query "b=1?c".
        String[] urlParts = url.split("[?]", 2);
        if (url.length() > 1 && urlParts.length > 1 && urlParts[1] != null) {
            return urlParts[1];

        } else {
            return null;
        }
    }


    /**
     * Parses an URL and returns a map of the parameters
     *
     * @param url the URL to parse
     * @return a map where the keys are the parameter names, and the values are the parameter values
     */
    public Map<String, String> parseUrlParams(String url) {
        final Map<String, String> paramMap = new HashMap<String, String>();

        final String query = extractQuery(url);

        // A URL without "?" yields an empty, mutable map.
        if (query == null) {
            return paramMap;
        }

        return parseQueryString(query);
    }

    /**
     * Takes a URL-encoded query string and returns a map of the parameters
     *
     * @param query the query string to parse
     * @return a map where the keys are the parameter names, and the values are the parameter values
     */
    public  Map<String, String> parseQueryString(String query) {
        final Map<String, String> paramMap = new HashMap<String, String>();

        final String[] paramPairs = query.split("[&]");

        for (final String pair : paramPairs) {
            // Only the first two parts of a pair are used, so "a=b=c" maps a to "b". A bare "flag"
            // maps to "", and a later duplicate key overwrites an earlier one.
            final String[] paramComponents = pair.split("[=]");

            if (paramComponents.length > 1) {
                paramMap.put(paramComponents[0], paramComponents[1]);
            } else {
                // Empty pairs, as in "a=1&&b=2", are skipped.
                if (!"".equals(paramComponents[0])) {
                    paramMap.put(paramComponents[0], "");
                }
            }

        }

        return paramMap;
    }


}
