package com.sj33333.partybuild.bean;

/**
 * A consulting phone number and the text shown with it.
 */
public class TelHelpBean {

    private String telephone;
    private String remark;

    public String getTelephone() {
        return telephone;
    }

    public String getRemark() {
        return remark;
    }
}
