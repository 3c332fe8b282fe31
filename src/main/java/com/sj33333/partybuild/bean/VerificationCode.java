/*
 * Holds a single vercode flag with a getter and setter; it is false until set.
 */
package com.sj33333.partybuild.bean;

public class VerificationCode {

    /**
     * vercode : true
     */

    private boolean vercode;

    public boolean isVercode() {
        return vercode;
    }

    public void setVercode(boolean vercode) {
        this.vercode = vercode;
    }
}
