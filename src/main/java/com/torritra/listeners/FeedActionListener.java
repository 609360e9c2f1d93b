package com.torritra.listeners;

import java.util.ArrayList;

public interface FeedActionListener {
    // A post the user just sent, shown at the top of the feed while it uploads. For PHOTO and
    // SELFIE id_one and id_two are the height and width; id is a YouTube video id.
    void onPostAdded(String uploadId, String header, String uri, String id_one, String id_two,
                     String link, String title, String desc, String id, String provider,
                     String typeOfFile, String feedType, String statusText, String pollQuestion,
                     String pollStartMilli, String pollEndMilli, String commaSeparatedOption,
                     String isOtherChecked, String pollType, ArrayList<String> files);
}
