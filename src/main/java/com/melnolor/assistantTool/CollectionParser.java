/*
 * Joins the string forms of a collection's elements into one string, following each element with a
 * CRLF separator.
 */
package com.melnolor.assistantTool;

import java.util.Collection;
import java.util.Iterator;

public class CollectionParser {

    private static final String	COLLECTION_SPLIT		= "\r\n";

    private	String defaultCollectionSplit	= COLLECTION_SPLIT;

    /**
     *  collection to str
     * @param collection  collection to str
     * @return collection to string
     */
    public<T>  String parseCollectionToString(Collection<T> collection){
        Iterator<T> ctIte = collection.iterator();
        StringBuilder builder = new StringBuilder();
        while(ctIte.hasNext()){
            T t = ctIte.next();
            // Concatenation calls toString on t, so a null element appears as "null"; [a, b] gives
            // "a\r\nb\r\n", with the trailing separator kept.
            builder.append(t + defaultCollectionSplit);
        }
        return builder.toString();
    }
}
