/*
 * Pairs a BodyMessage_A_head with a BodyMessage_general_body_record. Both are stored by reference
 * as passed and returned or replaced through getters and setters, and either may be null since
 * nothing is checked.
 */
package belbezo.classi.invio;

public class BodyMessage_C {
        BodyMessage_A_head head;
        BodyMessage_general_body_record record;

    public BodyMessage_C(BodyMessage_A_head head, BodyMessage_general_body_record record) {
        this.head = head;
        this.record = record;
    }

    public BodyMessage_A_head getHead() {
        return head;
    }

    public void setHead(BodyMessage_A_head head) {
        this.head = head;
    }

    public BodyMessage_general_body_record getRecord() {
        return record;
    }

    public void setRecord(BodyMessage_general_body_record record) {
        this.record = record;
    }

    
}
