/*
 * Pairs a username with a password and offers a static builder that returns a fixed list of sample
 * accounts held in memory. Each call creates a new list and new User objects, so callers may
 * change or trim the result without affecting later calls.
 */
package com.talrora.vo;

import java.util.ArrayList;

/**
 * Public mutable fields with no checks; both start as null.
 */
public class User {
    public String username;
    /**
     * Stored exactly as given; the sample values are opaque encoded strings, and nothing here
     * decodes or compares them.
     */
    public String password;

    /**
     * Static, so no User instance is needed; returns 40 entries in the order they are added, named
     * from sampleuser01 upward.
     */
    public static ArrayList<User> getUserChatList(){
        ArrayList<User> chatList=new ArrayList<>();
        User user = new User();
        user.username = "sampleuser01";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        // The same local variable is pointed at a new User before each block; skipping that step
        // would add one shared object repeatedly, and every entry would end with the last name
        // set.
        user = new User();
        user.username = "sampleuser02";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser03";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser04";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser05";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser06";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);


        user = new User();
        user.username = "sampleuser07";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser08";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser09";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser10";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser11";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser12";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser13";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser14";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser14";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser15";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser16";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser17";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser18";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser19";
        // This entry carries a different password string from the entries around it.
        user.password = "4oUKGHXQ/xUINgtFKbtQHw==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser20";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser21";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser22";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser23";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser24";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser25";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser26";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser27";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser28";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser29";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser30";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser31";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser32";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser33";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser34";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser35";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser36";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser37";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser38";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        user = new User();
        user.username = "sampleuser39";
        user.password = "xnV4ICpsrepl0+K4iqa8hu==";
        chatList.add(user);

        // Returned as an ArrayList, so callers can index, add and remove entries directly.
        return chatList;
    }
}
