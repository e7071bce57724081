/*
 * Downloads an HTML page with jsoup and gathers the href values of its links. It keeps those that
 * match an include regex, then removes any that match an exclude regex. getAddr does the fetching
 * and filtering and returns a set, so duplicate links collapse into one entry. main passes that
 * set to CollectionParser and writes the joined text to a file through FileUtils.
 */
package com.melnolor.assistantTool;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * fetch the address
 */
public class ExtractAddr {

    private boolean caseInsensitive  = false;
    CollectionParser collectionParser =  new CollectionParser();

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    /**
     * filterPattern[0] is the include regex and filterPattern[1] the exclude regex; any further
     * entries are ignored. Jsoup.connect(...).get() performs the request and throws on failure.
     */
    public HashSet<String> getAddr(String url, String...filterPattern) throws Exception {
        HashSet<String> addrSet = new HashSet<String>();
        Document document = Jsoup.connect(url).get();
        Elements addrElements = null;
        Pattern     includePattern = null, excludePattern = null;
        Matcher     includeMatcher = null, excludeMatcher = null;
        //first element include,second element exclude
        if(filterPattern.length > 0){
            includePattern = caseInsensitive ?
                    Pattern.compile(filterPattern[0]) : Pattern.compile(filterPattern[0], Pattern.CASE_INSENSITIVE);
        }

        if(filterPattern.length > 1){
            excludePattern = caseInsensitive ?
                    Pattern.compile(filterPattern[1]) : Pattern.compile(filterPattern[1], Pattern.CASE_INSENSITIVE);
        }
        // Only anchors that have an href attribute are selected. With no include pattern none are
        // added, so the result is empty.
        addrElements = document.select("a[href]");
        for(Element element : addrElements){
            String addrConent = element.attr("href");

            if(includePattern != null){
                includeMatcher = includePattern.matcher(addrConent);
                if(includeMatcher.find()){
                    addrSet.add(addrConent);
                }
            }
        }

        if (excludePattern != null) {
            // Removal goes through the iterator so the set can shrink while it is walked.
            Iterator<String> addrIte = addrSet.iterator();
            String excludeAddr = "";
            while (addrIte.hasNext()) {
                excludeAddr = addrIte.next();
                excludeMatcher = excludePattern.matcher(excludeAddr);
                if (excludeMatcher.find()) {
                    addrIte.remove();
                }

            }
        }

        return addrSet;
    }

    public static void main(String[] args) {
        ExtractAddr addrIns = new ExtractAddr();

        try {
            // The first command-line argument, if given, replaces the built-in page address.
            String url = args.length > 0 ? args[0] : "http://www.dy2018.com/i/97931.html?jdfwkey=rpelt2";
            HashSet<String> addrSet = addrIns.getAddr(url,"外科风云.");
            String content = addrIns.collectionParser.parseCollectionToString(addrSet);
            new FileUtils().writeStrToFile(content, new File("d:/content.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
