package com.melviza.Modal.Pojo;

/**
 * A meta list value that the selection lists can tick; checkedStatus lives on the client only.
 */
public class Profession extends Interest {

    /**
     * transient, so Gson skips it. Every parsed value starts unticked, and ticks never go into
     * Gson output.
     */
    private transient boolean checkedStatus;

    public boolean getCheckedStatus() {
        return checkedStatus;
    }

    public void setCheckedStatus(boolean checkedStatus) {
        this.checkedStatus = checkedStatus;
    }
}
