/*
 * Holds one member's details as the server sends them. It has no setters and no constructor
 * arguments, so values are only filled by deserialisation and read back through the getters.
 * mobile and phone are separate keys, and action_list is a list of strings.
 */
package com.sj33333.partybuild.bean;

import java.util.List;

/**
 * The signed-in member and the rows of the contact book. Field names are the JSON keys.
 */
public class User {

    private String token;
    private String id_auth;
    private String idnumber;
    private String name;
    private String mobile;
    private String phone;
    private String branch_name;
    private String data_integrity;
    private String picture;
    private List<String> action_list;

    public String getToken() {
        return token;
    }

    public String getId_auth() {
        return id_auth;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public String getData_integrity() {
        return data_integrity;
    }

    public String getPicture() {
        return picture;
    }

    public List<String> getAction_list() {
        return action_list;
    }
}
