package com.sj33333.partybuild.bean;

/**
 * A supplementary registration as the server reports it. status: "0" rejected, "1" done,
 * "2" waiting, "4" done (answered on submit only); token authorises the later query and cancel.
 */
public class AddendumBean {

    private String id;
    private String token;
    private String status;
    private String name;
    private String mobile;
    private String idnumber;
    private String area_name;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getArea_name() {
        return area_name;
    }
}
