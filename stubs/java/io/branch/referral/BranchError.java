// Stand-in for the Branch SDK: only the members this app calls, under the names it uses
// (ʻ() is the error message). The stand-in session never fails, so none is ever made.
package io.branch.referral;

public class BranchError {

    private final String message;

    private BranchError(String message) {
        this.message = message;
    }

    public String ʻ() {
        return message;
    }
}
