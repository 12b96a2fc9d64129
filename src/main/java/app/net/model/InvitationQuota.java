/*
 * Gson-mapped invitation counters, used and total, with a remaining count derived from them.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

public class InvitationQuota {
    @SerializedName("invitations_used")
    private Integer invitationsUsed;

    @SerializedName("invitations_total")
    private Integer invitationsTotal;

    public Integer getInvitationsTotal() {
        return invitationsTotal;
    }

    public Integer getInvitationsUsed() {
        return invitationsUsed;
    }

    /**
     * Subtracts used from total, so 10 total and 3 used gives 7; both keys must be present,
     * because unboxing a null Integer throws NullPointerException.
     */
    public Integer getRemainingInvitations() {
        return invitationsTotal - invitationsUsed;
    }
}
