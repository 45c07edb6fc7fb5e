package com.dalnelin.fixometer;

import com.dalnelin.coppelia.OperatorData;
import com.dalnelin.coppelia.admin.ExternalConnectionStatus;

import java.text.DateFormat;
import java.util.Date;

/******************************************************************************
 *  Objects of this class represent an external connection of a server,
 *  with its status presented as OperatorData.
 *<p>
 ******************************************************************************/

class ExternalConnection extends ServerDetailItem {

    private String name_;
    private ExternalConnectionStatus ecs_;
    private DateFormat df = DateFormat.getDateTimeInstance(
        DateFormat.LONG, DateFormat.LONG);
    private Date workDate = new Date();
    private OperatorData fakeOperatorData = new OperatorData();

    /**
     * Copies the status into an OperatorData so the connection can be shown with the same fields
     * as other server connections.
     */
    ExternalConnection(ExternalConnectionStatus ecs, Server server) {
        super(server);
        name_ = ecs.connectionName;
        ecs_ = ecs;
        fakeOperatorData.firm_id = ecs_.connectionName;
        fakeOperatorData.connect_state = ecs_.status;
        fakeOperatorData.msg_sequence_num_in = ecs_.receiveSequenceNumber;
        fakeOperatorData.msg_sequence_num_out = ecs_.sendSequenceNumber;
        // Times are read as milliseconds since the epoch and stored as Date.toString() text;
        // workDate is reused because each string is taken before the next reset.
        workDate.setTime(ecs_.lastTimeMessageReceived);
        fakeOperatorData.last_message_time_in = workDate.toString();
        workDate.setTime(ecs_.lastTimeMessageSent);        
        fakeOperatorData.last_message_time_out = workDate.toString();
        setInfo(fakeOperatorData);
    }

    /**
     * Returns connection information.
     */
    public Object getInfo() {
        return fakeOperatorData;
    }

    /**
     * Replaces the stored OperatorData structure.
     */
    public void setInfo(Object o) {
        // Anything other than OperatorData throws ClassCastException.
        fakeOperatorData = (OperatorData)o;
    }

    /**
     * Returns a printable description for the connection (tree).
     */
    public String toString() {
        return name_;
    }

    /**
     * Returns the name associated with this external connection.
     */
    String getName() {
        return name_;
    }

    /**
     * Hash code for use with structures in which we don't want duplicates.
     */
    public int hashCode() {
        // Uses name and server, matching equals, so equal connections hash alike.
        return name_.hashCode() + server_.hashCode();
    }

    void setExternalConnectionStatus(ExternalConnectionStatus ecs) {
        // Replaces only the status reference; the OperatorData returned by getInfo keeps the
        // values copied in the constructor.
        ecs_ = ecs;
    }

    ExternalConnectionStatus getExternalConnectionStatus() {
        return ecs_;
    }

    /**
     * Two external connections are equal if their names and servers are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ExternalConnection)) {
            return false;
        }
        if ((((ExternalConnection)o).name_).equals(name_) &&
            ((ExternalConnection)o).server_.equals(server_)) {
            return true;
        }
        return false;
    }

    /**
     * Internal comparison key for tree purposes.
     */
    protected String getComparisonKey() {
        // '!' sorts before letters and digits in a plain String comparison.
        return "!" + name_;
    }

}
