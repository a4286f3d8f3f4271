/*
 * Holds one row of a message list (sender, text, display time, heart count and avatar image) and
 * builds a fixed in-memory sample list of such rows, so screens can be filled without a server.
 * Each call to getDummyMessageList returns a new list of new objects, so callers share no state.
 */
package com.talrora.vo;

import com.talrora.activity.R;

import java.util.ArrayList;

/**
 * Plain mutable holder with public fields and no validation; each field stays null or zero until
 * it is set.
 */
public class MessageItemDetails {
    public String userId;
    public String messages;
    public String date;
    /**
     * Raw count shown to the user; kept as an int here, unlike the String counts in the JSON
     * models of this package.
     */
    public int heartCount;
    /**
     * An Android drawable resource id such as R.drawable.ic_avatar5, not an image itself; pass it
     * to an image view or a resource lookup to show the picture.
     */
    public int avatar;

    /**
     * Reads no instance state, so it can be called on any throwaway instance; returns eight
     * entries in insertion order, using avatars ic_avatar5 through ic_avatar12.
     */
    public ArrayList<MessageItemDetails> getDummyMessageList() {
        ArrayList<MessageItemDetails> messageItemList = new ArrayList<>();
        // Dummy data

        MessageItemDetails messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar5;
        messageItemDetails.userId = "Anna Sanders";
        messageItemDetails.messages = "Hey whats up? Yesterday I was very sleepy. Still I don't remember when I lost connection :) How about the movie?";
        messageItemDetails.heartCount = 107;
        // Dates are free-form display text in mixed styles ("11.46pm", "Yesterday", "01/12/15"),
        // so sorting or parsing them would not give a time order.
        messageItemDetails.date = "11.46pm";
        messageItemList.add(messageItemDetails);

        // A new instance is needed before each block; reusing the previous one would put the same
        // object in the list several times, each showing only the last values set.
        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar6;
        messageItemDetails.userId = "Jane Vasquez";
        messageItemDetails.messages = "Yeah !! Sure :) It was raining and my friend told me that the startbucks have some special offers on thursday's :D";
        messageItemDetails.heartCount = 83;
        messageItemDetails.date = "11.30pm";
        messageItemList.add(messageItemDetails);

        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar7;
        messageItemDetails.userId = "Robert Carol";
        messageItemDetails.messages = "I'll be there on time...Don't forget to take the gift card that we purchased online...";
        messageItemDetails.heartCount = 186;
        messageItemDetails.date = "Yesterday";
        messageItemList.add(messageItemDetails);

        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar8;
        messageItemDetails.userId = "Tammy Brown";
        messageItemDetails.messages = "No worries :)";
        messageItemDetails.heartCount = 43;
        messageItemDetails.date = "Yesterday";
        messageItemList.add(messageItemDetails);

        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar9;
        messageItemDetails.userId = "Harry Vargas";
        messageItemDetails.messages = "Oh it's very funny :D Are you planning to go to Sydney next year. I am excited to visit opera house there.";
        messageItemDetails.heartCount = 38;
        messageItemDetails.date = "01/12/15";
        messageItemList.add(messageItemDetails);

        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar10;
        messageItemDetails.userId = "Aaron Watkins";
        messageItemDetails.messages = "Nice talking to you :) Have a great day...";
        messageItemDetails.heartCount = 72;
        messageItemDetails.date = "01/23/15";
        messageItemList.add(messageItemDetails);

        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar11;
        messageItemDetails.userId = "Raymond Jackson";
        messageItemDetails.messages = "I would like to meet you in person. Call me when you arrive at LA.";
        messageItemDetails.heartCount = 56;
        messageItemDetails.date = "01/26/15";
        messageItemList.add(messageItemDetails);

        messageItemDetails = new MessageItemDetails();
        messageItemDetails.avatar = R.drawable.ic_avatar12;
        messageItemDetails.userId = "John Smith";
        messageItemDetails.messages = "When I was 10 that street was not there. I only have some minor memories about that time...Its very lovely place <3";
        messageItemDetails.heartCount = 76;
        messageItemDetails.date = "01/28/15";
        messageItemList.add(messageItemDetails);

        return messageItemList;
    }
}
